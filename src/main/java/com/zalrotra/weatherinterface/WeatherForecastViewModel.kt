package com.zalrotra.weatherinterface

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrotra.AppConfig
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.common.location.Locations
import com.zalrotra.iab.IABUtils
import com.zalrotra.common.weather.UpdateWeatherDataUseCase
import com.zalrotra.common.weather.UpdateWeatherDataUseCaseParams
import com.zalrotra.domain.base.Result
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.widget.WidgetUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The state of the main screen that outlives the activity: the location page and forecast page
 * shown, the graph mode, the ad counters, and the weather updates it asks for.
 */
@HiltViewModel
class WeatherForecastViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val updateWeatherDataUseCase: UpdateWeatherDataUseCase,
    private val billingClientManager: BillingClientManagerImpl,
    private val iabUtils: IABUtils,
    private val appConfig: AppConfig
) : ViewModel() {

    /** The pager position: the index of the location shown. */
    var myLocationIndex = 0

    /** The forecast page (1 current, 2 daily, 3 hourly, 4 wind, 5/6 graphs, 7 moon). */
    var selectedPage = 1

    val graphsModeHourly = 0
    val graphsModeDaily = 1
    var graphsMode = graphsModeHourly

    var pageChangeCount = 0
    var actionInterstitialCount = 0
    var lastAdDismissTime = 0L

    /** When the screen last left for one of its inner screens. */
    var resumeTime = 0L
        private set

    private val launch = MutableLiveData<Intent>()
    private val update = MutableLiveData<Result<Locations?>>()
    private val ad = MutableLiveData<Boolean>()
    private val ui = MutableLiveData<Int>()

    /** A screen to open. */
    val launchEvent: LiveData<Intent> get() = launch

    /** The outcome of each weather update. */
    val updateEvent: LiveData<Result<Locations?>> get() = update

    /** Whether an interstitial is ready. */
    val adEvent: LiveData<Boolean> get() = ad

    /** A message (string resource) to show when a background request ends. */
    val uiEvent: LiveData<Int> get() = ui

    /** Downloads the weather of location [locationIndex] (-1: every location), then redraws the widgets if asked. */
    fun requestWeatherUpdate(locationIndex: Int, isFromMenu: Boolean, refreshWidgets: Boolean) {
        viewModelScope.launch {
            update.value = updateWeatherDataUseCase(UpdateWeatherDataUseCaseParams(locationIndex, isFromMenu))
            if (refreshWidgets) WidgetUtils.broadcastToAllWidgets(context, AppWidgetManager.ACTION_APPWIDGET_UPDATE, null)
        }
    }

    /** Asks the ad layer for an interstitial; the stand-in never has one. */
    fun loadInterstitial(activity: Activity) {
        ad.value = false
    }

    fun showInterstitialAdWithTimeout() {
        actionInterstitialCount++
    }

    fun setResumeTime(activity: Activity) {
        resumeTime = System.currentTimeMillis()
    }

    /** Asks the store for earlier purchases, as the start does; a premium subscription among them makes the app premium. */
    fun restorePurchases() {
        viewModelScope.launch {
            val purchases = runCatching {
                billingClientManager.prepare()
                billingClientManager.queryPurchases()
            }.getOrDefault(emptyList())
            if (hasPremium(purchases, appConfig)) {
                iabUtils.isPremium = true
                ui.value = R.string.msg_purchases_restored
            } else {
                ui.value = R.string.msg_no_purchases
            }
        }
    }
}
