/*
 * Tells Hilt how to build the app's services and use cases in the singleton component. Prefs,
 * MyManualLocationsXml, WebService and AppConfig are marked @Singleton, so one instance of each is
 * shared across the graph. Every other provider builds a new instance at each injection. Most
 * network use cases here take the shared WebService, and several also read Prefs or RcHelper.
 */
package com.zalrotra.di

import com.zalrotra.AppConfig
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.LoadWidgetSkinUseCase
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.SaveWidgetSkinUseCase
import com.zalrotra.alerts.domain.GetWeatherAlertsUseCase
import com.zalrotra.indices.domain.CheckForIndicesNotificationUseCase
import com.zalrotra.indices.domain.LoadIndicesNotificationDataUseCase
import com.zalrotra.weatherinterface.minuteforecast.LoadMinuteForecastUseCase
import com.zalrotra.hurricanes.domain.GetHurricanesUseCase
import com.zalrotra.airquality.domain.LoadAirQualityForecastUseCase
import com.zalrotra.weather.parsers.foreca.GetForecaRequestTokenUseCase
import com.zalrotra.weatherinterface.radar.foreca.DownloadCapabilitiesUseCase
import com.zalrotra.weatherinterface.radar.foreca.ForecaDownloadTilesUseCase
import com.zalrotra.weatherinterface.radar.owm.GetOwmCapabilitiesUseCase
import com.zalrotra.weatherinterface.radar.owm.OwmDownloadTilesUseCase
import android.content.Context
import com.zalrotra.common.location.MyManualLocationsXml
import com.zalrotra.common.location.geocoding.reverse.GetLocationAddressUseCase
import com.zalrotra.common.network.WebService
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.config.RcHelper
import com.zalrotra.current.LoadCurrentForecastUseCase
import com.zalrotra.daily.LoadDailyForecastUseCase
import com.zalrotra.hourly.LoadHourlyForecastUseCase
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.Prefs
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** What the app injects and that has no @Inject constructor. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Rebinds the qualified application context as plain Context, so the providers below ask for
     * Context without a qualifier. The singletons built here therefore hold the application
     * context, not an activity.
     */
    @Provides
    fun provideContext(@ApplicationContext context: Context): Context = context

    /**
     * One Prefs for the whole graph, shared by WebService, the loaders, the widget-skin use cases
     * and AppConfig.
     */
    @Provides
    @Singleton
    fun providePrefs(context: Context) = Prefs(context)

    /**
     * The three forecast loaders take the same four dependencies. None is scoped, so each
     * injection point gets its own loader while sharing the singleton Prefs.
     */
    @Provides
    fun provideLoadCurrentForecastUseCase(context: Context, appSettings: AppSettings, rcHelper: RcHelper, prefs: Prefs) =
        LoadCurrentForecastUseCase(context, appSettings, rcHelper, prefs)

    @Provides
    fun provideLoadDailyForecastUseCase(context: Context, appSettings: AppSettings, rcHelper: RcHelper, prefs: Prefs) =
        LoadDailyForecastUseCase(context, appSettings, rcHelper, prefs)

    @Provides
    fun provideLoadHourlyForecastUseCase(context: Context, appSettings: AppSettings, rcHelper: RcHelper, prefs: Prefs) =
        LoadHourlyForecastUseCase(context, appSettings, rcHelper, prefs)

    /**
     * A single manual-locations store, so every consumer, including UpdateWeatherDataUseCase, sees
     * the same instance.
     */
    @Provides
    @Singleton
    fun provideMyManualLocationsXml(context: Context) = MyManualLocationsXml(context)

    /**
     * A single WebService built on the shared Prefs; every network use case below receives this
     * one instance.
     */
    @Provides
    @Singleton
    fun provideWebService(context: Context, prefs: Prefs) = WebService(context, prefs)

    /**
     * Combines the shared WebService and manual-locations store with Prefs and RcHelper; a new use
     * case is made per injection.
     */
    @Provides
    fun provideUpdateWeatherDataUseCase(
        context: Context, prefs: Prefs, rcHelper: RcHelper, webService: WebService, xml: MyManualLocationsXml
    ) = UpdateWeatherDataUseCase(context, prefs, rcHelper, webService, xml)

    @Provides
    fun provideGetLocationAddressUseCase(webService: WebService) = GetLocationAddressUseCase(webService)

    @Provides
    fun provideGetForecaRequestTokenUseCase(webService: WebService, rcHelper: RcHelper) = GetForecaRequestTokenUseCase(webService, rcHelper)

    @Provides
    fun provideDownloadCapabilitiesUseCase(webService: WebService) = DownloadCapabilitiesUseCase(webService)

    @Provides
    fun provideForecaDownloadTilesUseCase(webService: WebService, prefs: Prefs) = ForecaDownloadTilesUseCase(webService, prefs)

    @Provides
    fun provideGetHurricanesUseCase(webService: WebService) = GetHurricanesUseCase(webService)

    @Provides
    fun provideLoadAirQualityForecastUseCase(webService: WebService) = LoadAirQualityForecastUseCase(webService)

    /**
     * Takes no dependencies; each injection gets a fresh instance.
     */
    @Provides
    fun provideGetOwmCapabilitiesUseCase() = GetOwmCapabilitiesUseCase()

    /**
     * The OpenWeatherMap tile download takes the shared WebService and RcHelper, while the Foreca
     * tile download above takes Prefs instead.
     */
    @Provides
    fun provideOwmDownloadTilesUseCase(webService: WebService, rcHelper: RcHelper) = OwmDownloadTilesUseCase(webService, rcHelper)

    @Provides
    fun provideLoadMinuteForecastUseCase(context: Context, prefs: Prefs, rcHelper: RcHelper, webService: WebService) =
        LoadMinuteForecastUseCase(context, prefs, rcHelper, webService)

    @Provides
    fun provideGetWeatherAlertsUseCase(webService: WebService) = GetWeatherAlertsUseCase(webService)

    /**
     * The two indices-notification use cases differ in input: one reads Prefs, the other only the
     * application context.
     */
    @Provides
    fun provideLoadIndicesNotificationDataUseCase(prefs: Prefs) = LoadIndicesNotificationDataUseCase(prefs)

    @Provides
    fun provideCheckForIndicesNotificationUseCase(context: Context) = CheckForIndicesNotificationUseCase(context)

    /**
     * AppConfig is bound to AppConfigImpl as one shared instance built from the ad, billing,
     * remote-config, analytics and Prefs helpers; the widget-skin use cases below depend on it.
     */
    @Provides
    @Singleton
    fun provideAppConfig(adHelper: AdHelper, iabUtils: IABUtils, rcHelper: RcHelper, gaHelper: GaHelper, prefs: Prefs): AppConfig =
        AppConfigImpl(adHelper, iabUtils, rcHelper, gaHelper, prefs)

    /**
     * The widget-skin load and save use cases take the same three dependencies, so both read the
     * same AppConfig and Prefs.
     */
    @Provides
    fun provideLoadWidgetSkinUseCase(context: Context, appConfig: AppConfig, prefs: Prefs) = LoadWidgetSkinUseCase(context, appConfig, prefs)

    @Provides
    fun provideSaveWidgetSkinUseCase(context: Context, appConfig: AppConfig, prefs: Prefs) = SaveWidgetSkinUseCase(context, appConfig, prefs)
}
