/*
 * Binds a mixed list of weather background themes and native-ad slots to RecyclerView rows.
 * getItemViewType picks the row kind: 2 for a null entry after position 0, 1 for a theme with a
 * negative themeId, and 0 otherwise. onCreateViewHolder inflates the theme layout for kinds 0 and
 * 1 and hands kind 2 to the native ad holder. onBindViewHolder styles a premium or external theme
 * from a matching catalogue entry, and any other theme from its own flat colour, gradient or
 * packaged drawable. It then sets one shared click listener and the selection, badge and "new"
 * markers, resetting state a recycled holder may still carry.
 */
package com.zalrotra.skinning.weatherbackgrounds;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalrotra.AppConfig;
import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.ads.NativeAdViewHolder;
import com.zalrotra.common.Utilities;
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme;
import com.zalrotra.config.RcHelper;
import com.zalrotra.model.BackgroundInfo;
import com.zalrotra.utilities.FontCache;
import com.zalrotra.weatherbackgrounds.WeatherBackgroundsData;

import java.util.List;

import net.elrilin.ads.share.BaseNativeAdViewHolder;
import net.elrilin.ads.share.IAdNativeAdLoader;

import app.callbacks.DispatchingClickListener;

public class WeatherBackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds WeatherBackgroundTheme entries and null placeholders; a null at any position above 0
     * is rendered as an ad row, and count, type and bind all read this same list.
     */
    public final List items;
    public final RcHelper rcHelper;
    public final Activity activity;
    /**
     * Compared with each theme's themeId while binding to decide whether the selected indicator is
     * shown.
     */
    public final int selectedId;
    public final IAdNativeAdLoader adLoader;
    public final AppConfig appConfig;

    /**
     * Receives the clicked theme; the constructor does not set it, so it stays null until a caller
     * assigns it.
     */
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(WeatherBackgroundTheme theme);
    }

    /**
     * Besides the row views, keeps the header background, title background and title colours read
     * right after inflation, so the local-theme branch can put a recycled row back to its layout
     * defaults.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView featuredLabel;
        public TextView primaryText;
        public TextView secondaryText;
        public TextView titleText;
        public ImageView backgroundImage;
        public ProgressBar progressBar;
        public ImageView selectedIndicator;
        public ImageView newBadge;
        public ImageView featuredIcon;
        public ConstraintLayout clickLayout;
        public ConstraintLayout headerLayout;
        public ConstraintLayout badgeLayout;
        public Drawable.ConstantState defaultHeaderBackground;
        public Drawable.ConstantState defaultTitleBackground;
        public ColorStateList defaultTitleTextColors;
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public WeatherBackgroundAdapter(Activity activity,
                                    AppConfig appConfig,
                                    IAdNativeAdLoader adLoader,
                                    List items,
                                    int selectedId,
                                    RcHelper rcHelper) {
        this.items = items;
        this.activity = activity;
        this.appConfig = appConfig;
        this.adLoader = adLoader;
        this.selectedId = selectedId;
        this.rcHelper = rcHelper;
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Stores the drawable's ConstantState rather than the drawable itself, so later restores can
     * build new instances from it; a missing drawable gives null.
     */
    private static Drawable.ConstantState stateOf(Drawable drawable) {
        return drawable != null ? drawable.getConstantState() : null;
    }

    /**
     * Each call gives a fresh Drawable from the saved state, so two rows never share one instance;
     * a null state gives null, which clears the background when passed to setBackground.
     */
    private static Drawable newDrawable(Drawable.ConstantState state) {
        return state != null ? state.newDrawable() : null;
    }

    /**
     * Example: items [themeA, null, themeB with themeId -3] gives types 0, 2 and 1. Position 0
     * never reaches the null check, so the first entry is always read as a theme.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position > 0 && position < items.size()) {
            if (items.get(position) == null) {
                return 2;
            }
        }

        // A negative themeId only changes the type number; onCreateViewHolder still gives such
        // rows the theme layout.
        if (((WeatherBackgroundTheme)items.get(position)).themeId < 0) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;

        LayoutInflater inflater = LayoutInflater.from(activity);

        // Types 0 and 1 share the theme layout and holder; only type 2 becomes an ad holder.
        if (viewType != 2) {
            v = inflater.inflate(R.layout.item_weather_backgrounds, parent, false);

            MyViewHolder holder = new MyViewHolder(v);

            v.setClickable(true);
            holder.headerLayout = v.findViewById(R.id.headerLayout);
            holder.clickLayout = v.findViewById(R.id.selectThemeLayout);
            holder.badgeLayout = v.findViewById(R.id.badgeLayout);
            holder.featuredLabel = v.findViewById(R.id.featuredLabel);
            holder.primaryText = v.findViewById(R.id.notSelectedText);
            holder.secondaryText = v.findViewById(R.id.selectedText);
            holder.titleText = v.findViewById(R.id.itemText);
            holder.backgroundImage = v.findViewById(R.id.imageView);
            holder.progressBar = v.findViewById(R.id.progressBar);
            holder.newBadge = v.findViewById(R.id.newBadge);
            holder.selectedIndicator = v.findViewById(R.id.selectedIndicator);
            holder.featuredIcon = v.findViewById(R.id.featuredIcon);
            // The defaults must be captured here, before any bind changes colours, because the
            // local-theme branch restores from these saved values.
            holder.defaultHeaderBackground = stateOf(holder.headerLayout.getBackground());
            holder.defaultTitleBackground = stateOf(holder.titleText.getBackground());
            holder.defaultTitleTextColors = holder.titleText.getTextColors();

            return holder;
        }

        return NativeAdViewHolder.Companion.create(parent, adLoader);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder == null) {
            return;
        }

        if (holder instanceof MyViewHolder) {
            // Skips binding when the position lies beyond the current list size.
            if (position >= items.size()) {
                return;
            }

            WeatherBackgroundTheme item = (WeatherBackgroundTheme) items.get(position);
            // A null entry that reaches a theme holder is left unbound.
            if (item == null) {
                return;
            }

            MyViewHolder viewHolder = (MyViewHolder) holder;

            viewHolder.titleText.setText(item.name);
            // Hidden first so a recycled row drops a stale badge; it is shown again further down
            // only for new themes.
            viewHolder.newBadge.setVisibility(View.GONE);

            Typeface fontRegular = FontCache.getTypeface(activity, "roboto-thin.ttf");
            viewHolder.primaryText.setTypeface(fontRegular);

            Typeface fontMedium = FontCache.getTypeface(activity, "roboto-thin.ttf");
            viewHolder.secondaryText.setTypeface(fontMedium);

            // Premium or external themes start with the placeholder image and take their styling
            // from the background catalogue, matched by package name.
            if (item.isPremium() || item.isExternal) {
                viewHolder.badgeLayout.setVisibility(View.VISIBLE);
                viewHolder.backgroundImage.setImageResource(R.drawable.wb_no_image);

                BackgroundInfo bgInfo = null;
                try {
                    // The catalogue is loaded again on every bind of such a row; any exception
                    // while loading or matching leaves bgInfo null, so the row keeps the
                    // placeholder.
                    List<BackgroundInfo> backgroundInfoList = WeatherBackgroundsData.load(activity, rcHelper);

                    String name = item.packageName;

                    if (backgroundInfoList != null) {
                        // The first non-null entry whose package name equals the theme's
                        // packageName is used, and the search stops there.
                        for (BackgroundInfo info : backgroundInfoList) {
                            if (info != null) {
                                if (info.getPackageName().equals(name)) {
                                    Utilities.writeLogAsync(activity, "[wbg] [json] processing item");
                                    bgInfo = info;
                                    break;
                                }
                            }
                        }
                    } else {
                        Utilities.writeLogAsync(activity, "[wbg] [json] list is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Colours and FIT_CENTER scaling are set only when a catalogue entry matched;
                // without one the row keeps whatever header and title styling it already had.
                if (bgInfo != null) {
                    viewHolder.backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    viewHolder.headerLayout.setBackgroundColor(bgInfo.getBackgroundColor());
                    viewHolder.badgeLayout.setBackgroundColor(bgInfo.getHeaderBackColor());
                    viewHolder.featuredLabel.setTextColor(bgInfo.getHeaderTextColor());
                    viewHolder.titleText.setBackgroundColor(bgInfo.getFooterBackColor());
                    viewHolder.titleText.setTextColor(bgInfo.getFooterTextColor());
                }

                // The catalogue's preview image takes precedence over the theme's own
                // previewImage; if the chosen value is null, no request is made and the
                // placeholder stays.
                String imageUrl = bgInfo != null ? bgInfo.getPreviewImage() : item.previewImage;

                if (imageUrl != null) {
                    if (bgInfo != null) {
                        viewHolder.backgroundImage.setBackgroundColor(bgInfo.getBackgroundColor());
                        viewHolder.featuredIcon.setVisibility(bgInfo.isFeatured() ? View.VISIBLE : View.GONE);
                        viewHolder.featuredLabel.setVisibility(bgInfo.isFeatured() ? View.VISIBLE : View.GONE);
                    }

                    // On a load error Glide shows the placeholder drawable; the progress bar is
                    // hidden as soon as the request is started, not when it completes.
                    Glide.with(activity).
                            load(imageUrl)
                            .error(Glide.with(activity)
                            .load(R.drawable.wb_no_image))
                            .into(viewHolder.backgroundImage);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

            } else {
                // Local themes undo what the premium branch may have set on this recycled holder:
                // markers, header and title colours, image background and scale type.
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.badgeLayout.setVisibility(View.GONE);
                viewHolder.featuredIcon.setVisibility(View.GONE);
                viewHolder.featuredLabel.setVisibility(View.GONE);
                viewHolder.headerLayout.setBackground(newDrawable(viewHolder.defaultHeaderBackground));
                viewHolder.titleText.setBackground(newDrawable(viewHolder.defaultTitleBackground));
                viewHolder.titleText.setTextColor(viewHolder.defaultTitleTextColors);

                viewHolder.backgroundImage.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cancels any pending Glide request on this ImageView, so a slow preview started
                // for an earlier item cannot replace the local background.
                Glide.with(activity).clear(viewHolder.backgroundImage);

                // The value counts as empty once trimmed and stripped of every "na": "", " na "
                // and "nana" all become "", and the row shows a solid gradientStart colour.
                if (item.backgroundImage.trim().replace("na", "").equals("")) {
                    int defaultColor = item.gradientStart;
                    viewHolder.backgroundImage.setImageBitmap(null);
                    viewHolder.backgroundImage.setBackgroundColor(defaultColor);
                } else if (item.backgroundImage.equals("gradient")) {

                    GradientDrawable gd;

                    // A gradientMiddle of 0 selects the two-stop form; for example start, 0, end
                    // draws start to end from top to bottom.
                    if (item.gradientMiddle != 0) {
                        int[] colors = {item.gradientStart, item.gradientMiddle, item.gradientEnd};
                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    } else {
                        int[] colors = {item.gradientStart, item.gradientEnd};
                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    }
                    gd.setCornerRadius(0f);

                    viewHolder.backgroundImage.setImageBitmap(null);
                    viewHolder.backgroundImage.setBackground(gd);
                } else {
                    Uri imgUri = Uri.parse("android.resource://" + item.packageName + "/drawable/" + item.backgroundImage);
                    RequestBuilder<Drawable> base = Glide.with(activity).
                            as(Drawable.class);
                    RequestBuilder<Drawable> req = base.load(imgUri);

                    if (imgUri != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(imgUri.getScheme())) {
                        req = base.load(imgUri);
                    }
                    req.into(viewHolder.backgroundImage);
                }
            }

            // One listener, built with this adapter and the bound item, is shared by all four
            // tappable views of the row.
            DispatchingClickListener dispatchingClickListener = new DispatchingClickListener(9, this, item);

            viewHolder.titleText.setOnClickListener(dispatchingClickListener);
            viewHolder.backgroundImage.setOnClickListener(dispatchingClickListener);
            viewHolder.clickLayout.setOnClickListener(dispatchingClickListener);
            viewHolder.badgeLayout.setOnClickListener(dispatchingClickListener);

            // The select button is shown only for themes that are neither external nor premium.
            if (!item.isExternal && !item.isPremium()) {
                viewHolder.clickLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.clickLayout.setVisibility(View.GONE);
            }

            // This overrides the earlier badge setting, so an external theme that is not premium
            // ends with its badge hidden.
            if (item.isPremium()) {
                viewHolder.badgeLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.badgeLayout.setVisibility(View.GONE);
            }

            // The badge shows only for new themes while the widget is disabled; no else branch is
            // needed because it was already hidden above.
            if (item.isNew) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
                if (appConfig.isWidgetEnabled()) {
                    viewHolder.newBadge.setVisibility(View.GONE);
                }
            }

            // Set both ways each bind so a recycled row never keeps a stale selection mark.
            if (item.themeId == selectedId) {
                viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedIndicator.setVisibility(View.GONE);
            }

        } else if (holder instanceof BaseNativeAdViewHolder) {
            // Ad rows bind by adapter position rather than by a list item, since their list entry
            // is null.
            BaseNativeAdViewHolder adViewHolder = (BaseNativeAdViewHolder) holder;
            adViewHolder.bind(position);
        }

    }
}
