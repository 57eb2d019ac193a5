/*
 * Builds, saves and reads back the ordered list of weather cards a user can show, check and
 * expand. getCardSetup supplies a setup string, and buildCardList parses it into WeatherCard
 * objects, using getTitle for each title and to reject unknown IDs. It then adds any standard card
 * that is missing, keeps or drops the news card by locale and preference, and reorders the list.
 * serialize writes the list back as "id,checked,expanded;" entries. indexOfCard and containsCard
 * are the linear lookups the other methods rely on.
 */
package com.zalrotra.weatherinterface.layout

import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.forecast.current.WeatherCards
import com.yandex.div.core.downloader.QP.DvGa
import timber.log.Timber

/**
 * One entry in the card layout: cardId selects the card, title is the label from getTitle, and
 * checked and expanded are the two flags serialize writes as 1 or 0.
 */
class WeatherCard(
    var cardId: String,
    var title: String?,
    var checked: Boolean,
    var expanded: Boolean
) {
    /**
     * Set to true for every instance, and nothing in this class reads or changes it.
     */
    val enabled: Boolean = true

    companion object {
        /**
         * Turns a saved setup string into the full card list. It parses the saved entries, appends
         * any standard card still missing, applies the news rules and, unless widgets are enabled,
         * reorders the cards. Every failure is caught, and the caller always gets a list back,
         * possibly only partly processed.
         */
        @JvmStatic
        fun buildCardList(
            context: FragmentActivity,
            appConfig: AppConfig,
            prefs: Prefs,
            cardLayoutData: String,
            rcHelper: RcHelper,
            gaHelper: GaHelper,
            iabUtils: IABUtils
        ): ArrayList<WeatherCard> {
            val wcl = ArrayList<WeatherCard>()
            try {
                // Entries are separated by ';' and fields by ','. For example, "a,1,0;b,0,1;"
                // splits into "a,1,0", "b,0,1" and an empty trailing string, which the check below
                // skips.
                val s = cardLayoutData.split(";").toTypedArray()
                for (value in s) {
                    if (value != "") {
                        // Each entry needs at least three comma fields. A shorter one throws on
                        // v[1] or v[2], the outer catch ends parsing there, and cards parsed
                        // before it stay in the list.
                        val v = value.split(",").toTypedArray()
                        val weatherCard = WeatherCard("", "", false, false)
                        weatherCard.cardId = v[0].trim()
                        // A flag is true only when its trimmed field equals DvGa.GkGISV; any other
                        // text reads as false.
                        weatherCard.checked =
                            v[1].trim() == DvGa.GkGISV
                        weatherCard.expanded =
                            v[2].trim() == DvGa.GkGISV
                        weatherCard.title =
                            getTitle(
                                context,
                                weatherCard.cardId
                            )

                        // add card to the list
                        if (weatherCard.title != "n/a") {
                            // getTitle returns "n/a" for unknown IDs, so those entries are dropped
                            // here. Duplicate IDs are not filtered and both copies are kept.
                            wcl.add(weatherCard)
                        }
                    }
                }
            } catch (e: Exception) {
                // do nothing, return original list
            }

            // add current if not already present
            if (!containsCard(WeatherCards.CT_CURRENT.id, wcl)) {
                // Current is the only default card created collapsed, and it is put at the front
                // rather than appended.
                var card = WeatherCard(
                    WeatherCards.CT_CURRENT.id,
                    getTitle(
                        context,
                        WeatherCards.CT_CURRENT.id
                    ),
                    true,
                    false
                )
                wcl.add(0, card)
            }

            // add daily forecast if not already present
            if (!containsCard(WeatherCards.CT_DAILY.id, wcl)) {
                // Every other missing card is appended with checked and expanded both true, after
                // the saved cards, in the order of these blocks.
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_DAILY.id,
                        getTitle(
                            context,
                            WeatherCards.CT_DAILY.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add hourly forecast if not already present
            if (!containsCard(WeatherCards.CT_HOURLY.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_HOURLY.id,
                        getTitle(
                            context,
                            WeatherCards.CT_HOURLY.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add activities forecast if not already present
            if (!containsCard(WeatherCards.CT_ACTIVITIES.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_ACTIVITIES.id,
                        getTitle(
                            context,
                            WeatherCards.CT_ACTIVITIES.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add cloud cover forecast if not already present
            if (!containsCard(WeatherCards.CT_CLOUD_COVER.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_CLOUD_COVER.id,
                        getTitle(
                            context,
                            WeatherCards.CT_CLOUD_COVER.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add minute forecast if not already present
            if (!containsCard(WeatherCards.CT_MINUTE.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_MINUTE.id,
                        getTitle(
                            context,
                            WeatherCards.CT_MINUTE.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add precipitation card if not already present
            if (!containsCard(WeatherCards.CT_PRECIPITATION.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_PRECIPITATION.id,
                        getTitle(
                            context,
                            WeatherCards.CT_PRECIPITATION.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add air quality card if not already present
            if (!containsCard(WeatherCards.CT_AIR_QUALITY.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_AIR_QUALITY.id,
                        getTitle(
                            context,
                            WeatherCards.CT_AIR_QUALITY.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add comfort card if not already present
            if (!containsCard(WeatherCards.CT_COMFORT.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_COMFORT.id,
                        getTitle(
                            context,
                            WeatherCards.CT_COMFORT.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add UV Index card if not already present
            if (!containsCard(WeatherCards.CT_UV_INDEX.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_UV_INDEX.id,
                        getTitle(
                            context,
                            WeatherCards.CT_UV_INDEX.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add wind card if not already present
            if (!containsCard(WeatherCards.CT_WIND.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_WIND.id,
                        getTitle(
                            context,
                            WeatherCards.CT_WIND.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add Photography conditions  if not already present
            if (!containsCard(WeatherCards.CT_PHOTOGRAPHY.id, wcl)) {
                // The photography card is only added by default on Android 8.0 (API 26) or later.
                // On older devices it appears only if the saved string already held it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wcl.add(
                        WeatherCard(
                            WeatherCards.CT_PHOTOGRAPHY.id,
                            getTitle(
                                context,
                                WeatherCards.CT_PHOTOGRAPHY.id
                            ),
                            true,
                            true
                        )
                    )
                }
            }

            // add sunrise/sunset times  if not already present
            if (!containsCard(WeatherCards.CT_SUN.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_SUN.id,
                        getTitle(
                            context,
                            WeatherCards.CT_SUN.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add moon phase info if not already present
            if (!containsCard(WeatherCards.CT_MOON.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_MOON.id,
                        getTitle(
                            context,
                            WeatherCards.CT_MOON.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add pollen  info if not already present
            if (!containsCard(WeatherCards.CT_POLLEN.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_POLLEN.id,
                        getTitle(
                            context,
                            WeatherCards.CT_POLLEN.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add marine conditions  info if not already present
            if (!containsCard(WeatherCards.CT_MARINE.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_MARINE.id,
                        getTitle(
                            context,
                            WeatherCards.CT_MARINE.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add hurricane tracker  info if not already present
            if (!containsCard(WeatherCards.CT_HURRICANE_TRACKER.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_HURRICANE_TRACKER.id,
                        getTitle(
                            context,
                            WeatherCards.CT_HURRICANE_TRACKER.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add radar  info if not already present
            if (!containsCard(WeatherCards.CT_RADAR.id, wcl)) {
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_RADAR.id,
                        getTitle(
                            context,
                            WeatherCards.CT_RADAR.id
                        ),
                        true,
                        true
                    )
                )
            }

            // add news headlines if not already present
            if (!containsCard(WeatherCards.CT_NEWS.id, wcl)) {
                // News is always present after this block, so the index lookup in the check below
                // finds it.
                wcl.add(
                    WeatherCard(
                        WeatherCards.CT_NEWS.id,
                        getTitle(
                            context,
                            WeatherCards.CT_NEWS.id
                        ),
                        true,
                        true
                    )
                )
            }

            // check if news card should be shown
            try {
                // The locale is uppercased before the lookup, and List.contains compares exactly,
                // so remote-config entries must be uppercase to match.
                val locale =
                    WeatherUtilities.getLocale(prefs)
                        .uppercase()
                // A blank locale only logs an analytics event and leaves the news card in the
                // list.
                if (locale.isEmpty() || locale.isBlank()) {
                    gaHelper.logEvent(
                        "news",
                        "action",
                        "Empty locale"
                    )
                } else {
                    // Null or blank entries are removed from the remote list before matching.
                    val newsLocales = rcHelper.getNewsLocales().filter { !it.isNullOrBlank() }
                    // News stays only if the locale is listed and the key_show_news preference is
                    // true. That preference counts as false when unset.
                    if (!newsLocales.contains(locale)
                        || !prefs.getBoolean("key_show_news", false)
                    ) {
                        wcl.removeAt(
                            indexOfCard(
                                WeatherCards.CT_NEWS.id,
                                wcl
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // A failure in the news check is only logged under the News tag. The list goes on
                // to reordering in whatever state it reached.
                Timber.tag("News")
                Timber.d(e)
            }


            // reorder the cards
            return try {
                // With widgets enabled, the list is returned in its parsed order, with no
                // reordering and without forcing checked to true.
                if (appConfig.isWidgetEnabled()) {
                    return wcl
                }

                // move current card to the first place in the list
                var index = indexOfCard(
                    WeatherCards.CT_CURRENT.id,
                    wcl
                )
                // After this step, current sits at index 0 whenever it is present; if it is
                // already at 0 nothing moves.
                if (index >= 0) {
                    if (index != 0) {
                        val c = wcl.removeAt(index)
                        wcl.add(0, c)
                    }
                }

                // move daily/hourly cards after current location card
                val hourlyForecastCardIndex = indexOfCard(
                    WeatherCards.CT_HOURLY.id,
                    wcl
                )
                // Both forecast indexes are taken before any move, and the branch below uses them
                // as captured here.
                val dailyForecastCardIndex = indexOfCard(
                    WeatherCards.CT_DAILY.id,
                    wcl
                )
                // Whichever of hourly and daily comes first is removed and inserted at position 1.
                // Then the card at the other captured index is removed and inserted at position 2.
                if (hourlyForecastCardIndex < dailyForecastCardIndex) {
                    var c = wcl.removeAt(hourlyForecastCardIndex)
                    wcl.add(1, c)
                    c = wcl.removeAt(dailyForecastCardIndex)
                    wcl.add(2, c)
                } else {
                    var c = wcl.removeAt(dailyForecastCardIndex)
                    wcl.add(1, c)
                    c = wcl.removeAt(hourlyForecastCardIndex)
                    wcl.add(2, c)
                }

                // move widget cards after the forecast cards
                var i = 3
                // Widget cards go into slots 3, 4 and onward, in the order of
                // appConfig.widgetList, after current and the two forecast slots.
                val widgetList = appConfig.widgetList
                for (ct in widgetList) {
                    index = indexOfCard(
                        ct,
                        wcl
                    )
                    // Each ID in widgetList must be in the list. A missing one gives index -1,
                    // removeAt throws, and the outer catch returns the list partly reordered.
                    val c = wcl.removeAt(index)
                    wcl.add(i++, c)
                }

                // move news card to the correct position
                try {
                    // The news position defaults to 10 and is read from the remote-config key
                    // news_card_index. A failed read keeps 10.
                    var newsIndex: Long = 10
                    try {
                        newsIndex = rcHelper.remoteConfig.getLong("news_card_index") ?: 10
                    } catch (e: Exception) {
                        // do nothing
                    }
                    // Clamps the position to the list. With 8 cards and newsIndex 10, newsIndex
                    // becomes 7; after the news card is removed the list holds 7 cards, so adding
                    // at 7 appends it.
                    if (newsIndex.toInt() >= wcl.size) {
                        newsIndex = (wcl.size - 1).toLong()
                    }
                    index = indexOfCard(
                        WeatherCards.CT_NEWS.id,
                        wcl
                    )
                    val c = wcl.removeAt(index)
                    wcl.add(newsIndex.toInt(), c)

                    // show all checked cards
                    for (wc in wcl) {
                        // Cards are all marked checked only when the news move above succeeded. If
                        // this inner block throws, the flags keep their parsed or default values.
                        wc.checked = true
                    }
                } catch (e: Exception) {
                    // do nothing, return original list
                }
                // The same list object that was built and changed in place is returned.
                wcl
            } catch (e: Exception) {
                // do nothing, return original list
                wcl
            }
        }

        /**
         * Maps a card ID to its title from the activity's string resources. Any ID not listed
         * returns the literal "n/a", which buildCardList uses to drop a parsed entry.
         */
        @JvmStatic
        fun getTitle(
            context: FragmentActivity,
            cardId: String
        ): String {
            return when (cardId) {
                WeatherCards.CT_CURRENT.id -> {
                    context.getString(R.string.forecast_currentForecast)
                }

                WeatherCards.CT_DAILY.id -> {
                    context.getString(R.string.forecast_dailyForecast)
                }

                WeatherCards.CT_HOURLY.id -> {
                    context.getString(R.string.forecast_hourlyForecast)
                }

                WeatherCards.CT_MINUTE.id -> {
                    context.getString(R.string.x_minute_weather)
                }

                WeatherCards.CT_AIR_QUALITY.id -> {
                    context.getString(R.string.air_quality_information)
                }

                WeatherCards.CT_COMFORT.id -> {
                    context.getString(R.string.comfort_dewpoint_level)
                }

                WeatherCards.CT_WIND.id -> {
                    context.getString(R.string.forecast_windForecast)
                }

                WeatherCards.CT_PHOTOGRAPHY.id -> {
                    context.getString(R.string.photography_title)
                }

                WeatherCards.CT_SUN.id -> {
                    context.getString(R.string.fc_sun)
                }

                WeatherCards.CT_MOON.id -> {
                    context.getString(R.string.fc_moon)
                }

                WeatherCards.CT_UV_INDEX.id -> {
                    context.getString(R.string.fc_uv_index)
                }

                WeatherCards.CT_HURRICANE_TRACKER.id -> {
                    context.getString(R.string.hurricane_tracker)
                }

                WeatherCards.CT_RADAR.id -> {
                    context.getString(R.string.weather_radar)
                }

                WeatherCards.CT_PRECIPITATION.id -> {
                    context.getString(R.string.fc_precipitation)
                }

                WeatherCards.CT_NEWS.id -> {
                    context.getString(R.string.news)
                }

                WeatherCards.CT_ACTIVITIES.id -> {
                    context.getString(R.string.activity_forecast)
                }

                WeatherCards.CT_CLOUD_COVER.id -> {
                    context.getString(R.string.cloud_cover_forecast)
                }

                WeatherCards.CT_POLLEN.id -> {
                    context.getString(R.string.pollen_card_title)
                }

                WeatherCards.CT_MARINE.id -> {
                    context.getString(R.string.marine_card_title)
                }

                else -> {
                    "n/a"
                }
            }
        }

        /**
         * Writes each card as "id,chk,exp;" with 1 or 0 for the flags; for example, a checked,
         * collapsed card with ID x gives "x,1,0;". A null or empty list gives an empty string. The
         * output always ends in ';', and buildCardList skips the empty piece this leaves after
         * splitting.
         */
        @JvmStatic
        fun serialize(cards: ArrayList<WeatherCard>?): String {
            var s = ""

            for (c in cards ?: emptyList<WeatherCard>()) {
                val id = c.cardId
                val chk = if (c.checked) "1"
                else "0"
                val exp = if (c.expanded) "1"
                else "0"
                s += "$id,$chk,$exp;"
            }
            return s
        }

        /**
         * Linear scan that returns the position of the first card with a matching ID, or -1 if
         * there is none; a later duplicate is never returned.
         */
        @JvmStatic
        fun indexOfCard(
            cardId: String,
            cardList: ArrayList<WeatherCard>
        ): Int {
            var index = 0
            for (card in cardList) {
                if (card.cardId == cardId) {
                    return index
                }
                index++
            }
            return -1
        }

        fun containsCard(
            cardId: String,
            cardList: ArrayList<WeatherCard>
        ): Boolean {
            for (card in cardList) {
                if (card.cardId == cardId) {
                    return true
                }
            }
            return false
        }

        /**
         * Returns the setup stored under weather_card_setup, the key WeatherLayoutFragment.onPause
         * writes. When that is empty, it builds a two-card string from the older
         * weather_layout_order preference.
         */
        @JvmStatic
        fun getCardSetup(prefs: Prefs): String {
            var c = prefs.getString("weather_card_setup", "")
            // if card setup is empty, set the correct order based on the old prefs
            if (c == "") {
                val layout = prefs.getString("weather_layout_order", "")
                // An old layout containing WL_DAILY puts daily first, giving "<daily
                // id>,1,1;<hourly id>,1,1"; otherwise hourly leads. There is no trailing ';', and
                // the parser still gets both entries from the split.
                c = if (layout.contains("WL_DAILY")) {
                    WeatherCards.CT_DAILY.id + ",1,1;" +
                            WeatherCards.CT_HOURLY.id + ",1,1"
                } else {
                    WeatherCards.CT_HOURLY.id + ",1,1;" +
                            WeatherCards.CT_DAILY.id + ",1,1"
                }
            }
            return c
        }
    }
}
