/*
 * Maps numeric weather condition codes to icons in three ways: a drawable looked up by name in a
 * chosen package, a fixed resource id, or a base resource id plus an offset. loadIconDrawable
 * joins them: it takes a base id from getIconResourceWithOffset, rewrites that resource name's
 * last two characters to the requested position, and looks the new name up in the configured icon
 * package, falling back to a PNG in an asset pack. A lazily created shared instance is also
 * offered, though every mapping method is static.
 */
package com.zalrotra.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalrotra.AppConfig;
import com.zalrotra.common.Utilities;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

public class WeatherImages {

    public static WeatherImages instance;

    /**
     * Synchronized so two threads calling at once cannot each create an instance; the first call
     * creates it and later calls return the same one.
     */
    public static synchronized WeatherImages getInstance() {
        if (instance == null) {
            instance = new WeatherImages();
        }
        return instance;
    }

    /**
     * Picks a resource name per condition code and loads it from packageName through
     * PackageUtilities; several codes share a name, e.g. 1, 41 and 52 all give wb_clear_d_01, and
     * unlisted codes give wb_unavailable_d_01.
     */
    public static Drawable getIconDrawable(Context c, String packageName, int resource) {
        switch (resource) {
            case 1:
            case 41:
            case 52:
                return PackageUtilities.getDrawableFromPackage(c, "wb_clear_d_01", packageName);
            case 2:
            case 5:
                return PackageUtilities.getDrawableFromPackage(c, "wb_mostly_cloudy_d_01", packageName);
            case 3:
                return PackageUtilities.getDrawableFromPackage(c, "wb_sunny_d_01", packageName);
            case 4:
                return PackageUtilities.getDrawableFromPackage(c, "wb_partly_cloudy_d_01", packageName);
            // Code 6 loads the same name as code 4, and code 48 the same as 35 and 40.
            case 6:
                return PackageUtilities.getDrawableFromPackage(c, "wb_partly_cloudy_d_01", packageName);
            case 7:
            case 8:
                return PackageUtilities.getDrawableFromPackage(c, "wb_cloudy_d_01", packageName);
            case 10:
            case 42:
                return PackageUtilities.getDrawableFromPackage(c, "wb_chance_of_rain_d_01", packageName);
            case 11:
            case 56:
                return PackageUtilities.getDrawableFromPackage(c, "wb_light_rain_d_01", packageName);
            case 12:
            case 13:
            case 14:
            case 15:
                return PackageUtilities.getDrawableFromPackage(c, "wb_rainy_d_01", packageName);
            case 16:
            case 20:
            case 44:
                return PackageUtilities.getDrawableFromPackage(c, "wb_chance_of_thunderstorm_d_01", packageName);
            case 18:
            case 21:
            case 22:
                return PackageUtilities.getDrawableFromPackage(c, "wb_thunderstorm_d_01", packageName);
            case 23:
                return PackageUtilities.getDrawableFromPackage(c, "wb_chance_of_snow_d_01", packageName);
            case 24:
            case 25:
            case 26:
            case 27:
                return PackageUtilities.getDrawableFromPackage(c, "wb_snow_d_01", packageName);
            case 28:
            case 29:
            case 30:
            case 33:
                return PackageUtilities.getDrawableFromPackage(c, "wb_icy_d_01", packageName);
            case 32:
                return PackageUtilities.getDrawableFromPackage(c, "wb_sleet_d_01", packageName);
            case 34:
                return PackageUtilities.getDrawableFromPackage(c, "wb_mist_d_01", packageName);
            case 35:
            case 40:
                return PackageUtilities.getDrawableFromPackage(c, "wb_sandstorm_d_01", packageName);
            case 36:
            case 38:
                return PackageUtilities.getDrawableFromPackage(c, "wb_fog_d_01", packageName);
            case 37:
                return PackageUtilities.getDrawableFromPackage(c, "wb_smoke_d_01", packageName);
            case 39:
                return PackageUtilities.getDrawableFromPackage(c, "wb_flurries_d_01", packageName);
            case 48:
                return PackageUtilities.getDrawableFromPackage(c, "wb_sandstorm_d_01", packageName);
            default:
                return PackageUtilities.getDrawableFromPackage(c, "wb_unavailable_d_01", packageName);
        }
    }

