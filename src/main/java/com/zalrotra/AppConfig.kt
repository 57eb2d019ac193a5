/*
 * Declares what each app build must supply so that shared code can read app identity, user
 * settings and feature switches, and can ask the app to set up ads, sync, menus, navigation and
 * locale without knowing its concrete classes. It is also the factory for the forecast cards: each
 * of the twenty create methods takes the same seven inputs, namely the render data, an optional
 * view, four shared helpers and an AppConfig, and returns one card type. Three of the factories
 * return a nullable card, so callers must handle a card that is not built. The nested callback
 * interface is passed to configureSlidingMenu and carries ready, stop, remove-ads and close-drawer
 * events.
 */
package com.zalrotra

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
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
import com.zalrotra.iab.IABUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.RenderData
import com.google.android.material.navigation.NavigationView

/**
 * No member has a default body, so an implementation must supply every property and method,
 * including all the card factories.
 */
interface AppConfig {

    val appVersion: String
    val language: String
    val countryCode: String
    val versionCode: Int
    val timeZoneId: String
    fun isDebugBuild(): Boolean
    val packageName: String
    val buildFlavor: String
    val deviceId: String
    fun isPremium(): Boolean
    /**
     * The options menu of the main screen, once it is built.
     */
    var menu: Menu?
    val maxDisplayed: Int
    /**
     * The ids are strings, the same type that isCardEnabled takes.
     */
    val disabledCardIds: List<String>

    fun showRatingPrompt()

    /**
     * configureSlidingMenu takes this callback as nullable, so an implementation of that method
     * must also work when no callback is given.
     */
    interface MainActivityCallback {
        fun onReady()
        fun onStopped()
        // Receives the AppConfig as an argument, so the handler can act on the config without
        // keeping its own reference to it.
        fun onRemoveAdsClick(appConfig: AppConfig)
        fun closeDrawer()
    }

    /**
     * Class<*> accepts any class object, so callers get no compile-time check of what kind of
     * class comes back; getSettingsClass works the same way.
     */
    val mainActivityClass: Class<*>

    /**
     * The interface sets no order among initAds, prepareUi and releaseResources; any order an
     * implementation relies on has to come from its callers.
     */
    fun initAds()
    fun prepareUi()
    fun releaseResources()

    val unitsLabel: String
    /**
     * A star-projected list: callers can read its elements only as Any? and cannot add to it
     * through this type.
     */
    val locations: List<*>
    /** The first weather theme id past the app's own skins: ids from it up name a theme package or an asset pack. */
    val refreshInterval: Int
    val widgetList: List<String>
    /** The default weather icon theme. */
    val themeColor: Int

    // ── Preferences / data ────────────────────────────────────────────────────

    fun loadPreferences()
    fun setDarkMode(isNightMode: Boolean)
    fun setThemeIndex(idx: Int)
    fun getFontSize(): Int
    fun getColorForIndex(idx: Int): Int
    /**
     * Takes a card id as a String, the same type as the entries in disabledCardIds.
     */
    fun isCardEnabled(id: String): Boolean


    // ── Alarms / syncing ──────────────────────────────────────────────────────

    fun scheduleUpdates()
    /**
     * startSync and stopSync take no arguments, so the implementation itself holds whatever state
     * a running sync needs.
     */
    fun startSync()
    fun stopSync()

    // ── Ads / messaging ───────────────────────────────────────────────────────

    fun canShowAds(context: Context): Boolean
    fun isLocationEnabled(): Boolean
    fun hasRemovedAds(): Boolean
    fun showPremiumBanner()
    fun setNotificationsEnabled(enabled: Boolean)
    fun isWidgetEnabled(): Boolean
    /** Whether the radar screen shows its button that hides and shows the radar. */
    fun isRadarFabEnabled(): Boolean
    /** 0: backgrounds are drawn from the weather theme; above 0: from the app's condition images. */
    fun backgroundType(): Int

    // ── Navigation / menus / intents ──────────────────────────────────────────

    fun setupToolbar(context: Context, toolbar: Toolbar?, menu: Menu)
    /**
     * The callback may be null, so drawer events can go unreported. In setupToolbar above, the
     * toolbar may be null but the menu never is.
     */
    fun configureSlidingMenu(context: Context, navigationView: NavigationView, isTablet: Boolean, callback: MainActivityCallback?)

    fun registerReceivers()
    fun handleIntent(intent: Intent)
    fun restoreState()
    fun showToast(context: Context, message: String)
    fun saveState()
    fun refreshData()
    fun trackScreenView()
    fun refreshMenu()

    // ── Slot / card API ───────────────────────────────────────────────────────

    fun getCards(): ArrayList<*>
    /** The items of a list of themes or cards that this app shows. */
    fun <T> filterCards(items: ArrayList<T>): ArrayList<T>
    /**
     * Star-projected like locations, so elements are read only as Any?.
     */
    val hiddenCards: List<*>
    fun clearCache()
    /**
     * Takes and returns an untyped ArrayList<Any>. The result is nullable, so callers must handle
     * no list being returned.
     */
    fun createSpinnerItems(list: ArrayList<Any>): ArrayList<Any>?

    val localeTag: String
    fun applyLocale(base: Context)

    fun getSettingsClass(): Class<*>


    /**
     * Returns a non-null card, so an implementation must always build this card or throw.
     */
    fun createCurrentConditionsCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardCurrentConditions
    /**
     * Nullable: an implementation may return null instead of building this card, and callers must
     * check for it before use.
     */
    fun createAirQualityCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardAirQuality?
    fun createHourlyForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardHourlyForecast
    fun createDailyForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardDailyForecast
    /**
     * Nullable like the air quality factory, so the marine card may be missing.
     */
    fun createMarineForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardMarineForecast?
    fun createWeatherAlertCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardWeatherAlert
    fun createPrecipitationCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardPrecipitation
    fun createUvForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardUvForecast
    fun createHurricaneTrackerCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardHurricaneTracker
    fun createRadarCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardRadar
    fun createWindForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardWindForecast
    fun createIndicesCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardIndices
    fun createComfortForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardComfortForecast
    /**
     * Also nullable, so the photography card may be missing.
     */
    fun createPhotographyCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardPhotography?
    fun createSunCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardSun
    fun createMoonCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardMoon
    fun createCloudCoverCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardCloudCover
    fun createMinuteForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardMinuteForecast
    fun createPollenForecastCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardPollenForecast
    /**
     * Like every factory here, it receives appConfig as a parameter even though it is called on an
     * AppConfig, so the config the card uses need not be the receiver.
     */
    fun createAppInfoCard(renderData: RenderData, view: View?, prefs: Prefs, rcHelper: RcHelper, gaHelper: GaHelper, iabUtils: IABUtils, appConfig: AppConfig): CardAppInfo

}
