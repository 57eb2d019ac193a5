/*
 * Supplies this app's settings to the shared weather screens. It holds fixed lists of card ids,
 * graphs and activity types, builds each forecast card from the seven dependencies the caller
 * passes in, and fills the navigation drawer and the toolbar menu. Purchase state is read from
 * iabUtils on each call rather than cached. Two fields carry state between calls: badgeRemaining
 * is written by setThemeIndex and setupToolbar and read by setupToolbar and getFontSize, and ready
 * is written by setNotificationsEnabled and read by isPremium. setupToolbar also keeps the last
 * menu it filled in the menu property.
 */
package com.zalrotra.di

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.zalrotra.AppConfig
import com.zalrotra.tinted
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.weather.forecast.current.CardAirQuality
import com.zalrotra.common.weather.forecast.current.CardAppInfo
import com.zalrotra.common.weather.forecast.current.CardCloudCover
import com.zalrotra.common.weather.forecast.current.CardComfortForecast
import com.zalrotra.common.weather.forecast.current.CardCurrentConditions
import com.zalrotra.common.weather.forecast.current.CardDailyForecast
import com.zalrotra.common.weather.forecast.current.CardHourlyForecast
import com.zalrotra.common.weather.forecast.current.CardHurricaneTracker
import com.zalrotra.common.weather.forecast.current.CardIndices
import com.zalrotra.common.weather.forecast.current.CardMarineForecast
import com.zalrotra.common.weather.forecast.current.CardMinuteForecast
import com.zalrotra.common.weather.forecast.current.CardMoon
import com.zalrotra.common.weather.forecast.current.CardPhotography
import com.zalrotra.common.weather.forecast.current.CardPollenForecast
import com.zalrotra.common.weather.forecast.current.CardPrecipitation
import com.zalrotra.common.weather.forecast.current.CardRadar
import com.zalrotra.common.weather.forecast.current.CardSun
import com.zalrotra.common.weather.forecast.current.CardUvForecast
import com.zalrotra.common.weather.forecast.current.CardWeatherAlert
import com.zalrotra.common.weather.forecast.current.CardWindForecast
import com.zalrotra.config.RcHelper
import com.zalrotra.graphs.WeatherGraph
import com.zalrotra.iab.IABUtils
import com.zalrotra.indices.model.ActivityType
import com.zalrotra.senseflipclockweather.Widget
import com.zalrotra.senseflipclockweather.Widget_4x1
import com.zalrotra.senseflipclockweather.Widget_4x2_FullHeight
import com.zalrotra.senseflipclockweather.Widget_4x2_center
import com.zalrotra.senseflipclockweather.Widget_4x3
import com.zalrotra.senseflipclockweather.Widget_5x2
import com.zalrotra.senseflipclockweather.Widget_5x3
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.senseflipclockweather.widget.WidgetUtils
import com.zalrotra.skinning.weathericons.WeatherIconsData
import com.zalrotra.temperature.TemperatureUtils
import com.zalrotra.utilities.AppUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weather.forecast.current.RenderData
import com.zalrotra.weather.forecast.current.WeatherCards
import com.zalrotra.weatherbackgrounds.WeatherBackgroundsData
import com.zalrotra.weatherinterface.WeatherForecastActivity
import com.zalrotra.widgets.WidgetsPreviewActivity
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonSyntaxException
import com.zalrotra.senseflipclockweather.R

import java.text.SimpleDateFormat

import timber.log.Timber

/**
 * Four of the constructor arguments are copied into private fields below. The card factories do
 * not use those fields; they build each card from the dependencies passed to the factory call.
 */
