/*
 * Builds and caches the weather background theme. loadTheme reads a skin id from preferences and
 * rebuilds only when no theme is cached or that id differs from the cached one. A rebuild first
 * fills a fresh theme with defaults, then overwrites it from a string array. The array comes from
 * this app's resources or an external theme package's resources; when that package's resources
 * cannot be read, it comes from an XML file inside an asset pack module. The static theme,
 * cachedThemeId and themePackageName are shared by every caller, and resetTheme edits that same
 * cached theme in place.
 */
package com.zalrotra.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;

import com.zalrotra.AppConfig;
import com.zalrotra.common.Utilities;
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import dagger.internal.CRGC.pzkD;

import net.elrilin.weather.animation.XmlParser;

import org.w3c.dom.Document;

public class WeatherThemeUtilities {

    /**
     * Empty means the built-in themes of this app are used. Each build of a theme sets it from the
     * stored choice.
     */
    public static String themePackageName = "";
    /**
     * The single cached instance returned by every loadTheme call; it is replaced only on a
     * rebuild and may be left partly filled when loading fails.
     */
    public static WeatherBackgroundTheme theme;
    /**
     * The preference value the cached theme was built for; it can differ from theme.themeId,
     * because an external package's startId may replace the skin id after this is set.
     */
    public static int cachedThemeId;

    /**
     * True only for keys above 50, so 50 gives false and 51 gives true.
     */
    public static boolean isHighIndex(int key) {
        return key > 50;
    }

