/*
 * Reacts to three kinds of events from the main forecast screen: results of activities it
 * launched, pull-to-refresh and taps in the navigation drawer. Each handler works inside
 * forecastActivity through with(), reading its prefs, view model, remote config and ad helpers and
 * calling its refresh, page and launch methods. For activity results, callbackType picks the
 * handling. A value of 1 treats the result as an ad-watch outcome that may open the minute
 * forecast. Any other value routes on the result_code extra in the returned data. There,
 * interstitials and refreshes are chosen from remote config flags and from saved state compared
 * with fresh prefs.
 */
package com.zalrotra.weatherinterface

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.customview.poolingcontainer.rmc.ALuwYLcNEMQ
import androidx.navigation.common.strings.wCrkkdncPWGh
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalrotra.ads.RemoveAdsPopupActivity
import com.zalrotra.common.location.Locations
import com.zalrotra.services.LiveWallpaperService
import com.zalrotra.temperature.TemperatureUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastActivity
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import com.google.android.material.navigation.NavigationView
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * One instance serves as result callback, refresh listener and drawer listener; callbackType
 * matters only to onActivityResult.
 */
class WeatherForecastCallbacks(
    private val forecastActivity: WeatherForecastActivity,
    private val callbackType: Int
) :
    ActivityResultCallback<ActivityResult>,
    SwipeRefreshLayout.OnRefreshListener,
    NavigationView.OnNavigationItemSelectedListener {

    override fun onActivityResult(result: ActivityResult) {
        when(callbackType) {
            1 -> {
                with(forecastActivity) {
                    val res = result as ActivityResult
                    // Only an OK result whose data carries user_action equal to watch_ad goes on.
                    // The minute forecast opens only when the remote config value
                    // enable_minute_forecast is 1; every other result is ignored.
                    if (res.resultCode == Activity.RESULT_OK) {
                        val data = res.data

                        if (data != null) {
                            if (data.hasExtra("user_action")) {
                                if (data.getStringExtra("user_action") == "watch_ad") {
                                    val minuteEnabled = rcHelper.remoteConfig.getLong("enable_minute_forecast")
                                    if (minuteEnabled != null && minuteEnabled == 1L) {
                                        val intent = Intent(this, MinuteForecastActivity::class.java)
                                        // The current condition for the selected location is
                                        // looked up only for its conditionId; when it is null the
                                        // intent carries just locationIndex.
                                        val condition = WeatherUtilities.getCurrentCondition(
                                            this, prefs, viewModel.myLocationIndex
                                        )
                                        intent.putExtra("locationIndex", viewModel.myLocationIndex)
                                        condition?.let { cnd ->
                                            intent.putExtra("conditionId", cnd.conditionId)
                                        }
                                        startActivityFlagged(intent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                with(forecastActivity) {
                    val res = result as ActivityResult
                    Timber.d("[wfa] activityResult")

                    // An app-open ad counts as pending only when the remote config int is 1, the
                    // ad manager allows one for this application and skipAppOpenAd is false. When
                    // it is pending, most branches below skip their interstitial. The details
                    // branch and the non-OK branch do not check it.
                    val displayAppOpenAd = rcHelper.getInt("display_app_open_ads_v2") == 1
                            && adHelper.adManager!!.canShowAppOpenAd(application) && !skipAppOpenAd

                    // Interstitials on return are on only when the remote flag for showing ads at
                    // the start of an action is false.
                    val displayInterstitials = !rcHelper.remoteConfig.getBoolean("ad_is_show_at_start_of_action")

                    // With interstitials on, a result other than RESULT_OK shows the setup
                    // interstitial and skips all data handling. With them off, even a cancelled
                    // result falls through to the result_code routing below.
                    if (displayInterstitials && res.resultCode != Activity.RESULT_OK) {
                        showInterstitialForAction("setup")
                    } else {
                        val data = res.data

                        if (data != null) {
                            // result_code is -1 when absent and is compared in turn with the
                            // activity's request codes and the literals 21, 16 and 20; a code
                            // matching none does nothing.
                            val returnCode = data.getIntExtra("result_code", -1)
                            if (returnCode == detailRequestCode) {
                                // we've returned from the details setactivity. display an interstitial
                                if (displayInterstitials) {
                                    showInterstitialForAction("details")
                                }
                            } else {
                                if (returnCode == radarRequestCode) {
                                    if (!displayAppOpenAd && displayInterstitials) {
                                        showInterstitialForAction("rad")
                                    }
                                } else if (returnCode == weatherRequestCode) {
                                    // lastLocationKey holds the key at the last refresh, so only a
                                    // changed location triggers a refresh. Storing the new key
                                    // afterwards stops a repeated return from refreshing again.
                                    if (lastLocationKey != getLocationKey()) {
                                        refreshWeather(
                                            WeakReference(this),
                                            showProgress = true,
                                            updateAllLocations = false,
                                            isFromMenu = false,
                                            refreshWidgets = false
                                        )
                                        lastLocationKey = getLocationKey()
                                    }
                                    if (!displayAppOpenAd && displayInterstitials) {
                                        showInterstitialForAction("mloc")
                                    }
                                } else if (returnCode == locationRequestCode) {

                                    // The pager is told its data changed before the page is set,
                                    // since the managed list may have gained or lost entries.
                                    pagerAdapter?.notifyDataSetChanged()

                                    // get the new location index
                                    try {
                                        // The returned index travels as the text of the data Uri.
                                        // A missing or non-numeric value fails parseInt and the
                                        // exception is swallowed, leaving myLocationIndex and the
                                        // page unchanged. An index at or past the location count
                                        // falls back to 0, e.g. "3" with 3 locations gives page 0.
                                        val idx = Integer.parseInt(java.lang.String.valueOf(data.data))
                                        viewModel.myLocationIndex = if (idx >= Locations.getInstance(
                                                applicationContext
                                            ).count()
                                        ) {
                                            0
                                        } else {
                                            idx
                                        }
                                        setCurrentPage(viewModel.myLocationIndex)
                                    } catch (e: Exception) {
                                    }

                                    if (!displayAppOpenAd && displayInterstitials) {
                                        showInterstitialForAction("mgloc")
                                    }

                                } else if (returnCode == 21) {
                                    if (!displayAppOpenAd && displayInterstitials) {
                                        showInterstitialForAction("wic")
                                    }
                                    // Everything is redrawn only when the stored
                                    // weather_card_setup string differs from weatherLayoutOrder.
                                    if (weatherLayoutOrder != prefs.getString("weather_card_setup", "")) {
                                        refreshAll(true)
                                    }
                                } else if (returnCode == 16) {
                                    appSettings.loadValues()
                                    appSettings.clearListeners()
                                    if (appSettings.isUiChanged()) {
                                        refreshLiveWallpaper()
                                    }
                                    if (!displayAppOpenAd && displayInterstitials) {
                                        showInterstitialForAction(wCrkkdncPWGh.nczyWErUiU)
                                    }
                                } else if (returnCode == 20) {
                                    appSettings.loadValues()
                                    appSettings.clearListeners()
                                    if (appSettings.isUiChanged()) {
                                        refreshLiveWallpaper()
                                    }
                                    if (!displayAppOpenAd && displayInterstitials) {
                                        showInterstitialForAction("wic")
                                    }
                                } else if (returnCode == settingsRequestCode) {
                                    // returning from Settings
                                    appSettings.loadValues()
                                    appSettings.clearListeners()
                                    // When isFullScreen equals the stored display_notification_bar
                                    // value, the screen finishes and relaunches itself with its
                                    // own intent retargeted to WeatherForecastActivity, and no
                                    // other settings checks run.
                                    if (isFullScreen == prefs.getBoolean(
                                            "display_notification_bar",
                                            true
                                        )
                                    ) {
                                        finish()
                                        val intent = intent
                                        intent.setClass(this, WeatherForecastActivity::class.java)
                                        viewModel.setResumeTime(this)
                                        startActivityFlagged(intent)
                                    } else if (locationCount != Locations.getInstance(applicationContext)
                                            .count()
                                    ) {
                                        // the number of locations has changed
                                        pagerAdapter?.notifyDataSetChanged()
                                        // A changed location count resets the selection to the
                                        // first page instead of keeping an index that may no
                                        // longer exist.
                                        viewModel.myLocationIndex = 0
                                        setCurrentPage(viewModel.myLocationIndex)
                                    } else {
                                        // check if icon set has changed
                                        try {
                                            // A weatherIconsTheme pref that differs from
                                            // iconsThemeId triggers a full redraw. A non-numeric
                                            // pref value is only printed, and the server and
                                            // location checks below still run.
                                            if (iconsThemeId != Integer.parseInt(
                                                    prefs.getString(
                                                        "weatherIconsTheme",
                                                        ALuwYLcNEMQ.QoZzZSNalqvuMHV
                                                    )
                                                )
                                            ) {
                                                refreshAll(true)
                                            }
                                        } catch (e: NumberFormatException) {
                                            e.printStackTrace()
                                        }
                                        Timber.d("[app_set] server changed is ${appSettings.settingsLoaded}")
                                        // Only one refresh path runs. When settingsLoaded is true
                                        // (logged as a server change), every location is refreshed
                                        // through the menu path. Otherwise a changed location key
                                        // refreshes without updating all locations. Otherwise only
                                        // the UI, units and interstitial are handled.
                                        if (appSettings.settingsLoaded) {
                                            // server has changed
                                            // force refresh all weather data,
                                            refreshWeather(
                                                WeakReference(this),
                                                showProgress = true,
                                                updateAllLocations = true,
                                                isFromMenu = true,
                                                refreshWidgets = false
                                            )
                                        } else if (lastLocationKey != getLocationKey()) {
                                            refreshWeather(
                                                WeakReference(this),
                                                showProgress = true,
                                                updateAllLocations = false,
                                                isFromMenu = false,
                                                refreshWidgets = false
                                            )
                                            lastLocationKey = getLocationKey()
                                        } else {
                                            if (appSettings.isUiChanged()) {
                                                refreshLiveWallpaper()
                                            }
                                            if (appConfig.menu != null) {
                                                // The first return just records whether Celsius is
                                                // in use. A later return that finds a different unit
                                                // retitles menu item 17 and refreshes everything.
                                                // Nothing here runs while appConfig.menu is null, so
                                                // metricUnits stays unset until a menu exists.
                                                if (metricUnits == null) {
                                                    metricUnits = ApplicationUtilities.isCelsius(prefs)
                                                } else if (metricUnits != ApplicationUtilities.isCelsius(prefs)) {
                                                    metricUnits = ApplicationUtilities.isCelsius(prefs)
                                                    appConfig.menu?.findItem(17)?.let {
                                                        it.title = TemperatureUtils.getUnitTitle(
                                                            this,
                                                            metricUnits!!
                                                        )
                                                    }
                                                    refreshAll(true)
                                                }
                                            }
                                            // Unlike the non-OK path, this setup interstitial is
                                            // skipped when an app-open ad is pending.
                                            if (!displayAppOpenAd && displayInterstitials) {
                                                showInterstitialForAction("setup")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh updates widgets without a progress dialog. All locations are updated only
     * when refreshPeriod parses to 0, so the default "120" leaves updateAllLocations false.
     */
    override fun onRefresh() {
        with(forecastActivity) {
            refreshWeather(
                WeakReference(this),
                showProgress = false,
                updateAllLocations = Integer.parseInt(prefs.getString("refreshPeriod", "120")) == 0,
                isFromMenu = false,
                refreshWidgets = true
            )
        }
    }

    /**
     * Item ids are compared with numeric literals. The method returns true for every id, matched
     * or not, and only some branches close the drawer first.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        with(forecastActivity) {
            when (item.itemId) {
                2 -> {
                    drawerLayout?.closeDrawers()
                    openManageLocations()
                }

                3 -> {
                    drawerLayout?.closeDrawers()
                    val newTaskIntent = Intent(
                        this@with,
                        MyLocationActivity::class.java
                    )
                    // result_code is set to weatherRequestCode, the value onActivityResult matches
                    // for the location-key check when it comes back in the returned data.
                    newTaskIntent.putExtra("result_code", weatherRequestCode)
                    viewModel.setResumeTime(this@with)
                    // Unlike most items, this screen is started through
                    // WeatherForecastActivity.resultLauncher so that it can return a result.
                    WeatherForecastActivity.launchForResult(WeatherForecastActivity.resultLauncher, newTaskIntent)
                }

                4 -> {
                    // refresh weather forced
                    drawerLayout?.closeDrawers()
                    // A forced refresh updates all locations and widgets with a progress dialog,
                    // using the same menu flag as the server-change path.
                    refreshWeather(
                        WeakReference(this@with),
                        showProgress = true,
                        updateAllLocations = true,
                        isFromMenu = true,
                        refreshWidgets = true
                    )
                }

                5 -> {
                    drawerLayout?.closeDrawers()
                    openRadar()
                }

                32 -> {
                    // On API levels below 26 this item does nothing, not even close the drawer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // go to forecast
                        drawerLayout?.closeDrawers()
                        val newTaskIntent =
                            Intent(this@with, appConfig.mainActivityClass)
                        viewModel.setResumeTime(this@with)
                        startActivityFlagged(newTaskIntent)
                    }
                }

                12 -> {
                    // lock screen live wallpaper
                    drawerLayout?.closeDrawers()
                    try {
                        // The wallpaper-change intent names LiveWallpaperService as the component
                        // and asks for the lock screen. Any failure, such as no activity handling
                        // it, is shown as a toast with the exception message.
                        val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true)
                        intent.putExtra(
                            "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            ComponentName(
                                this@with,
                                LiveWallpaperService::class.java
                            )
                        )
                        startActivityFlagged(intent)
                    } catch (ex: Exception) {
                        Toast.makeText(applicationContext, ex.message, Toast.LENGTH_LONG).show()
                        ex.printStackTrace()
                    }
                }

                13 -> {
                    // rate
                    showRatingDialog()
                }

                85 -> {
                    // The popup is started with plain startActivity, not startActivityFlagged, and
                    // its show event is logged after the launch call.
                    startActivity(
                        Intent(
                            this@with,
                            RemoveAdsPopupActivity::class.java
                        )
                    )
                    gaHelper.logEvent("remove_ads_popup", "action", "show")
                }

                76 -> {
                    // purchase restore
                    drawerLayout?.closeDrawers()
                    val text = getString(R.string.msg_please_wait)
                    // The please-wait dialog is shown before the restore request; this handler
                    // does not dismiss it.
                    showProgressDialog(text)
                    viewModel.restorePurchases()
                }

                77 -> {
                    // show premium
                    gaHelper.logEvent(
                        "subscribe_premium",
                        "source",
                        "sliding menu"
                    )
                    openPremium("sliding_menu")
                }

                14 -> {
                    openHelp()
                }

                7 -> {
                    openSettings()
                }

                // Items 6 and 19 do the same thing: close the drawer and share the weather.
                6 -> {
                    drawerLayout?.closeDrawers()
                    shareWeather()
                }

                19 -> {
                    drawerLayout?.closeDrawers()
                    shareWeather()
                }

                10 -> {
                    // share
                    shareApp()
                }

                9 -> {
                    // open the facebook page
                    drawerLayout?.closeDrawers()
                    // The page address comes from a remote config string rather than a fixed
                    // value.
                    val layoutIntent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(rcHelper.remoteConfig.getString("app_facebook_url"))
                        )
                    startActivity(layoutIntent)
                }

                31 -> {
                    drawerLayout?.closeDrawers()
                    val layoutIntent =
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse("https://www.weatherapp.example/privacy.html")
                        )
                    // The privacy page is opened at a fixed address through startActivityFlagged.
                    startActivityFlagged(layoutIntent)
                }

                11 -> {
                    val intent =
                        Intent(applicationContext, About::class.java)
                    // The About screen receives the installed package's versionName, read from the
                    // package manager at tap time.
                    intent.putExtra("version_name", packageManager.getPackageInfo(packageName, 0).versionName)
                    viewModel.setResumeTime(this@with)
                    startActivityFlagged(intent)
                }
            }
        }
        return true
    }

}
