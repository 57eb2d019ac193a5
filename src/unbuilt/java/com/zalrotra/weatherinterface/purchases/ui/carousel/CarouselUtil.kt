/*
 * Builds the list of premium features for the purchase screen's carousel and hands it to a
 * ViewPagerCarouselView. Each feature is a PremiumFeatures record of id, feature type number,
 * icon, title and subtitle, and three of them are added only when adsEnabled is true. The list is
 * then reordered by the caller's id list and split into parallel arrays, one per field, which
 * setListener receives together with the fragment manager and display options.
 */
package com.zalrotra.weatherinterface.purchases.ui.carousel

import com.applovin.mediation.adapter.FB.nxsW
import com.zalrotra.weather.R
import com.zalrotra.weatherinterface.PremiumFeatures
import com.zalrotra.weatherinterface.purchases.domain.SubscriptionUiConfigs
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity

object CarouselUtil {

    fun setupCarouselView(
        activity: PremiumActivity,
        carouselView: ViewPagerCarouselView,
        uiConfigs: SubscriptionUiConfigs,
        adsEnabled: Boolean,
        showCarouselIndicators: Boolean,
        updateTimeHours: Int,
        listById: List<String>
    ) {
        // Insertion order matters because it is kept for features whose id listById lacks; the
        // list holds eleven entries with adsEnabled true and eight without.
        val uiFeatures = arrayListOf<PremiumFeatures>()
        if (adsEnabled) {
            uiFeatures.add(
                PremiumFeatures(
                    nxsW.cgESbjOLk, 0, R.drawable.ic_ic_009, activity.getString(R.string.no_ads), ""
                )
            )
        }
        // Animated backgrounds and the animated radar are the only entries with a nonzero feature
        // type, 2 and 3; every other entry uses 0.
        uiFeatures.add(
            PremiumFeatures(
                "anim_bg",
                2,
                R.drawable.ic_ic_003,
                activity.getString(R.string.animated_weather_backgrounds),
                ""
            )
        )
        // The title appends the refresh interval in parentheses, e.g. updateTimeHours 3 fills the
        // update_hours format with "3" and adds it after the tile title.
        uiFeatures.add(
            PremiumFeatures(
                "activities",
                0,
                R.drawable.ic_ic_001,
                activity.getString(R.string.tile_52) + " (" + String.format(
                    activity.getString(R.string.update_hours), updateTimeHours.toString()
                ) + ")",
                ""
            )
        )
        // The radar entry is the only one given a subtitle, the precipitation radar label; every
        // other entry passes an empty string.
        uiFeatures.add(
            PremiumFeatures(
                "anim_radar",
                3,
                R.drawable.ic_ic_010,
                activity.getString(R.string.animated_weather_map),
                activity.resources.getString(R.string.radar_type_precipitation)
            )
        )
        if (adsEnabled) {
            uiFeatures.add(
                PremiumFeatures(
                    "severe_alerts",
                    0,
                    R.drawable.ic_ic_031,
                    activity.getString(R.string.severe_weather_warnings),
                    ""
                )
            )
        }
        uiFeatures.add(
            PremiumFeatures(
                "premium_icons",
                0,
                R.drawable.ic_ic_016,
                activity.getString(R.string.premium_icons),
                ""
            )
        )
        uiFeatures.add(
            PremiumFeatures(
                "premium_bg",
                0,
                R.drawable.ic_ic_004,
                activity.getString(R.string.premium_backgrounds),
                ""
            )
        )
        uiFeatures.add(
            PremiumFeatures(
                "air_quality",
                0,
                R.drawable.ic_ic_002,
                activity.getString(R.string.aqi_air_quality),
                ""
            )
        )
        uiFeatures.add(
            PremiumFeatures(
                "hurricane_tracker",
                0,
                R.drawable.ic_ic_006,
                activity.getString(R.string.hurricane_tracker),
                ""
            )
        )
        uiFeatures.add(
            PremiumFeatures(
                "custom_layout",
                0,
                R.drawable.ic_ic_005,
                activity.getString(R.string.subs_customizable_layout),
                ""
            )
        )
        if (adsEnabled) {
            uiFeatures.add(
                PremiumFeatures(
                    "exp_notifications",
                    0,
                    R.drawable.ic_ic_007,
                    activity.getString(R.string.expandable_notification),
                    ""
                )
            )
        }

        // indexOf returns -1 for ids missing from listById, so those features sort ahead of all
        // listed ones, and the stable sortBy keeps them in insertion order; e.g. listById [a, b]
        // gives the unlisted features first, then a, then b.
        if (uiFeatures.size > 1) {
            // sort the features by their position in listById
            uiFeatures.sortBy { listById.indexOf(it.id) }
        }

        // All four arrays come from the same sorted list, so index i in each array describes the
        // same feature.
        carouselView.setListener(activity.supportFragmentManager,
            uiFeatures.map { it -> it.featureType }.toIntArray(),
            uiFeatures.map { it -> it.iconResId }.toIntArray(),
            uiFeatures.map { it -> it.title }.toTypedArray(),
            uiFeatures.map { it -> it.subtitle }.toTypedArray(),
            showCarouselIndicators, true, 3, uiConfigs.subTitleTextColor, -1
        )
    }
}