    public static WeatherBackgroundTheme loadTheme(final Context ctx, final AppConfig config, final Prefs prefs) {
        String themeKey = pzkD.ZqLGfdcKcShiv;
        int skin = 0;
        try {
            // A missing entry yields "0" and a non-numeric one is caught below, so both select
            // skin 0, while "12" selects skin 12.
            skin = Integer.parseInt(prefs.getString(themeKey, "0"));
        } catch (NumberFormatException e) {
            skin = 0;
        }

        // Rebuilds only when nothing is cached or the stored id changed; otherwise the same object
        // is returned untouched.
        if ((theme == null) || cachedThemeId != skin) {
            Utilities.writeLogAsync(ctx, "[wbg] creating weather background...");

            // Defaults come first so that any field a failed or short load never reaches still has
            // a value.
            theme = new WeatherBackgroundTheme();
            theme.themeId = 1;
            theme.packageName = "";
            theme.name = "";
            theme.backgroundImage = "";
            theme.description = "";
            theme.accentColor = -16776961;
            theme.panelColor = Color.argb(35, 0, 0, 0);
            theme.textColor = -1;
            theme.secondaryTextColor = -1;
            theme.locationTextColor = -1;
            theme.temperatureTextColor = -1;
            theme.conditionTextColor = -1;
            theme.detailsTextColor = -1;
            theme.forecastTextColor = -1;
            theme.hourlyTextColor = -1;
            theme.forecastPanelColor = Color.argb(35, 0, 0, 0);
            theme.graphLineColor = -1;
            theme.graphTextColor = -1;
            theme.dailyHighColor = -1;
            theme.dailyLowColor = -1;
            theme.animated = false;
            theme.darkBackground = false;
            theme.animationName = "";
            // Recorded before any loading, so a failed or partial load is not retried until the
            // stored id changes.
            cachedThemeId = skin;

            // Ids at or above the built-in count refer to an external theme package, the others to
            // the app's own skins.
            themePackageName = skin >= config.getRefreshInterval() ? prefs.getString("weatherThemePackageName", "") : "";

            try {
                PackageManager pm = ctx.getPackageManager();
                String[] bg;

                if (!themePackageName.equals("") && !themePackageName.equals(ctx.getPackageName())) {
                    Utilities.writeLogAsync(ctx, "[wbg] checking for package " + themePackageName);

                    // the package has to provide static or animated backgrounds
                    if (!ApplicationUtilities.isPackageInstalled(ctx, themePackageName, "weather.backgrounds")) {
                        // The stored choice is cleared only when neither package check passes and
                        // no asset pack module name is stored. themePackageName keeps its value
                        // for the rest of this call, so the lookup below still targets the same
                        // package; the cleared choice only takes effect on the next rebuild.
                        if (!ApplicationUtilities.isPackageInstalled(ctx, themePackageName, "weather.backgrounds.animated")) {
                            Utilities.writeLogAsync(ctx, "[wbg] resetting theme (package not found)");
                            // themes from an asset pack module are kept
                            if (prefs.getString("weatherBackgroundModuleName", "").isEmpty()) {
                                prefs.putString(themeKey, "0");
                                prefs.putString("weatherThemePackageName", "");
                            }
                        }
                    }
                }

                if ("".equals(themePackageName)) {
                    Resources resources = pm.getResourcesForApplication(ctx.getPackageName());
                    // Built-in names pad single digits to two places: skin 7 reads "wb_skin_07",
                    // skin 12 reads "wb_skin_12".
                    bg = PackageUtilities.getStringArrayFromPackage(
                            resources,
                            "wb_skin_" + (skin < 10 ? "0" + skin : String.valueOf(skin)),
                            ctx.getPackageName());
                } else {
                    // The package's own startId replaces the stored id and names its array without
                    // padding, so a startId of 7 reads "wb_skin_7". An unresolvable package or a
                    // non-numeric startId lands in the catch. There a missing preference yields
                    // "", which parseInt rejects, and that exception reaches the outer catch,
                    // leaving the defaults.
                    try {
                        Resources resources = pm.getResourcesForApplication(themePackageName);
                        skin = Integer.parseInt(PackageUtilities.getStringFromPackage(resources, "startId", themePackageName));
                        bg = PackageUtilities.getStringArrayFromPackage(resources, "wb_skin_" + skin, themePackageName);
                    } catch (Exception e) {
                        // load the backgrounds from the asset pack module instead
                        skin = Integer.parseInt(prefs.getString(themeKey, ""));
                        String skinName = "wb_skin_" + skin;
                        String assetPrefix = prefs.getString("weatherBackgroundAssetPrefixName", "");
                        String moduleName = prefs.getString("weatherBackgroundModuleName", "");
                        AssetPackLocation location = AssetPackManagerFactory.getInstance(ctx.getApplicationContext())
                                .getPackLocation(moduleName);
                        // With a stored prefix such as "p" the file read is the pack's assets path
                        // followed by "/p_background_packs"; with no pack location the path starts
                        // at "/".
                        Document document = XmlParser.parseFile(ctx,
                                (location != null ? location.assetsPath() : "") + "/" + assetPrefix + "_background_packs");
                        // An unreadable file returns the default-filled theme, which stays cached
                        // because cachedThemeId is already set.
                        if (document == null) {
                            return theme;
                        }
                        bg = XmlParser.getStringArray(skinName, document);
                    }
                }

                Utilities.writeLogAsync(ctx, "[wbg] loading weather background, skin = " + skin);

                // Entries are read by fixed position and entry 0 is never used. An array shorter
                // than 24 entries throws at the first missing index, leaving earlier fields set
                // and later ones at their defaults.
                theme.themeId = skin;
                theme.packageName = themePackageName;
                theme.backgroundImage = bg[1];
                theme.accentColor = Utilities.parseColor(bg[2]);
                theme.panelColor = Utilities.parseColor(bg[3]);
                theme.textColor = Utilities.parseColor(bg[4]);
                theme.secondaryTextColor = Utilities.parseColor(bg[5]);
                theme.locationTextColor = Utilities.parseColor(bg[6]);
                theme.temperatureTextColor = Utilities.parseColor(bg[7]);
                // the gradient stops, whose first is the whole colour of a theme without a picture
                theme.gradientStart = Utilities.parseColor(bg[8]);
                theme.gradientMiddle = Utilities.parseColor(bg[9]);
                theme.gradientEnd = Utilities.parseColor(bg[10]);
                theme.conditionTextColor = Utilities.parseColor(bg[11]);
                theme.detailsTextColor = Utilities.parseColor(bg[12]);
                Utilities.parseColor(bg[13]);
                theme.forecastTextColor = Utilities.parseColor(bg[14]);
                Utilities.parseColor(bg[15]);
                Utilities.parseColor(bg[16]);
                theme.hourlyTextColor = Utilities.parseColor(bg[17]);
                theme.forecastPanelColor = Utilities.parseColor(bg[18]);
                theme.graphLineColor = Utilities.parseColor(bg[19]);
                theme.graphTextColor = Utilities.parseColor(bg[20]);
                Utilities.parseColor(bg[21]);
                theme.dailyHighColor = Utilities.parseColor(bg[22]);
                theme.dailyLowColor = Utilities.parseColor(bg[23]);

                try {
                    Integer.parseInt(bg[26].substring(1));
                    Integer.parseInt(bg[27].substring(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Entry 28 equal to "*1" marks the theme animated; any other value or a
                    // shorter array means not animated.
                    if (bg.length > 28) {
                        theme.animated = bg[28].equals("*1");
                    } else {
                        theme.animated = false;
                    }
                } catch (Exception e) {
                    theme.animated = false;
                }

                if (bg.length > 29) {
                    try {
                        theme.darkBackground = bg[29].equals("*1");
                    } catch (Exception e) {
                        // the flag stays unset
                    }
                } else {
                    theme.darkBackground = false;
                }
                // With at least 34 entries, entry 30 names the animation and the animated flag is
                // recomputed from the skin and that name, overriding the result from entry 28.
                if (bg.length >= 34) {
                    theme.animationName = bg[30];
                    String s1 = bg[31];
                    String s2 = bg[32];
                    String s3 = bg[33];
                    theme.animated = WeatherBackgroundTheme.isAnimated(skin, theme.animationName);
                }
            } catch (Exception e) {
                // Any failure is logged and the partly filled theme is still returned and stays
                // cached.
                Utilities.writeLogAsync(ctx, "[wbg] error loading theme " + skin);
                e.printStackTrace();
            }
        }

        return theme;
    }

    /**
     * Does nothing when no theme has been built. Otherwise it changes the shared cached object in
     * place, so every holder of it sees themeId 0, and clears the stored "weatherTheme" and
     * package name entries. cachedThemeId and themePackageName keep their values.
     */
    public static void resetTheme(Context ctx, Prefs prefs) {
        if(theme == null) return;
        Utilities.writeLogAsync(ctx, "[wbg] resetting theme (package not found)");
        // reset theme
        theme.themeId = 0;
        theme.animated = false;
        theme.darkBackground = false;
        prefs.putString("weatherTheme", "0");
        prefs.putString("weatherThemePackageName", "");
    }
}