class AppConfigImpl(
    adHelper: AdHelper,
    iabUtils: IABUtils,
    rcHelper: RcHelper,
    gaHelper: GaHelper,
    prefs: Prefs
) : AppConfig {

    /**
     * getCards returns this list object itself, not a copy. Any change a caller makes to the
     * returned list is seen by every later call.
     */
    private val activityTypes = arrayListOf<ActivityType>(
        ActivityType.HIKING,
        ActivityType.CAMPING,
        ActivityType.FISHING,
        ActivityType.RUNNING,
        ActivityType.KAYAKING,
        ActivityType.HUNTING,
        ActivityType.SWIMMING,
        ActivityType.SAILING
    )

    /**
     * Starts at 0, so no settings badge shows until setupToolbar finds new content or
     * setThemeIndex stores a positive value. Any value above 0 makes setupToolbar swap the
     * toolbar's overflow icon.
     */
    private var badgeRemaining = 0
    override val themeColor = 1
    override var menu: Menu? = null
    override val maxDisplayed = 3
    /**
     * isCardEnabled rejects exactly these ids. Five of them (pollen, precipitation, cloud cover,
     * news, marine) are also in cardIds, so widgetList returns ids that isCardEnabled reports as
     * disabled; a caller that wants only enabled cards has to check each id.
     */
    override val disabledCardIds = listOf<String>(
        WeatherCards.CT_PHOTOGRAPHY.id,
        WeatherCards.CT_PRECIPITATION.id,
        WeatherCards.CT_CLOUD_COVER.id,
        WeatherCards.CT_NEWS.id,
        WeatherCards.CT_POLLEN.id,
        WeatherCards.CT_MARINE.id
    )

    /**
     * widgetList exposes this list directly, in this order, 15 ids in all.
     */
    private val cardIds: List<String> = listOf<String>(
        WeatherCards.CT_ACTIVITIES.id,
        WeatherCards.CT_AIR_QUALITY.id,
        WeatherCards.CT_COMFORT.id,
        WeatherCards.CT_RADAR.id,
        WeatherCards.CT_POLLEN.id,
        WeatherCards.CT_UV_INDEX.id,
        WeatherCards.CT_MINUTE.id,
        WeatherCards.CT_WIND.id,
        WeatherCards.CT_NEWS.id,
        WeatherCards.CT_HURRICANE_TRACKER.id,
        WeatherCards.CT_PRECIPITATION.id,
        WeatherCards.CT_CLOUD_COVER.id,
        WeatherCards.CT_MARINE.id,
        WeatherCards.CT_SUN.id,
        WeatherCards.CT_MOON.id,
    )

    /**
     * hiddenCards returns these six graphs. allGraphs below holds the same six in the same order
     * with DewPoint added at the end.
     */
    private val graphs: List<WeatherGraph> = listOf(
        WeatherGraph.Temperature,
        WeatherGraph.Wind,
        WeatherGraph.PrecipitationQuantity,
        WeatherGraph.PrecipitationPercentage,
        WeatherGraph.Humidity,
        WeatherGraph.Pressure
    )

    /**
     * locations returns this seven-entry list.
     */
    private val allGraphs: List<WeatherGraph> = listOf(
        WeatherGraph.Temperature,
        WeatherGraph.Wind,
        WeatherGraph.PrecipitationQuantity,
        WeatherGraph.PrecipitationPercentage,
        WeatherGraph.Humidity,
        WeatherGraph.Pressure,
        WeatherGraph.DewPoint
    )

    private val inexactAlarmAction = "com.zalrotra.senseflipclockweather.ACTION_INEXACT_FIRED"
    private val updateAction = "com.zalrotra.senseflipclockweather.update"
    private val preferencesActivity = PreferencesActivity::class.java
    private val widgetsPreviewActivity = WidgetsPreviewActivity::class.java
    private val adFreeKey = "ad_free"
    private val sub1MonthPremium = "sub_01m_premium"
    private val sub3MonthPremium = "sub_03m_premium"
    private val sub12MonthPremium = "sub_12m_premium"
    private val ncPremium = "nc_premium"
    private val sub1MonthRemoveAds = "sub_01m_remove_ads"
    private val sub12MonthRemoveAds = "sub_12m_remove_ads"
    private val defaultLimit = 20
    private val iabUtils: IABUtils = iabUtils
    private val rcHelper: RcHelper = rcHelper
    private val gaHelper: GaHelper = gaHelper
    private val prefs: Prefs = prefs
    /**
     * Stays false until setNotificationsEnabled(true) is called; isPremium returns it unchanged.
     */
    private var ready = false

    override fun initAds() {
    }

    override fun restoreState() {
    }

    override fun saveState() {
    }

    override fun loadPreferences() {
    }

    override fun clearCache() {
    }

    override fun scheduleUpdates() {
    }

    override fun startSync() {
    }

    override fun stopSync() {
    }

    override fun prepareUi() {
    }

    override fun releaseResources() {
    }

    /**
     * The getter returns the cardIds list itself on every read.
     */
    override val widgetList: List<String>
        get() = cardIds

    /** The radar shows no extra button in this app. */
    override fun isRadarFabEnabled() = false

    /** Backgrounds come from the weather theme. */
    override fun backgroundType() = 0

    /** This app hides no premium item: locked ones stay listed and ask for premium when picked. */
    override fun <T> filterCards(items: ArrayList<T>): ArrayList<T> = items

    /**
     * This is the only card factory that calls startTimer before returning, so the caller receives
     * a card on which that call has already been made. The other factories return the constructed
     * card untouched, except for the air quality card.
     */
    override fun createCurrentConditionsCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardCurrentConditions {
        // The card gets the dependencies passed into this call, not this object's fields;
        // appConfig is normally this same configuration.
        val card = CardCurrentConditions(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
        card.startTimer()
        return card
    }

    /**
     * Like most factories below, this one only constructs the card from the seven arguments, in
     * the same order, and returns it. Adding a parameter to the card constructors means updating
     * every factory.
     */
    override fun createHourlyForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardHourlyForecast {
        return CardHourlyForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createDailyForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardDailyForecast {
        return CardDailyForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createWindForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardWindForecast {
        return CardWindForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createMinuteForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardMinuteForecast {
        return CardMinuteForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createUvForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardUvForecast {
        return CardUvForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createMarineForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardMarineForecast {
        return CardMarineForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createSunCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardSun {
        return CardSun(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createMoonCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardMoon {
        return CardMoon(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createIndicesCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardIndices {
        return CardIndices(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createPollenForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardPollenForecast {
        return CardPollenForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createRadarCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardRadar {
        return CardRadar(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createWeatherAlertCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardWeatherAlert {
        return CardWeatherAlert(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    /**
     * The only factory that sets a property on the card after constructing it.
     */
    override fun createAirQualityCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardAirQuality {
        val card = CardAirQuality(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
        // The pattern comes from the prefs argument, so it follows the user's current date setting
        // each time a card is built. The one-argument SimpleDateFormat uses the default locale.
        // Each card gets its own instance, because SimpleDateFormat is not thread-safe and should
        // not be shared.
        card.sdf = SimpleDateFormat(ApplicationUtilities.getDailyForecastDateFormat(prefs))
        return card
    }

    override fun createPhotographyCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardPhotography {
        return CardPhotography(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createComfortForecastCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardComfortForecast {
        return CardComfortForecast(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createAppInfoCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardAppInfo {
        return CardAppInfo(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createPrecipitationCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardPrecipitation {
        return CardPrecipitation(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createCloudCoverCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardCloudCover {
        return CardCloudCover(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    override fun createHurricaneTrackerCard(
        data: RenderData,
        view: View?,
        prefs: Prefs,
        rcHelper: RcHelper,
        gaHelper: GaHelper,
        iabUtils: IABUtils,
        appConfig: AppConfig
    ): CardHurricaneTracker {
        return CardHurricaneTracker(
            data,
            view,
            prefs,
            rcHelper,
            gaHelper,
            iabUtils,
            appConfig
        )
    }

    /**
     * Returns the same eight-entry activityTypes list on every call.
     */
    override fun getCards(): ArrayList<ActivityType> {
        return activityTypes
    }

    /** Premium features are unlocked by a premium purchase. */
    override fun isWidgetEnabled(): Boolean {
        return iabUtils.isPremium()
    }

    override fun isLocationEnabled(): Boolean {
        // True only when both flags are false. A user who is ad-free or subscribed, or both, gets
        // false.
        return !iabUtils.isAdFree && !iabUtils.isSubscribed
    }

    /**
     * Any id that is not in disabledCardIds counts as enabled, including unknown or empty ids. The
     * test is exact string equality.
     */
    override fun isCardEnabled(id: String): Boolean {
        // a card is enabled unless it is in the disabled list
        return disabledCardIds.none { it == id }
    }

    /** The app's own skins are those that R.array.weatherBackgroundArray lists, numbered from 0. */
    override val refreshInterval: Int
        get() = prefs.context.resources.getStringArray(R.array.weatherBackgroundArray).size

    override val locations: List<WeatherGraph?>
        get() = allGraphs

    override val hiddenCards: List<WeatherGraph?>
        get() = graphs

    override fun registerReceivers() {
    }

    override fun refreshData() {
    }

    override fun refreshMenu() {
    }

    /**
     * The static flag is set before the launch and stays set even when resultLauncher is null and
     * nothing is launched.
     */
    override fun handleIntent(intent: Intent) {
        Timber.d("[wfa] [aoa] [wres] setting activityLaunch to true")
        WeatherForecastActivity.activityLaunched = true
        WeatherForecastActivity.resultLauncher?.launch(intent)
    }

    override fun trackScreenView() {
    }

    /**
     * Each call queries AppWidgetManager, so the answer changes as soon as the user adds or
     * removes a widget.
     */
    override fun canShowAds(context: Context): Boolean {
        // true only if no widget of any size is placed
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The && chain stops at the first provider class that has any placed instance, so later
        // classes are not queried. Seven provider classes are checked in all.
        return appWidgetManager.getAppWidgetIds(ComponentName(context, Widget_4x1::class.java)).isEmpty() &&
            appWidgetManager.getAppWidgetIds(ComponentName(context, Widget::class.java)).isEmpty() &&
            appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    Widget_4x2_FullHeight::class.java
                )
            ).isEmpty() &&
            appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    Widget_4x2_center::class.java
                )
            ).isEmpty() &&
            appWidgetManager.getAppWidgetIds(ComponentName(context, Widget_4x3::class.java)).isEmpty() &&
            appWidgetManager.getAppWidgetIds(ComponentName(context, Widget_5x2::class.java)).isEmpty() &&
            appWidgetManager.getAppWidgetIds(ComponentName(context, Widget_5x3::class.java)).isEmpty()
    }

    override fun setNotificationsEnabled(enable: Boolean) {
        // This is the only writer of ready, and isPremium reads it.
        ready = enable
    }

    override fun showRatingPrompt() {
    }

    override fun setDarkMode(darkModeEnabled: Boolean) {
        WeatherForecastActivity.setRefreshEnabled(darkModeEnabled)
    }

    override val deviceId: String
        get() = sub1MonthRemoveAds
    override fun isDebugBuild(): Boolean {
        return iabUtils.isAdFree
    }
    override fun hasRemovedAds(): Boolean {
        return iabUtils.isAdFree
    }
    override val buildFlavor: String
        get() = sub12MonthPremium

    override fun showPremiumBanner() {
    }
    override val versionCode: Int
        get() = defaultLimit
    override val timeZoneId: String
        get() = adFreeKey
    override fun setThemeIndex(index: Int) {
        badgeRemaining = index
    }

    override val countryCode: String
        get() = updateAction

    override val packageName: String
        get() = inexactAlarmAction

    override val language: String
        get() = sub3MonthPremium

    override val appVersion: String
        get() = ncPremium

    override fun getSettingsClass(): Class<*> {
        return preferencesActivity
    }

    override val mainActivityClass: Class<*>
        get() = widgetsPreviewActivity

    override val unitsLabel: String
        get() = sub12MonthRemoveAds

    override val localeTag: String
        get() = sub1MonthPremium

    override fun showToast(context: Context, message: String) {
    }

    override fun isPremium(): Boolean {
        return ready
    }

    override fun getFontSize(): Int {
        return badgeRemaining
    }


    /**
     * Passes the platform's standard widget update action string to
     * WidgetUtils.broadcastToAllWidgets, with null as the third argument.
     */
    override fun applyLocale(context: Context) {
        WidgetUtils.broadcastToAllWidgets(
            context,
            "android.appwidget.action.APPWIDGET_UPDATE", null
        )
    }

    /**
     * Maps i piecewise to an int. -1000 has its own fixed value, anything below -50 gets another
     * fixed value, and -50..-1 counts upward from 2131232354 (i = -10 gives 2131232364). 0..120
     * adds i to 2131232233 (i = 0 gives 2131232233, i = 120 gives 2131232353), and anything above
     * 120 gives 2131232354.
     */
    override fun getColorForIndex(i: Int): Int {
        val bg: Int
        if (i == -1000) {
            bg = 2131232406
        } else if (i < 0) {
            bg = if (i < -50) 2131232405 else 2131232354 - i
        } else if (i > 120) {
            bg = 2131232354
        } else {
            bg = i + 2131232233
        }
        return bg
    }

    override fun configureSlidingMenu(
        context: Context,
        navigationView: NavigationView,
        showTitle: Boolean,
        drawerHandler: AppConfig.MainActivityCallback?
    ) {
        // get the navigation drawer header view
        val headerLayout = navigationView.getHeaderView(0)

        // show app title in header
        val tvTitle =
            headerLayout.findViewById<View>(R.id.tv_title) as TextView
        // The title is read from the app_name string resource on every call.
        tvTitle.text = context.resources.getString(R.string.app_name)

        // show app version in header
        val tvVersion = headerLayout.findViewById<View>(R.id.tv_version) as TextView
        tvVersion.text = "7.10.1"

        // header close button
        val btnCancel =
            headerLayout.findViewById<ImageView>(R.id.btn_close)
        // Some header layouts may lack the close button, so it is null-checked. If drawerHandler
        // is null, a tap does nothing.
        if (null != btnCancel) {
            btnCancel.setOnClickListener { drawerHandler?.closeDrawer() }
        }

        // add statusbar height top margin
        if (!showTitle) {
            // Without a title bar the header would sit under the status bar, so its top margin is
            // set to the status bar height. The cast requires the header's layout params to be
            // LinearLayout.LayoutParams; any other type throws ClassCastException.
            val statusBarHeight = AppUtils.getStatusBarHeight(context)
            val params = headerLayout.layoutParams as LinearLayout.LayoutParams
            params.topMargin = statusBarHeight
            headerLayout.layoutParams = params
        }

        // get remove ads button view
        val btnRemoveAds = headerLayout.findViewById<View>(R.id.menu_remove_ads)
        // btnRemoveAds is not null-checked, so the header layout must contain menu_remove_ads.
        // Ad-free users never see it. Otherwise a tap passes this configuration to drawerHandler.
        if (!iabUtils.isAdFree) {
            btnRemoveAds.setOnClickListener { drawerHandler?.onRemoveAdsClick(this) }
        } else {
            btnRemoveAds.visibility = View.GONE
        }
        // The color is read once and used to tint every drawer item icon below.
        val iconColor = GraphicsUtils.getColor(2131101129, context)

        // Clearing the NavigationView's own icon tint makes the per-icon setTint calls below
        // decide the color.
        navigationView.itemIconTintList = null
        // Clearing first means calling this method again rebuilds the drawer instead of adding
        // duplicate items.
        navigationView.menu.clear()

        // subgroup shifts every later group id by one when the pin item is added, and order sets
        // the position of each item. With pinning, the pin item is group 1 at order 1 and the next
        // item is group 2 at order 2. Without pinning, that next item becomes group 1 at order 1.
        var subgroup = 0
        var order = 1
        try {
            // Pinning a widget needs API 26 and a launcher that supports it. Any exception is
            // caught and printed, leaving subgroup at 0, so the rest of the drawer is still built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    navigationView.menu.add(
                        1,
                        32,
                        order++,
                        context.resources.getString(2131953401)
                    )
                    // findItem right after add returns the item just added, so the unguarded call
                    // here is not reached with null.
                    navigationView.menu.findItem(32)
                        .setIcon(2131231794)
                    navigationView.menu.findItem(32)?.icon
                        ?.setTint(iconColor)
                    subgroup = 1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Items 3, 2 and 4 share one group. Items 6, 12 and 7 each get their own group, 77 and 31
        // share the next one, and 11 gets the last.
        navigationView.menu.add(
            subgroup + 1,
            3,
            order++,
            context.resources.getString(2131952516)
        )
        navigationView.menu.findItem(3)
            .setIcon(2131231655)
        navigationView.menu.findItem(3)?.icon?.setTint(iconColor)

        navigationView.menu.add(
            subgroup + 1,
            2,
            order++,
            context.resources.getString(2131952513)
        )
        navigationView.menu.findItem(2)
            .setIcon(2131231602)
        navigationView.menu.findItem(2)?.icon?.setTint(iconColor)

        navigationView.menu.add(
            subgroup + 1,
            4,
            order++,
            context.resources.getString(2131952517)
        )
        navigationView.menu.findItem(4)
            .setIcon(2131231719)
        navigationView.menu.findItem(4)?.icon?.setTint(iconColor)

        navigationView.menu.add(
            subgroup + 2,
            6,
            order++,
            context.resources.getString(2131953351) + ""
        )
        navigationView.menu.findItem(6)
            .setIcon(2131231704)
        navigationView.menu.findItem(6)?.icon?.setTint(iconColor)

        navigationView.menu.add(
            subgroup + 3,
            12,
            order++,
            context.resources.getString(2131952972)
        )
        navigationView.menu.findItem(12)
            .setIcon(2131231787)
        navigationView.menu.findItem(12)?.icon?.setTint(
            iconColor
        )

        navigationView.menu.add(
            subgroup + 4,
            7,
            order++,
            context.resources.getString(2131952519)
        )
        navigationView.menu.findItem(7)
            .setIcon(2131231744)
        navigationView.menu.findItem(7)?.icon?.setTint(iconColor)

        // shares its order with the next item
        navigationView.menu.add(
            subgroup + 5,
            77,
            order,
            context.resources.getString(2131952930)
        )
        navigationView.menu.findItem(77)
            .setIcon(2131231755)
        navigationView.menu.findItem(77)?.icon?.setTint(iconColor)

        navigationView.menu.add(
            subgroup + 5,
            31,
            order++,
            context.resources.getString(2131951668)
        )
        navigationView.menu.findItem(31)
            .setIcon(2131231703)
        navigationView.menu.findItem(31)?.icon?.setTint(iconColor)

        // The final item uses order without incrementing it, so it shares its value with 31's
        // group: 8 without pinning, 9 with it. Being added last, it still shows last.
        navigationView.menu.add(
            subgroup + 6,
            11,
            order,
            context.resources.getString(2131951656)
        )
        navigationView.menu.findItem(11)
            .setIcon(2131231592)
        navigationView.menu.findItem(11)?.icon?.setTint(iconColor)
    }

    override fun setupToolbar(context: Context, toolbar: Toolbar?, menu: Menu) {
        // Local copies of the fields, so that the code below reads the same dependency objects
        // throughout.
        val rcHelper: RcHelper = this.rcHelper
        val prefs = this.prefs
        // update all menu items
        menu.clear()
        val iconColor = GraphicsUtils.getColor(2131101129, context)

        var backgroundBadge = false
        var iconsBadge = false

        /*
         * check if new backgrounds and icons have been found
         */

        // backgrounds
        try {
            // The badge shows only when the loaded count is higher than the stored one. For
            // example, with 10 stored and 12 loaded, the badge is set and 12 is stored; the next
            // call compares 12 with 12 and shows no badge. A smaller count never lowers the stored
            // value. On JsonSyntaxException nothing is badged or stored for this call. Here prefs
            // takes the value before the key.
            val backgrounds = WeatherBackgroundsData.load(context, rcHelper)
            if (backgrounds != null) {
                val count = backgrounds.size
                if (count > prefs.getInt(0, "prev_backgrounds_count")) {
                    backgroundBadge = true
                    prefs.putInt(count, "prev_backgrounds_count")
                }
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        // icons
        try {
            // Same rule as the backgrounds above, tracked under its own key so the two counts grow
            // independently.
            val icons = WeatherIconsData.load(context, rcHelper)
            if (icons != null) {
                val count = icons.size
                if (count > prefs.getInt(0, "prev_weather_icons_count")) {
                    iconsBadge = true
                    prefs.putInt(count, "prev_weather_icons_count")
                }
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }


        // new content found, show the settings badge
        if (backgroundBadge || iconsBadge) {
            // The value saved is badgeRemaining as it was before this step, and the field becomes
            // 1 just after.
            prefs.putInt(
                badgeRemaining,
                "display_settings_badge_remaining"
            )
            badgeRemaining = 1
        }
        // The value can be positive from this call or from an earlier setThemeIndex. toolbar may
        // be null, and then only the menu is rebuilt.
        if (badgeRemaining > 0) {
            if (toolbar != null) {
                toolbar.overflowIcon = ContextCompat.getDrawable(
                    context,
                    2131231664
                )
            }
        }

        // Keeps the menu just filled, so the menu property refers to it until the next call.
        this.menu = menu

        // temperature unit
        menu.add(
            0, 17, 0,
            TemperatureUtils.getUnitTitle(
                context,
                ApplicationUtilities.isCelsius(
                    prefs
                )
            )
        )
        // The title shows the current unit, based on whether prefs selects Celsius.
        menu.findItem(17)
            ?.setIcon(2131231485)
        // change icon color
        menu.findItem(17)?.icon?.setTint(iconColor)

        // Items 16 and 20 are added without icons; the branches below pick a plain or badged icon
        // for each.
        menu.add(
            0, 16, 0,
            context.resources.getString(2131953332)
        )
        menu.add(
            0, 20, 0,
            context.resources.getString(2131953400)
        )
        // Whenever backgroundBadge is true, badgeRemaining was set to 1 above, so in practice this
        // test depends only on backgroundBadge. The badged drawable is loaded with a null theme
        // and tinted through the tinted extension.
        if (backgroundBadge && badgeRemaining > 0) {
            val item1 = menu.findItem(16)
            if (item1 != null) {
                item1.icon = context.resources.getDrawable(
                    2131231482,
                    null
                ).tinted(iconColor)
            }
        } else {
            menu.findItem(16)?.setIcon(2131231484)
            // change icon color
            menu.findItem(16)?.icon?.setTint(iconColor)
        }

        // The same choice as for item 16, driven by the icons count instead.
        if (iconsBadge && badgeRemaining > 0) {
            val item1 = menu.findItem(20)
            if (item1 != null) {
                item1.icon = context.resources.getDrawable(
                    2131231793,
                    null
                ).tinted(iconColor)
            }
        } else {
            menu.findItem(20)?.setIcon(2131231792)
            // change icon color
            menu.findItem(20)?.icon?.setTint(iconColor)
        }

        menu.add(
            0, 21, 0,
            context.resources.getString(2131952400)
        )
        menu.findItem(21)
            ?.setIcon(2131231488)
        // change icon color
        menu.findItem(21)?.icon?.setTint(iconColor)

        // Shown only to users without ad-free. It uses group 4 and order 8 while the other items
        // use order 0, so it sorts after them, and SHOW_AS_ACTION_IF_ROOM lets it sit on the
        // toolbar when there is space. Its icon is not tinted.
        if (!iabUtils.isAdFree) {
            menu.add(
                4,
                83,
                8,
                context.resources.getString(2131952917)
            )
            menu.findItem(83)
                ?.setIcon(2131231699)
            menu.findItem(83)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        menu.add(0, 5, 0, context.resources.getString(2131952520))
        menu.findItem(5)?.setIcon(2131231752)
        // change icon color
        menu.findItem(5)?.icon?.setTint(iconColor)


        // The theme is loaded with this configuration. Only themes that isHighIndex accepts get
        // the extra checkable item.
        val theme = WeatherThemeUtilities.loadTheme(context, this, prefs)
        val isHighIndex =
            WeatherThemeUtilities.isHighIndex(theme.themeId)

        if (isHighIndex) {
            menu.add(
                0, 81, 0,
                context.resources.getString(2131953362)
            )

            menu.findItem(81)?.setIcon(2131231489)
            // change icon color
            menu.findItem(81)?.icon?.setTint(iconColor)

            menu.findItem(81)?.isCheckable = true
            // The check mark reflects the animation_sounds preference and defaults to unchecked.
            menu.findItem(81)?.isChecked =
                prefs.getBoolean("animation_sounds", false)
        }

        // Written as true on every call, whatever the outcome of the steps above.
        prefs.putBoolean("weather_toolbar", true)

        // This menu item reuses id 7, which the drawer also uses, but the two ids live in
        // different menus and do not clash.
        menu.add(
            0, 7, 0,
            context.resources.getString(2131952519)
        )
        menu.findItem(7)?.setIcon(2131231745)
        // change icon color
        menu.findItem(7)?.icon?.setTint(iconColor)
    }

    /**
     * Returns a new list and leaves the caller's list unchanged. Four built-in themes (ids 4, 1,
     * 2, 3) come first, then every caller item in its original order, then three more themes (ids
     * 5, 6, 7). For example, a two-item input yields nine entries, with the caller's items at
     * positions 4 and 5. The result is never null, despite the nullable return type.
     */
    override fun createSpinnerItems(list: ArrayList<Any>): ArrayList<Any>? {
        val items = ArrayList<Any>()
        items.add(
            AppConfigUtils.createThemeItem(
                "Vero",
                "04",
                4
            )
        )
        items.add(
            AppConfigUtils.createThemeItem(
                "Realistic",
                "01",
                1
            )
        )
        items.add(
            AppConfigUtils.createThemeItem(
                "Graphic",
                "02",
                2
            )
        )
        items.add(
            AppConfigUtils.createThemeItem(
                "Plain light (by PixelFox)",
                "03",
                3
            )
        )
        items.addAll(list)
        items.add(
            AppConfigUtils.createThemeItem(
                "Playdough",
                "05",
                5
            )
        )
        items.add(
            AppConfigUtils.createThemeItem(
                "Minimal white",
                "06",
                6
            )
        )
        items.add(
            AppConfigUtils.createThemeItem(
                "Vivo",
                "07",
                7
            )
        )
        return items
    }


}