    /**
     * Uses the same code grouping as getIconDrawable, with 4 and 6 sharing a case, but returns a
     * fixed resource id instead of loading by name; unlisted codes get the default id.
     */
    public static int getIconResource(int resource) {
        switch (resource) {
            case 1:
            case 41:
            case 52:
                return 2131232419;

            case 2:
            case 5:
                return 2131232426;

            case 3:
                return 2131232433;

            case 4:
            case 6:
                return 2131232427;

            case 7:
            case 8:
                return 2131232420;

            case 10:
            case 42:
                return 2131232416;

            case 11:
            case 56:
                return 2131232424;

            case 12:
            case 13:
            case 14:
            case 15:
                return 2131232428;

            case 16:
            case 20:
            case 44:
                return 2131232418;

            case 18:
            case 21:
            case 22:
                return 2131232434;

            case 23:
                return 2131232417;

            case 24:
            case 25:
            case 26:
            case 27:
                return 2131232432;

            case 28:
            case 29:
            case 30:
            case 33:
                return 2131232423;

            case 32:
                return 2131232430;

            case 34:
                return 2131232425;

            case 35:
            case 40:
                return 2131232429;

            case 36:
            case 38:
                return 2131232422;

            case 37:
                return 2131232431;

            case 39:
                return 2131232421;

            // Code 48 returns the same id as codes 35 and 40.
            case 48:
                return 2131232429;

            default:
                return 2131232435;
        }
    }

