/*
 * Rebuilds the current-forecast page each time render runs. It pauses and drops the previous
 * cards, then builds each card by inflating its layout into primaryHolder and wiring the page's
 * link views to the shared click listener. Each card is collected in cards, and render2 is called
 * on all of them only after the whole list is built, with an app-info card always last. The
 * current-conditions, sun, moon and radar cards are also kept in fields for the page. pause works
 * over the same cards list, so it always reaches the cards from the latest render.
 */
package com.zalrotra.weather.forecast.current

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrotra.AppConfig
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.weather.forecast.current.CardCurrentConditions
import com.zalrotra.common.weather.forecast.current.CardMoon
import com.zalrotra.common.weather.forecast.current.CardRadar
import com.zalrotra.common.weather.forecast.current.CardSun
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weatherinterface.layout.WeatherCard

/**
 * Fills the current-forecast page: the cards switched on in the saved card setup, in its order, each
 * that the app configuration enables, every card made by the configuration's
 * factory in its own layout and drawn at once (the sun and moon orbits and the radar are drawn by
 * the page when they scroll into view).
 */
class ScrollingLayout(
    private val rcHelper: RcHelper,
    private val gaHelper: GaHelper,
    private val adHelper: AdHelper,
    private val iabUtils: IABUtils,
    private val appConfig: AppConfig,
    private val nativeAdsEnabled: Boolean,
    private var renderData: RenderData,
    rootView: View?
) {
    /**
     * Looked up once at construction, and null when rootView is null. render retries the lookup
     * and stores the result.
     */
    var primaryHolder: LinearLayout? = rootView?.findViewById(R.id.primaryHolder)
    var secondaryHolder: LinearLayout? = null
    var tertiaryHolder: LinearLayout? = null

    /**
     * Set by render when the saved setup makes this card, so the page can reach it directly.
     */
    var mainCard: CardCurrentConditions? = null
    var sunCard: CardSun? = null
    var moonCard: CardMoon? = null
    var radarCard: CardRadar? = null
    /**
     * The cards from the last render; pause and the render2 loop work through this list.
     */
    private val cards = ArrayList<BaseCard>()

    /** The views in the cards whose taps the page's handler routes to a link, a forecast page or a day. */
    private val pageLinkIds = intArrayOf(
        R.id.sourceLabelTextView, R.id.weatherProviderImageView, R.id.conditionImageView, R.id.mainLayout,
        R.id.warningsImageView, R.id.detailedTempTextView, R.id.tempTextView, R.id.hourlyImageView,
        R.id.snippetTextView, R.id.nextImageView, R.id.prevImageView, R.id.addImageView
    )

    /**
     * Order matters: swap in the new renderData, pause the old cards, clear the views and the
     * list, build the new cards, then render them all.
     */
    fun render(prefs: Prefs, renderData: RenderData, rootView: View?) {
        this.renderData = renderData
        // With no holder found in either place, render stops here, after renderData has already
        // been replaced but with the old cards still shown.
        val holder = primaryHolder ?: rootView?.findViewById<LinearLayout>(R.id.primaryHolder)?.also { primaryHolder = it } ?: return
        // The old cards are paused while they are still in the list, so that they stop before they
        // are dropped.
        pause()
        holder.removeAllViews()
        cards.clear()
        val inflater = LayoutInflater.from(renderData.activity)
        // Inflating with attachToRoot false returns the card's own root, which gets the holder's
        // layout params and is then added explicitly. Any pageLinkIds view that the layout
        // contains is wired to the page's listener.
        fun inflate(layout: Int): View = inflater.inflate(layout, holder, false).also { card ->
            holder.addView(card)
            for (id in pageLinkIds) card.findViewById<View>(id)?.setOnClickListener(renderData.clickListener)
        }
        // A factory that returns null still leaves its inflated view in the holder, but that card
        // is never added to cards, so it is neither rendered nor paused.
        fun <T : BaseCard> make(layout: Int, factory: (View) -> T?): T? =
            factory(inflate(layout))?.also { cards.add(it) }

        // The cards switched on in the layout picker, in its order (the saved card setup).
        val setup = WeatherCard.buildCardList(renderData.activity, appConfig, prefs, WeatherCard.getCardSetup(prefs), rcHelper, gaHelper, iabUtils)
        // Only checked entries are built, in the setup's order.
        for (card in setup.filter { it.checked }) {
            // Current, hourly and daily cards are built without the isCardEnabled check. Any other
            // id goes to addCard only when the configuration enables it, and ids that addCard
            // doesn't match, such as news, add nothing.
            when (card.cardId) {
                WeatherCards.CT_CURRENT.id -> mainCard = make(R.layout.card_current_conditions) {
                    appConfig.createCurrentConditionsCard(renderData, it, prefs, rcHelper, gaHelper, iabUtils, appConfig)
                }
                WeatherCards.CT_HOURLY.id -> make(R.layout.card_forecast_hourly) {
                    appConfig.createHourlyForecastCard(renderData, it, prefs, rcHelper, gaHelper, iabUtils, appConfig)
                }
                // The day rows are added to the daily card's view after the card object exists,
                // and only when the factory returned one.
                WeatherCards.CT_DAILY.id -> make(R.layout.card_forecast_daily) {
                    appConfig.createDailyForecastCard(renderData, it, prefs, rcHelper, gaHelper, iabUtils, appConfig)
                }?.view?.let { addDayRows(it) }
                else -> if (appConfig.isCardEnabled(card.cardId)) addCard(card.cardId, prefs, ::make)
            }
        }
        // The app-info card comes after every card from the setup, so it always ends the page.
        make(R.layout.card_app_info) {
            appConfig.createAppInfoCard(renderData, it, prefs, rcHelper, gaHelper, iabUtils, appConfig)
        }
        // render2 runs after every card is inflated. A RuntimeException from one card is printed
        // and the loop goes on to the next card.
        for (card in cards) {
            try {
                card.render2()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * make arrives as a parameter, so these cards go through the same inflate, click wiring and
     * cards list as in render.
     */
    private fun addCard(id: String, prefs: Prefs, make: (Int, (View) -> BaseCard?) -> BaseCard?) {
        val r = renderData
        // The shared card_simple layout gets its title before the factory runs, so the factory
        // sees a view that is already titled.
        fun simple(title: Int, factory: (View) -> BaseCard?) = make(R.layout.card_simple) { view ->
            view.findViewById<TextView>(R.id.card_title).setText(title)
            factory(view)
        }
        when (id) {
            WeatherCards.CT_ACTIVITIES.id -> simple(R.string.card_title_activities) { appConfig.createIndicesCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_AIR_QUALITY.id -> make(R.layout.card_air_quality) { appConfig.createAirQualityCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_COMFORT.id -> simple(R.string.card_title_comfort) { appConfig.createComfortForecastCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            // The cast stores the card as a CardRadar for the page's later drawing, and it throws
            // if the factory returns another BaseCard type.
            WeatherCards.CT_RADAR.id -> radarCard = make(R.layout.card_radar) { appConfig.createRadarCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) } as CardRadar?
            WeatherCards.CT_POLLEN.id -> make(R.layout.card_pollen) { appConfig.createPollenForecastCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_UV_INDEX.id -> make(R.layout.card_uv) { appConfig.createUvForecastCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_MINUTE.id -> simple(R.string.card_title_minute) { appConfig.createMinuteForecastCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_WIND.id -> make(R.layout.card_wind) { appConfig.createWindForecastCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_HURRICANE_TRACKER.id -> simple(R.string.card_title_hurricanes) { appConfig.createHurricaneTrackerCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_PRECIPITATION.id -> simple(R.string.card_title_precipitation) { appConfig.createPrecipitationCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_CLOUD_COVER.id -> simple(R.string.card_title_cloud_cover) { appConfig.createCloudCoverCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_MARINE.id -> simple(R.string.card_title_marine) { appConfig.createMarineForecastCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_PHOTOGRAPHY.id -> simple(R.string.card_title_photography) { appConfig.createPhotographyCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) }
            WeatherCards.CT_SUN.id -> sunCard = make(R.layout.card_sun) { appConfig.createSunCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) } as CardSun?
            WeatherCards.CT_MOON.id -> moonCard = make(R.layout.card_moon) { appConfig.createMoonCard(r, it, prefs, rcHelper, gaHelper, iabUtils, appConfig) } as CardMoon?
        }
    }

    /**
     * The daily card's list: a row a day (weekday, high and low) whose view id is the day's index,
     * which the page's handler opens as that day.
     */
    private fun addDayRows(card: View) {
        // If the layout has no list, no rows are added.
        val list = card.findViewById<LinearLayout>(R.id.cwf_card_forecastDailyCardList) ?: return
        val celsius = renderData.viewModel.settings.isCelsius
        // At most 10 days, so the ids run from 0 to 9: the third day gets id 2. With no weather
        // data there are no rows.
        renderData.weatherData?.forecastConditions?.take(10)?.forEachIndexed { index, day ->
            list.addView(TextView(list.context).apply {
                id = index
                // Each temperature is converted to the user's unit before formatting, and the row
                // reads as the weekday, then "high / low".
                text = "${day.dayofWeek}  ${WeatherUtilities.formatTemp(WeatherUtilities.convertTemp(day.tempMaxCelsius, celsius), celsius)} / " +
                    WeatherUtilities.formatTemp(WeatherUtilities.convertTemp(day.tempMinCelsius, celsius), celsius)
                setTextColor(renderData.theme.textColor)
                setOnClickListener(renderData.clickListener)
            })
        }
    }

    /** Pauses every card (the current-conditions card stops its clock). */
    fun pause() {
        // Covers only the cards that made it into the list, not views whose factory returned null.
        for (card in cards) card.onPause()
    }
}