    /**
     * position is zero-based, so position 0 maps to the series entry numbered from
     * padTwoDigits(1). m is the condition code, passed with offset 0, so only the base id's name
     * is used for the rewrite.
     */
    public static Drawable loadIconDrawable(int position, int m, Context context, AppConfig appConfig, Prefs prefs, boolean isBigIconSet) {
        String modulePath = "";

        // get the name of the current drawable
        int drawableId = getIconResourceWithOffset(appConfig, 0, m, isBigIconSet);
        // getResourceName returns package:type/entry, so the part after the slash is the entry
        // name. This runs before the try, so an unknown id throws Resources.NotFoundException to
        // the caller instead of returning null.
        String resName = context.getResources().getResourceName(drawableId).split("/")[1];

        // replace the last two characters of the drawable name with the position
        String iconName = resName.substring(0, resName.length() - 2) + Utilities.padTwoDigits(position + 1);

        try {
            // get the icon set package name
            String iconPackageName = prefs.getString("weatherIconPackageName", "");
            // get the drawable by name
            Drawable drawable = PackageUtilities.getDrawableFromPackage(context, iconName,
                    iconPackageName.equals("") ? context.getPackageName() : iconPackageName);
            // A null from the package lookup is not an error; it triggers the asset-pack fallback,
            // which builds a PNG path from the pack's assets directory and the icon name.
            if (drawable == null) {
                // try to load the icon from the asset pack
                String moduleName = prefs.getString("weatherIconsModuleName", "");
                AssetPackLocation location = AssetPackManagerFactory.getInstance(context.getApplicationContext()).getPackLocation(moduleName);
                // getPackLocation returns null when the pack is not available, and then modulePath
                // is used as the directory; createFromPath returns null for a file it cannot
                // decode, so null can still be returned here without an exception.
                drawable = Drawable.createFromPath((location != null ? location.assetsPath() : modulePath) + "/" + iconName + ".png");
            }
            return drawable;
        } catch (Exception ex) {
            // Any exception in the lookups prints its stack trace and yields null, so callers must
            // handle a null drawable.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a base resource id for the condition code plus offset; for some codes isBigIconSet
     * chooses between two bases, for others it is ignored. Example: code 4, isBigIconSet false,
     * offset 3 gives 2131232586 + 3 = 2131232589.
     */
    public static int getIconResourceWithOffset(AppConfig appConfig, int offset, int resource, boolean isBigIconSet) {
        int i;
        switch (resource) {
            case 1:
            case 41:
            case 52:
                if (isBigIconSet) {
                    i = 2131232593;
                } else {
                    i = 2131232600;
                }
                break;

            case 2:
            case 5:
                if (isBigIconSet) {
                    i = 2131232565;
                } else {
                    i = 2131232572;
                }
                break;

            // Code 3 shares code 1's bases here, although getIconResource gives the two codes
            // different ids.
            case 3:
                if (isBigIconSet) {
                    i = 2131232593;
                } else {
                    i = 2131232600;
                }
                break;

            case 4:
                if (isBigIconSet) {
                    i = 2131232579;
                } else {
                    i = 2131232586;
                }
                break;

            case 6:
                if (isBigIconSet) {
                    i = 2131232607;
                } else {
                    i = 2131232614;
                }
                break;

            case 7:
            case 8:
                // Codes without an isBigIconSet test use one base for both icon sets.
                i = 2131232558;
                break;

            case 10:
            case 42:
                if (isBigIconSet) {
                    i = 2131232642;
                } else {
                    i = 2131232628;
                }
                break;

            case 11:
            case 56:
                i = 2131232482;
                break;

            case 12:
            case 13:
                i = 2131232489;
                break;

            case 14:
            case 15:
                i = 2131232456;
                break;

            case 16:
            case 20:
            case 44:
                if (isBigIconSet) {
                    i = 2131232656;
                } else {
                    i = 2131232621;
                }
                break;

            case 18:
            case 21:
            case 22:
                if (isBigIconSet) {
                    i = 2131232463;
                } else {
                    i = 2131232449;
                }
                break;

            case 23:
                if (isBigIconSet) {
                    i = 2131232649;
                } else {
                    i = 2131232635;
                }
                break;

            case 24:
            case 25:
            case 26:
            case 27:
                i = 2131232503;
                break;

            case 28:
            case 29:
            case 30:
            case 33:
                i = 2131232551;
                break;

            case 32:
                i = 2131232475;
                break;

            case 34:
            // Codes 34 and 36 share a base here, while 38 shares 37's bases; getIconResource
            // groups 36 with 38 instead.
            case 36:
                i = 2131232523;
                break;

            case 35:
            case 40:
                i = 2131232516;
                break;

            case 37:
                if (isBigIconSet) {
                    i = 2131232530;
                } else {
                    i = 2131232537;
                }
                break;

            case 38:
                if (isBigIconSet) {
                    i = 2131232530;
                } else {
                    i = 2131232537;
                }
                break;

            case 39:
                i = 2131232496;
                break;

            case 43:
            case 45:
            case 46:
            case 47:
                // These codes return directly, skipping the i + offset at the end: the base is
                // returned alone while offset is below appConfig.getVersionCode(), and base +
                // offset otherwise; e.g. offset 0 with a positive version code gives the bare
                // base.
                if (offset < appConfig.getVersionCode()) {
                    return 2131232470;
                }
                return 2131232470 + offset;

            case 48:
            case 53:
                i = 2131232544;
                break;

            case 49:
            case 50:
            case 51:
            case 54:
            case 55:
                // These codes return the base directly, ignoring offset.
                return 2131232470;

            default:
                // Unlisted codes, including 0, 9, 17, 19, 31 and anything above 56, use the
                // default base plus offset.
                i = 2131232672;
                break;
        }
        // Only cases that break out of the switch reach here, so offset is added to each of them.
        return i + offset;
    }
}
