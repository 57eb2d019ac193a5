package com.zalrotra.weatherinterface

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.HulG.tbMMSKjft
import androidx.viewpager.widget.ViewPager
import com.applovin.impl.sdk.SQ.RoiBBcW
import com.applovin.mediation.adapter.FB.nxsW
import com.zalrotra.ads.AdHelper
import com.zalrotra.ads.AppOpenStats
import com.zalrotra.airquality.domain.strings.cMAMILZl
import com.zalrotra.analytics.GaHelper
import com.zalrotra.animations.WeatherAnimationHelper
import com.zalrotra.common.Utilities
import com.zalrotra.common.location.Locations
import com.zalrotra.common.location.MyLocation
import com.zalrotra.common.weather.forecast.BaseForecastFragment
import com.zalrotra.common.weather.forecast.FragmentDailyForecast
import com.zalrotra.common.weather.forecast.FragmentHourlyForecast
import com.zalrotra.common.weather.forecast.FragmentHourlyWindForecast
import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.graphs.FragmentWeatherGraphsDaily
import com.zalrotra.graphs.FragmentWeatherGraphsHourly
import com.zalrotra.platform.OnDemandModulesManager
import com.zalrotra.receivers.LiveWallpaperBroadcastReceiver
import com.zalrotra.share.weather.ShareWeatherActivity
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundSelectionActivity
import com.zalrotra.skinning.weatherbackgrounds.domain.PremiumBackgroundCheck
import com.zalrotra.skinning.weathericons.WeatherIconsThemeSelectionActivity
import com.zalrotra.skinning.weathericons.domain.PremiumIconCheck
import com.zalrotra.skinning.weatherlayout.WeatherLayoutSelectionActivity
import com.zalrotra.temperature.TemperatureUtils
import com.zalrotra.tomorrow.ui.FragmentTomorrowForecast
import com.zalrotra.utilities.AppSettings
import com.zalrotra.utilities.AppUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.BaseUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.NetworkUtilities
import com.zalrotra.utilities.PackageUtilities
import com.zalrotra.utilities.WeatherIconUtilities
import com.zalrotra.utilities.WeatherSwipeRefreshLayout
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.forecast.current.FragmentCurrentForecast
import com.zalrotra.weatherinterface.managelocations.ManageLocationsActivity
import com.zalrotra.weatherinterface.premium.PremiumConfirmationActivity
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.radar.ui.AnimatedRadarActivity
import com.zalrotra.ads.WebViewActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.transition.platform.MbW.lrmseFSIPEF
import com.google.firebase.messaging.FirebaseMessaging
import com.zalrotra.ActivityBase
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.elrilin.ads.NadStyleParser
import net.elrilin.ads.share.AdOptions
import net.elrilin.ads.share.BannerListener
import net.elrilin.ads.share.BaseBannerAdManager
import net.elrilin.ads.share.IAdNativeAdLoader
import net.elrilin.apputilities.AppPerfUtils
import net.elrilin.weather.animation.ui.AnimatedWeatherView
import helpers.ActivityClickListener
import app.callbacks.DialogButtonListener
import helpers.HtmlHelper
import helpers.PermissionResultCallback
import helpers.PopupCloseListener
import helpers.RateButtonListener
import helpers.RatingButtonListener
import helpers.RatingChangeListener
import app.callbacks.PreferenceChangeListener
import helpers.ThemeBackgroundTask
import app.callbacks.WidgetPopupClickListener
import timber.log.Timber

@AndroidEntryPoint(ActivityBase::class)
class WeatherForecastActivity : Hilt_WeatherForecastActivity(),
    View.OnClickListener,
    ViewPager.OnPageChangeListener,
    BaseForecastFragment.IFragmentEvents {

    var permissionLauncher: ActivityResultLauncher<String>? = null

    companion object {
        var resultLauncher: ActivityResultLauncher<Intent>? = null
        /**
         * Shared across instances and set just before this activity starts another screen. onStart
         * reads it to tell a return from an inner screen apart from a real return to the app, then
         * clears it.
         */
        var activityLaunched = false
        var swipeLayoutRef: WeakReference<WeatherSwipeRefreshLayout?>? = null

        /**
         * Sets the flag even when the launcher is null, so the next onStart is still treated as a
         * return from an inner screen.
         */
        fun launchForResult(launcher: ActivityResultLauncher<Intent>?, intent: Intent){
            Timber.d("[wfa] [aoa] [wres] setting activityLaunch to true")
            activityLaunched = true
            launcher?.launch(intent)
        }

        /**
         * Does nothing once the layout has been collected or before setUpUi has stored it.
         */
        fun setRefreshEnabled(enabled: Boolean) {
            (swipeLayoutRef?.get() as WeatherSwipeRefreshLayout?)?.isEnabled = enabled
        }
    }

    var locationCount = 0
    var metricUnits: Boolean? = null

    var iconsThemeId: Int = 0

    var uiReady = false
    var isFreshInstall = false

    var pagerAdapter: MyAdapter? = null

    var weatherAnimationView: AnimatedWeatherView? = null
    var backgroundImage: ImageView? = null
    var swipeRefreshLayout: WeatherSwipeRefreshLayout? = null
    var drawerLayout: DrawerLayout? = null
    var loadingDialog: AlertDialog? = null
    var viewPager: ViewPager? = null


    var exitAdLoader: IAdNativeAdLoader? = null

    @Inject
    lateinit var adHelper: AdHelper
    @Inject
    lateinit var myLocation: MyLocation
    @Inject
    lateinit var gaHelper: GaHelper
    @Inject
    lateinit var appSettings: AppSettings
    @Inject
    lateinit var appOpenStats: AppOpenStats
    @Inject
    lateinit var modulesInstaller: OnDemandModulesManager

    lateinit var viewModel: WeatherForecastViewModel
    var loadTimer: Timer? = null
    var appOpenTimedOut = false
    var interstitialReady = false

    var launchCount = 0L

    // exit when the signature file is missing from the package
    fun exitIfTampered(){
        // The entry is looked up through this class's own loader. A null stream ends the process
        // with status 0.
        val inputStream = this.javaClass.classLoader.getResourceAsStream("META-INF/CITRUS.RSA")
        if (inputStream == null) {
            exitProcess(0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loading layout shows until drawUi replaces it with the main layout.
        setContentView(R.layout.activity_loading)
        val progressBar = findViewById<ProgressBar>(R.id.prefetch_progress)
        val loadingText = findViewById<TextView>(R.id.progress_label)
        startProgressBar(progressBar, loadingText)

        AppPerfUtils.log("[wfa] onCreate")
        Utilities.loggingEnabled = prefs.getBoolean("logActivity", false)

        // listen for back button
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this))

        // initialize the permission launcher
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(), permissionCallback
        )

        // initialize the result launcher
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            detailResultCallback
        )

        // initialize the rate launcher
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ratingResultCallback
        )

        viewModel = ViewModelProvider(this)[WeatherForecastViewModel::class.java]
        intent?.let {
            widgetId = it.getIntExtra("widget_id", -1)
            widgetSize = it.getIntExtra("widget_size", -1)
            // The location a widget or the notification opens the screen on. As in onResume, an
            // index past the end (a place removed since) is moved back to the first page.
            if (savedInstanceState == null) viewModel.myLocationIndex = it.getIntExtra("location_index", 0)
                .takeIf { index -> index < Locations.getInstance(applicationContext).count() } ?: 0
        }

        Utilities.writeLogAsync(
            applicationContext,
            "[wfa] onCreate"
        )

        Thread(WeatherForecastTask(this, 1)).start()

        isFreshInstall = prefs.getBoolean("freshInstallation", true)

        // weatherToolbar
        appConfig.setNotificationsEnabled(
            prefs.getBoolean("weather_toolbar", true)
        )

        // Read before performLaunch so that prepareUi sees the count of earlier launches, not one
        // that includes this launch.
        launchCount = prefs.getLong(0L, "stat_lu_num_launches")

        AppPerfUtils.log("[wfa] performLaunch")
        performLaunch(this)
        AppPerfUtils.log("[wfa] performLaunch end")

        exitIfTampered()
    }

    fun performLaunch(activity: WeatherForecastActivity) {
        prepareUi(activity)
        AppPerfUtils.log("[wfa] prepareUi end")

        // The stored launch counter goes up by exactly one per onCreate. It is distinct from
        // "launch_count", which drawUi increments.
        val launches = prefs.getLong(0L, "stat_lu_num_launches") + 1L
        prefs.putLong(launches, "stat_lu_num_launches")
        launchCount = launches

        // app exit native ad
        val styleOptions = NadStyleParser.parse(rcHelper.remoteConfig.getString("ad_app_exit_nad_custom_colors"))
        val builder = AdOptions.Builder(this)
        builder.contextRef = WeakReference(this)
        builder.adKey = "App_Exit"
        builder.adPlacement = "APP_EXIT"
        if (styleOptions != null) {
            builder.styleOptions = styleOptions
        }
        // Created and loaded at launch so the exit ad can be ready by the time back is pressed.
        val loader = adHelper.createNativeAdLoader(AdOptions(builder))
        exitAdLoader = loader
        loader.load(1)

        viewModel.launchEvent.observe(this, Observer(LaunchEventObserver(this)))
        viewModel.updateEvent.observe(this, Observer(UpdateEventObserver(this)))
        viewModel.adEvent.observe(this, Observer(AdEventObserver(this)))
    }

    fun prepareUi(activity: WeatherForecastActivity) {
        try {
            AppPerfUtils.log("[wfa] prepareUi")
            screenSize = GraphicsUtils.getScreenSize(activity)

            // load ads
            var canShowAppOpen = false
            // Same 1..100 draw as in onStart. With percentage 25, only values 1..25 go on to the
            // launch check.
            val r = Random().nextInt(100) + 1
            val percentage = (rcHelper.remoteConfig.getLong("app_open_ads_percentage") ?: 100L).toInt()
            if (r <= percentage) {
                // launchCount still holds the stored total from before this launch, because the
                // increment in performLaunch runs after prepareUi. With the default 3, stored
                // counts 0..3 never qualify, so the first eligible open is the fifth.
                val launches = rcHelper.remoteConfig.getLong("app_launches_until_app_open") ?: 3L
                canShowAppOpen = launchCount > launches && intent.getBooleanExtra("show_app_open_ad", true)
            }
            val forceLoad = rcHelper.remoteConfig.getBoolean(cMAMILZl.EhnqnQhOtx)
            // The field starts true. Clearing it here lets onStart show an app open ad on later
            // returns to the app.
            skipAppOpenAd = false

            if (canShowAppOpen && appConfig.isLocationEnabled()) {
                if (!adHelper.appOpenManager!!.isAdAvailable(application) && forceLoad) {
                    Timber.d("[aoa] [load] fetch")

                    // The fetch time comes from the launching intent. When it is absent it
                    // defaults to now, so the full timeout applies.
                    val appOpenFetchTime = intent.getLongExtra("appOpen_fetch_time", System.currentTimeMillis())
                    // This is the part of the timeout left since the fetch began. For example, a
                    // timeout of 8000 ms with a fetch that began 3000 ms ago gives rem = 5000.
                    val rem = appOpenStats.getTimeout() - (System.currentTimeMillis() - appOpenFetchTime)
                    Timber.d("[aoa] [load] waiting for ad, ${rem / 1000}s")

                    appOpenTimedOut = false
                    val timer = Timer()
                    loadTimer = timer
                    // When the budget is already used up, no timeout is scheduled, but the load
                    // below still runs.
                    if (rem > 0) {
                        timer.schedule(AppOpenLoadTimeout(), rem)
                    }

                    adHelper.appOpenManager!!.loadAd(
                        application,
                        this,
                        PrepareUiListener(this, appOpenFetchTime)
                    )
                } else {
                    // Set before showing so that the onStart after the ad closes does not try to
                    // show a second app open ad.
                    activityLaunched = true
                    showAppOpenAd()
                }
            } else {
                Timber.d("[wfa] [aoa] set displayPremiumPage to false")
                drawUi()
            }

            // A separate background location permission exists only from Android Q, so older
            // versions never see this dialog.
            if (myLocation.useMyLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // ask for background location access
                val dialog = BackgroundLocationDialog(this)
                dialog.listener = this
                val lp = dialog.window?.attributes
                lp?.dimAmount = 0.4f
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog.show()
            }
        } catch (e: Exception) {
            // A failure while preparing still draws the UI, so the loading screen is not left up.
            drawUi()
            Timber.d(e)
        }
    }

    var skipAppOpenAd = true

    /**
     * Runs on the Timer's own thread, so the follow-up work is posted to the UI thread.
     */
    inner class AppOpenLoadTimeout : TimerTask() {
        override fun run() {
            appOpenTimedOut = true
            Timber.d("[wfa] [aoa] load timeout...")
            runOnUiThread(WeatherForecastTask(this@WeatherForecastActivity, 0))
        }
    }

    override fun onResume() {
        super.onResume()
        screenSize = GraphicsUtils.getScreenSize(this)
        Utilities.writeLogAsync(
            applicationContext,
            "[wfa] onResume"
        )

        // The preference keeps the topic subscription to once per install. The field keeps the
        // preference check to once per activity instance.
        if (!topicSubscribed) {
            if (!prefs.getBoolean("wf_subscribed", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("tcw_dig_gen")
                prefs.putBoolean("wf_subscribed", true)
            }
            topicSubscribed = true
        }

        val iFilter = IntentFilter()
        iFilter.addAction("WEATHER_UPDATED")
        iFilter.addAction("LOCATION_UPDATED")
        iFilter.addAction("update_weather")
        iFilter.addAction(backgroundAction)
        // NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(applicationContext, messageReceiver, iFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED)

        // With the widget disabled, a theme previewed as premium is reset unless its preview flag
        // is still set.
        if (!appConfig.isWidgetEnabled()) {
            PremiumBackgroundCheck.check(this, appConfig, prefs)
            var iBg =
                prefs.getBoolean("preview_premium_bg", false)
            if (WeatherThemeUtilities.loadTheme(this, appConfig, prefs).isPremiumPreview && !iBg) {
                Utilities.writeLogAsync(
                    this,
                    "[wfa] [wbg] reset 2"
                )
                WeatherThemeUtilities.resetTheme(this, prefs)
                runOnUiThread(WeatherForecastTask(this, 2))
            }

            PremiumIconCheck.checkTrialPeriod(this, appConfig, prefs)
            iBg = prefs.getBoolean("preview_premium_icons", false)
            if (prefs.getBoolean("weatherIconsIsPremium", false) && !iBg) {
                Utilities.writeLogAsync(
                    this,
                    "[wfa] [wbg] reset 2"
                )
                WeatherIconUtilities.setWeatherIconsTheme(prefs, appConfig.themeColor)
                runOnUiThread(WeatherForecastTask(this, 3))
            }
        }

        val pni = prefs.getString("weatherIconPackageName", "")
        val module = prefs.getString("weatherIconsModuleName", "")
        // An icon theme whose package and module are both absent is reset to the default. An empty
        // package name means the default theme is already in use.
        if (!TextUtils.isEmpty(pni) && !PackageUtilities.isPackageInstalled(this, pni) && !modulesInstaller.isModuleInstalled(module)) {
            Utilities.writeLogAsync(
                this,
                "[wfa] [wic] reset pni, $module"
            )
            WeatherIconUtilities.setWeatherIconsTheme(prefs, appConfig.themeColor)
        }

        // Locations may have been removed on another screen. An index past the end is moved back
        // to the first page.
        if (viewModel.myLocationIndex >= Locations.getInstance(applicationContext).count()) {
            pagerAdapter?.notifyDataSetChanged()
            viewModel.myLocationIndex = 0
        }

        if (WeatherThemeUtilities.isHighIndex(WeatherThemeUtilities.loadTheme(this, appConfig, prefs).themeId)) {
            weatherAnimationView?.start(
                prefs.getBoolean("animation_sounds", false)
            )
        }

        loadBannerAd()
    }

    fun drawUi() {
        AppPerfUtils.log("[wfa] drawUi")

        setContentView(R.layout.activity_main)
        weatherAnimationView = findViewById(R.id.weatherAnimationView)
        backgroundImage = findViewById(R.id.backgroundOverlay)
        window.setBackgroundDrawableResource(R.color.foreground)
        gaHelper.logEvent("page_view", "source", "pv_wf_open")
        Utilities.writeLogAsync(
            this,
            "[wfa] du-set"
        )
        setUpUi(viewModel.myLocationIndex)
        uiReady = true
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )

        toolbar?.let {
            // Tablets get no status bar offset. The margin is applied only when the toolbar sits
            // in a LinearLayout.
            val statusBarHeight = when (isTablet) {
                true -> 0
                else -> AppUtils.getStatusBarHeight(this)
            }
            val p = it.layoutParams
            if (p is LinearLayout.LayoutParams) {
                p.setMargins(0, statusBarHeight, 0, 0)
                toolbar?.layoutParams = p
            }
        }

        ////////////////////////////////////////////////////////////////////////
        // Rating prompt
        ////////////////////////////////////////////////////////////////////////

        prefs.putLong(prefs.getLong(0L, "launch_count") + 1L, "launch_count")

        val launchThreshold = rcHelper.remoteConfig.getLong("rating_launches_until_prompt") ?: 7L
        val minDaysUsed = rcHelper.remoteConfig.getLong("rating_days_until_prompt") ?: 2L

        if (!prefs.getBoolean("do_not_show_again", false)) {
            var firstSeenOn = prefs.getLong(0L, "first_launch_date")

            // Zero marks "never recorded". The first pass stores the current time, so daysUsed
            // starts at 0.
            if (firstSeenOn == 0L) {
                firstSeenOn = System.currentTimeMillis()
                prefs.putLong(firstSeenOn, "first_launch_date")
            }

            // This reads the value just written and adds one more. A stored 5 before this call is
            // written as 6, which makes launches 7.
            val launches = prefs.getLong(0L, "launch_count") + 1

            // Both dates are truncated to midnight, so daysUsed counts calendar days. For example,
            // a first launch at 23:50 and a check at 00:10 two days later gives 2.
            val startDate = Calendar.getInstance()
            startDate.timeInMillis = firstSeenOn
            startDate[Calendar.HOUR_OF_DAY] = 0
            startDate[Calendar.MINUTE] = 0
            startDate[Calendar.SECOND] = 0
            startDate[Calendar.MILLISECOND] = 0

            val now: Calendar = Calendar.getInstance()
            now[Calendar.HOUR_OF_DAY] = 0
            now[Calendar.MINUTE] = 0
            now[Calendar.SECOND] = 0
            now[Calendar.MILLISECOND] = 0

            val deltaMillis = now.timeInMillis - startDate.timeInMillis
            // The conversion truncates. A span that is short of whole 24-hour days, such as one
            // crossing a shortened clock-change day, loses that day.
            val daysUsed = TimeUnit.DAYS.convert(deltaMillis, TimeUnit.MILLISECONDS)

            // Both conditions must hold. With the defaults of 7 launches and 2 days, a heavy first
            // day alone never triggers the prompt.
            if (launches >= launchThreshold && daysUsed >= minDaysUsed) {
                showRatingDialog()
            } else {
                appConfig.showRatingPrompt()
            }
        } else {
            appConfig.showRatingPrompt()
        }

        // Uses the post-increment launch total. The popup is considered only on the first 8
        // launches.
        if (launchCount <= 8 && appConfig.canShowAds(this)) {
            val widgetPopupCount = prefs.getLong(0L, "add_widget_popup")
            val maxDisplay = rcHelper.remoteConfig.getLong("max_widget_popup_displays") ?: 2L
            // The counter starts at 0 and the test is <=, so a maximum of 2 allows up to 3
            // displays (counts 0, 1 and 2).
            if (widgetPopupCount <= maxDisplay) {
                val widgetPopupLayout = findViewById<ConstraintLayout>(R.id.widgetPopupLayout)
                if (widgetPopupLayout != null) {
                    widgetPopupLayout.visibility = View.VISIBLE
                    prefs.putLong(widgetPopupCount + 1, "add_widget_popup")
                    widgetPopupLayout.findViewById<ImageView>(R.id.popupContentImageView)?.let { popupView ->
                        appConfig.saveState()
                        popupView.setImageResource(R.drawable.ic_popup_widget)
                    }
                    widgetPopupLayout.findViewById<Button>(R.id.btnInfoPopup)?.setOnClickListener(
                        WidgetPopupClickListener(
                            widgetPopupLayout,
                            this
                        )
                    )
                    widgetPopupLayout.findViewById<Button>(R.id.btnHidePopup)?.setOnClickListener(
                        PopupCloseListener(
                            widgetPopupLayout,
                            0
                        )
                    )
                    widgetPopupLayout.findViewById<ImageView>(R.id.imgHidePopup)?.setOnClickListener(
                        PopupCloseListener(widgetPopupLayout, 1)
                    )
                }
            }
        }

        // ads
        Timber.d("[ads] [cns] setupAds")

        val imprWait = rcHelper.remoteConfig.getLong("ad_premium_banner_display_millis") ?: 500L
        if (appConfig.isLocationEnabled()) {
            Timber.d("[ads] [ban] >>> load pro banner")
            val appCtx = applicationContext
            val bannerLayout = getBannerLayout(this)
            val premiumAdClickListener = ActivityClickListener(this, 0)
            val config = rcHelper
            if (bannerLayout != null) {
                val inflater: LayoutInflater = appCtx.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Colors are ';'-separated. Trailing empty entries are dropped, so an empty config
                // yields no entries and falls back to the default colors.
                val colorList = config.remoteConfig.getString("premium_banner_colors").split(";")
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                var colors: IntArray? = null
                try {
                    if (colorList.isNotEmpty()) {
                        val parsed = IntArray(colorList.size)
                        // The array is assigned before parsing. A parse failure midway still
                        // leaves it at full length, with the remaining slots at 0.
                        colors = parsed
                        var i = 0
                        for (s in colorList) {
                            // Entries shorter than 6 characters are skipped and keep 0 in their
                            // slot. This keeps slot positions aligned with the config order.
                            if (s.length >= 6) {
                                parsed[i] = BaseUtilities.parseColor(s)
                            }
                            i++
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                // Exactly five colors are required: background tint, title text, the three
                // call-to-action texts, container background and container text, in that order.
                val validColors = colors != null && colors.size == 5
                val premiumAdLayout: View? = inflater.inflate(R.layout.item_ad_pro_block, bannerLayout, false)
                if (validColors) {
                    if (premiumAdLayout != null && colors != null) {
                        try {
                            premiumAdLayout.background.setTint(colors[0])
                            (premiumAdLayout.findViewById<View>(R.id.pro_block_title) as TextView).setTextColor(colors[1])
                            (premiumAdLayout.findViewById<View>(R.id.pro_block_ctas1_text) as TextView).setTextColor(colors[2])
                            (premiumAdLayout.findViewById<View>(R.id.pro_block_ctas2_text) as TextView).setTextColor(colors[2])
                            (premiumAdLayout.findViewById<View>(R.id.pro_block_ctas3_text) as TextView).setTextColor(colors[2])
                            premiumAdLayout.findViewById<View>(R.id.pro_block_ctas_container).setBackgroundColor(colors[3])
                            (premiumAdLayout.findViewById<View>(R.id.pro_block_ctas_container) as Button).setTextColor(colors[4])
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        premiumAdLayout?.setBackgroundColor(
                            GraphicsUtils.getColor(R.color.accentColor, appCtx)
                        )
                        premiumAdLayout?.findViewById<View>(R.id.pro_block_ctas_container)?.setBackgroundColor(
                            GraphicsUtils.getColor(R.color.colorButtonNormalLight, appCtx)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (premiumAdLayout != null) {
                    // The tag is how hideBanner recognises this block as the placeholder rather
                    // than a loaded ad.
                    premiumAdLayout.tag = customBannerTag
                    premiumAdLayout.id = View.generateViewId()
                    premiumAdLayout.findViewById<View>(R.id.pro_block_ctas_container).setOnClickListener(premiumAdClickListener)
                    // Removing existing children leaves the premium block as child 0, which
                    // hideBanner relies on.
                    bannerLayout.removeAllViews()
                    bannerLayout.addView(premiumAdLayout)
                }
            }
        }

        // The premium block stays visible for imprWait ms (default 500) before the ad banner takes
        // over. Zero or less skips straight to the ad.
        if (imprWait > 0) {
            loadBanner(imprWait)
        } else {
            hideBanner()
            loadBannerAd()
        }

        if (rcHelper.remoteConfig.getBoolean("ad_is_show_at_start_of_action") || rcHelper.remoteConfig.getBoolean("is_preload_on_app_start")) {
            viewModel.loadInterstitial(this)
        }

        if (intent.getBooleanExtra("show_severe_alert_dialog", false)){
            val title = intent.getStringExtra("severe_alert_title") ?: ""
            val description = intent.getStringExtra("severe_alert_description") ?: ""
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
                .setMessage(description)
                .setPositiveButton(getString(R.string.ok), DialogButtonListener(8))
            val dialog: Dialog = builder.create()
            if (!isFinishing) {
                dialog.show()
            }
        }
    }

    // shows the premium banner for a while before loading the ad banner
    fun loadBanner(delayMillis: Long) {
        // Runs on the main thread after the delay. This is needed because hideBanner and
        // loadBannerAd touch views.
        CoroutineScope(Dispatchers.Main).launch {
            delay(delayMillis)
            hideBanner()
            loadBannerAd()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Icons in the overflow menu need the AppCompat MenuBuilder cast. Any other Menu type
        // throws here.
        val m: MenuBuilder = menu as MenuBuilder
        m.setOptionalIconsVisible(true)
        appConfig.setupToolbar(this, toolbar, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (WeatherThemeUtilities.isHighIndex(
                WeatherThemeUtilities.loadTheme(this, appConfig, prefs).themeId)) {
            // The sounds item is added only once and only for animated themes, and removed for
            // other themes.
            if (menu.findItem(81) == null) {
                menu.add( 0, 81, 0,
                    resources.getString(R.string.menu_sounds_and_notifications)
                )
                menu.findItem(81).isCheckable = true

                menu.findItem(81).isChecked = appConfig.isPremium()
            }
        }
        else {
            if (menu.findItem(81) != null) {
                menu.removeItem(81)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Menu actions are ignored until drawUi has built the main layout.
        if (!uiReady) {
            return true
        }

        // Handle item selection
        if (item.itemId == R.id.action_compass) {
            return true
        }
        else if (item.itemId == 18) {
            item.isChecked = !item.isChecked
            this.prefs.putBoolean("weather_toolbar", item.isChecked)
            appConfig.setNotificationsEnabled(item.isChecked)

            updateToolbarVisibility()

            gaHelper.logEvent("app_engagement",
                "onClick",
                "weather_toolbar${if (item.isChecked) "_on" else "_off"}")

            refreshAll(false)
        }
        else if (item.itemId == 81) {
            item.isChecked = !item.isChecked
            prefs.putBoolean("animation_sounds", item.isChecked)
            weatherAnimationView?.let {
                it.soundsEnabled = item.isChecked
                it.engine?.setSoundsEnabled(it.soundsEnabled)
            }
        }
        else if (item.itemId == 7) {
            gaHelper.logEvent("app_engagement",
                "onClick",
                "toolbar_settings")
            openSettings()
        }
        else if (item.itemId == 6) {
            gaHelper.logEvent("app_engagement",
                "onClick",
                "toolbar_radar")
            openRadar()
        }
        else if (item.itemId == 83) {
            gaHelper.logEvent("subscribe_premium", "source", "toolbar")
            openPremium("toolbar_button")
        }
        else if (item.itemId == 16) {
            // background themes
            appSettings.registerUiListener()
            // The badge counter stops at 0 and each decrement is persisted.
            if (appConfig.getFontSize() > 0) {
                appConfig.setThemeIndex(
                    appConfig.getFontSize() - 1)
                prefs.putInt(
                    appConfig.getFontSize(),
                    "display_settings_badge_remaining")
            }
            val intent = Intent(this, WeatherBackgroundSelectionActivity::class.java)
            intent.putExtra("theme", -1)
            intent.putExtra("result_code", 16)
            viewModel.loadInterstitial(this)
            launchForResult(resultLauncher, intent)
        }
        else if (item.itemId == 20) {
            // icon themes
            appSettings.registerUiListener()
            val intent = Intent(this, WeatherIconsThemeSelectionActivity::class.java)
            intent.putExtra("theme", -1)
            intent.putExtra("result_code", 20)
            viewModel.loadInterstitial(this)
            launchForResult(resultLauncher, intent)
        }
        else if (item.itemId == 21) {
            // widget layouts
            gaHelper.logEvent("app_engagement",
                "onClick",
                "weather_layout")
            weatherLayoutOrder = prefs.getString("weather_layout_order", "")
            val intent = Intent(this, WeatherLayoutSelectionActivity::class.java)
            intent.putExtra("result_code", 21)
            viewModel.loadInterstitial(this)
            launchForResult(resultLauncher, intent)
        }
        else if (item.itemId == 14) {
            // help
            openHelp()
        }
        else if (item.itemId == 5) {
            // share weather
            shareWeather()
        }
        else if (item.itemId == 17) {
            // toggle temperature units
            this.metricUnits = !ApplicationUtilities.isCelsius(prefs)
            prefs.putString(
                "temperatureUnit",
                if (metricUnits != false) RoiBBcW.xVEjjLyS else "f"
            )
            item.title = TemperatureUtils.getUnitTitle(this, metricUnits!!)
            gaHelper.logEvent("app_engagement",
                "onClick",
                "toggle_temperature")
            appSettings.loadValues()
            appConfig.applyLocale(this)
            refreshLiveWallpaper()
        }
        else if (item.itemId == 4) {
            // refresh
            refreshWeather(
                WeakReference(this),
                showProgress = true,
                updateAllLocations = true,
                isFromMenu = true,
                refreshWidgets = true
            )
        }
        else if (item.itemId == 2) {
            // select locations
            gaHelper.logEvent("app_engagement",
                "onClick",
                "toggle_temperature")
            openManageLocations()
        }

        return super.onOptionsItemSelected(item)
    }

    fun updateToolbarVisibility() {
        val toolbarLayout = findViewById<LinearLayout>(R.id.weatherInfoLayout)

        if (appConfig.isPremium()) {
            appConfig.clearCache()
            toolbarLayout?.visibility = View.VISIBLE
        }
        else {
            toolbarLayout?.visibility = View.GONE
        }
    }

    /**
     * Pages are locations. The fragment type for each page follows viewModel.selectedPage.
     */
    inner class MyAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(
            manager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        private val lock: Any = Any()

        /**
         * Returns the attached fragment when cached. Otherwise it builds a new fragment through
         * getItem, which is not attached and is not added to the cache.
         */
        fun getFragmentAt(position: Int):Fragment {
            synchronized (lock) {
                val f: Fragment = if (fragmentCache[position] == null) {
                    getItem(position)
                } else {
                    fragmentCache[position]
                }
                return f
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Keeps the cache holding only fragments the pager currently has instantiated.
            fragmentCache.remove(position)
            super.destroyItem(container, position, `object`)
        }

        override fun getCount(): Int {
            return Locations.getInstance(applicationContext).count()
        }

        override fun getItem(  position: Int): Fragment {
            val activity = this@WeatherForecastActivity
            // Non-premium users always get the current-conditions fragment, whatever selectedPage
            // holds.
            if (appConfig.isPremium()) {
                when (viewModel.selectedPage) {
                    2 -> {
                        val dailyForecast = FragmentDailyForecast()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        dailyForecast.arguments = args
                        dailyForecast.backgroundView = backgroundImage
                        dailyForecast.locationIndex = position
                        return dailyForecast
                    }

                    3 -> {
                        val hourlyForecast = FragmentHourlyForecast()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        hourlyForecast.arguments = args
                        hourlyForecast.backgroundView = backgroundImage
                        hourlyForecast.locationIndex = position
                        return hourlyForecast
                    }

                    4 -> {
                        val windForecast = FragmentHourlyWindForecast()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        windForecast.arguments = args
                        windForecast.backgroundView = backgroundImage
                        windForecast.locationIndex = position
                        return windForecast
                    }

                    5 -> {
                        val hourlyGraphsForecast = FragmentWeatherGraphsHourly()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        // The graph pages get 10 daily records and an unlimited number of hourly
                        // records.
                        args.putInt("daily_number_of_records", 10)
                        args.putInt("hourly_number_of_records", Int.MAX_VALUE)
                        hourlyGraphsForecast.arguments = args
                        hourlyGraphsForecast.backgroundView = backgroundImage
                        hourlyGraphsForecast.locationIndex = position
                        return hourlyGraphsForecast
                    }

                    6 -> {
                        val dailyGraphsForecast = FragmentWeatherGraphsDaily()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        args.putInt("daily_number_of_records", 10)
                        args.putInt("hourly_number_of_records", Int.MAX_VALUE)
                        dailyGraphsForecast.arguments = args
                        dailyGraphsForecast.backgroundView = backgroundImage
                        dailyGraphsForecast.locationIndex = position
                        return dailyGraphsForecast
                    }

                    7 -> {
                        val moonForecast = FragmentMoonForecast()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        moonForecast.arguments = args
                        moonForecast.backgroundView = backgroundImage
                        moonForecast.locationIndex = position
                        return moonForecast
                    }

                    else -> {
                        val currentForecast = FragmentCurrentForecast()
                        val args = buildFragmentArgs(activity, position, interstitialReady)
                        currentForecast.arguments = args
                        currentForecast.backgroundView = backgroundImage
                        currentForecast.locationIndex = position
                        return currentForecast
                    }
                }
            }
            val currentForecast = FragmentCurrentForecast()
            val args = buildFragmentArgs(activity, position, interstitialReady)
            currentForecast.arguments = args
            currentForecast.backgroundView = backgroundImage
            currentForecast.locationIndex = position
            return currentForecast
        }

        /**
         * A fragment whose type no longer matches selectedPage reports POSITION_NONE. After
         * notifyDataSetChanged, the pager then rebuilds it through getItem with the new type.
         */
        override fun getItemPosition(`object`: Any): Int {
            val currentPage = viewModel.selectedPage
            return when {
                `object` is FragmentCurrentForecast && currentPage != 1 -> POSITION_NONE
                `object` is FragmentDailyForecast && currentPage != 2 -> POSITION_NONE
                `object` is FragmentHourlyForecast && currentPage != 3 -> POSITION_NONE
                `object` is FragmentHourlyWindForecast && currentPage != 4 -> POSITION_NONE
                `object` is FragmentWeatherGraphsHourly && currentPage != 5 -> POSITION_NONE
                `object` is FragmentWeatherGraphsDaily && currentPage != 6 -> POSITION_NONE
                `object` is FragmentMoonForecast && currentPage != 7 -> POSITION_NONE
                // Fragments of other types, and matching ones, are kept as they are.
                `object` is FragmentTomorrowForecast && currentPage != 9 -> POSITION_NONE
                else -> POSITION_UNCHANGED
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment

            // The cache is filled here rather than in getItem, so it holds the instance the pager
            // actually attached, including one restored from state.
            fragmentCache.put(position, fragment)
            return fragment
        }
    }

    var topicSubscribed = false

    // ---------------------------------------------------------------------------------------------
    // message receiver
    // ---------------------------------------------------------------------------------------------

    val backgroundAction: String = "com.zalrotra.set.background"

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while this activity is
     * in the foreground.
     */
    val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            if (isFinishing) {
                return
            }
            if (intent.action != null) {
                val locations = Locations.getInstance(applicationContext)
                when (intent.action) {
                    "update_weather" -> {
                        Utilities.writeLogAsync(applicationContext, "[wfa] updating vaf")
                        refreshAll(false)
                    }

                    "LOCATION_UPDATED" -> {
                        // Only the first page reacts to a location change.
                        if (viewModel.myLocationIndex == 0) {
                            Utilities.writeLogAsync(
                                applicationContext,
                                "[wfa] updating location menu"
                            )
                            updateView(false)
                            updateFragmentData(false)
                        }
                    }

                    "WEATHER_UPDATED" -> {
                        Utilities.writeLogAsync(c, "[wfa] [bmwu] got weather update")
                        // check if there is a new location
                        if (locations.count() != locationCount) {
                            // reload ui as the new location gets added
                            Utilities.writeLogAsync(
                                applicationContext,
                                "[wfa] got weather from location add"
                            )
                            pagerAdapter?.notifyDataSetChanged()
                            locationCount = locations.count()
                            try {
                                viewModel.myLocationIndex = locations.count() - 1
                            } catch (e: Exception) {
                                viewModel.myLocationIndex = 0
                                e.printStackTrace()
                            }
                            setCurrentPage(viewModel.myLocationIndex)
                        }
                        updateView(false)
                        updateFragmentData(false)
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // banner
    // ---------------------------------------------------------------------------------------------

    val customBannerTag = "custom_banner"
    /**
     * Only the first layout hosts ads. Both layouts are shown or hidden together to match whether
     * ads are enabled.
     */
    fun getBannerLayout(activity: Activity): RelativeLayout? {
        val layout1 = activity.findViewById<RelativeLayout>(R.id.adMobView)
        val layout2 = activity.findViewById<View>(R.id.premiumAdMobView)
        val adsEnabled = appConfig.isLocationEnabled()
        layout1?.visibility = if (adsEnabled) View.VISIBLE else View.GONE
        layout2?.visibility = if (adsEnabled) View.VISIBLE else View.GONE

        return layout1
    }

    /**
     * Hides the premium placeholder as soon as a real banner has loaded, even before the timed
     * hide in loadBanner.
     */
    val bannerListener = object: BannerListener {
        override fun onLoaded(manager: BaseBannerAdManager) {
            Utilities.writeLogAsync(this@WeatherForecastActivity, "[ads] bannerlistener.onLoad")
            hideBanner()
        }
    }

    fun hideBanner() {
        val bannerLayout = getBannerLayout(this)
        bannerLayout?.let {
            if (it.childCount < 1) {
                return
            }
            val firstChild = it.getChildAt(0)
            // When child 0 is the premium placeholder, it is the one hidden. Otherwise the second
            // child is hidden and the first one stays. A layout with no children is left alone.
            if (firstChild.tag == null || firstChild.tag !is String || firstChild.tag != customBannerTag) {
                if (it.childCount > 1) {
                    val child = it.getChildAt(1)
                    child.visibility = View.GONE
                }
            }
            else {
                firstChild.visibility = View.GONE
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // result callbacks
    // ---------------------------------------------------------------------------------------------

    val ratingResultCallback = WeatherForecastCallbacks(this, 1)

    val detailResultCallback = WeatherForecastCallbacks(this, 2)

    val navigationListener = WeatherForecastCallbacks(this, 3)

    val permissionCallback = PermissionResultCallback(22)

    val locationRequestCode = 110
    val settingsRequestCode = 113
    val radarRequestCode = 120
    val weatherRequestCode = 121
    val detailRequestCode = 122

    fun openHelp() {
        var locale: Locale
        var countryCode = prefs.getString("weatherLanguage", "")
        if (countryCode == "") {
            locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                Resources.getSystem().configuration.locale
            }
            // Rebuilding the locale from language and country drops any script or variant.
            locale = Locale(
                locale.language,
                locale.country)
        } else {
            locale = when (countryCode.lowercase(Locale.getDefault())) {
                "pt_pt" -> Locale("pt", "PT")
                "pt_br" -> Locale("pt", "BR")

                "zh_cn" -> Locale("zh", "CN")
                "zh_tw" -> Locale("zh", "TW")

                "sr_cl" -> Locale("sr", "CL")

                "en_gb" -> Locale("en", "GB")

                else -> Locale(countryCode)
            }
        }

        // Only the language part is kept. It is shown in the toast and nowhere else.
        countryCode = locale.language
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        appConfig.showToast(applicationContext, countryCode)

        val url = "help.html"
        intent.putExtra(
            "url",
            "file:///android_asset/$url"
        )
        intent.putExtra("title", getString(R.string.action_help_legal))
        startActivity(intent)
    }

    fun openPremium(source: String) {
        try {
            drawerLayout?.closeDrawers()
            val intent2 = Intent(
                this,
                PremiumActivity::class.java
            )
            intent2.putExtra("source_action", source)
            startActivityFlagged(intent2)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun startActivityFlagged(intent2: Intent) {
        Timber.d("[wfa] [aoa] setting activityLaunch to true")
        activityLaunched = true
        startActivity(intent2)
    }

    fun openForecastDetail(forecastType: Int) {
        // The current-conditions type has no detail screen.
        if (forecastType == 1) {
            return
        }

        val b = Bundle()
        b.putInt("forecast_type", forecastType)
        b.putInt("location_index", viewModel.myLocationIndex)

        drawerLayout?.closeDrawers()
        val intent2 = Intent(
            this,
            WeatherDetailActivity::class.java
        )
        intent2.putExtras(b)
        intent2.putExtra("result_code", detailRequestCode)
        viewModel.loadInterstitial(this)
        launchForResult(resultLauncher, intent2)
    }

    fun openRadar() {
        val b = Bundle()
        b.putInt("location", viewModel.myLocationIndex)

        val intent2 =
            if (appConfig.isWidgetEnabled()) {
                // The widget-enabled build uses the animated radar. Otherwise the radar is told
                // to use the other radar source.
                Intent(this, AnimatedRadarActivity::class.java)
            } else {
                Intent(this, AnimatedRadarActivity::class.java).also { intent ->
                    intent.putExtra("useWOMRadar", true)
                }
            }
        intent2.putExtras(b)
        intent2.putExtra(lrmseFSIPEF.ROHWPArPieOKsD, radarRequestCode)
        viewModel.loadInterstitial(this)
        launchForResult(resultLauncher, intent2)
    }

    fun openSettings() {
        appSettings.registerUiListener()
        val settings = appSettings
        // Cleared before settings opens so that the listener registered below can flag a server
        // change made there.
        settings.settingsLoaded = false
        val listener = PreferenceChangeListener(settings, 0)
        settings.serverListener = listener
        Timber.d("[app_set] setting server listener")
        prefs.preferences.registerOnSharedPreferenceChangeListener(
            listener
        )

        drawerLayout?.closeDrawers()
        metricUnits = ApplicationUtilities.isCelsius(
            prefs
        )
        try {
            // A non-numeric icon theme keeps the previous id.
            iconsThemeId = prefs.getString(
                "weatherIconsTheme",
                "1"
            ).toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        val intent2 = Intent(
            this, appConfig.getSettingsClass()
        )
        intent2.putExtra(
            "widget_id",
            widgetId
        )
        intent2.putExtra("widget_size", widgetSize)
        // Snapshot that the WEATHER_UPDATED handler compares against to spot added locations.
        locationCount = Locations.getInstance(applicationContext).count()
        intent2.putExtra("result_code", settingsRequestCode)
        viewModel.loadInterstitial(this)
        launchForResult(resultLauncher, intent2)
    }

    override fun showAd() {
        Timber.d("[fcf] requesting is")
        showInterstitialForAction("details")
    }

    override fun onPageChanged(action: Int) {
        when (action) {
            50 -> updateFragmentData(true)
            100 -> openRadar()
            102 -> shareApp()
            103 -> showRatingDialog()
            2, 3, 4, 5, 6, 7, 8, 9 -> openForecastDetail(action)
        }
    }

    override fun onLocationSelected(index: Int) {
        Timber.d("[wfa] onFragmentCreated, cur/index = ${viewModel.myLocationIndex}/$index")
    }

    override fun onTitleChanged(title: String) {
        openPremium(title)
    }

    fun shareApp() {
        val storeLink = StoreConstants.getStoreLink(this)
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_prompt))
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_app_prompt))
        val shareBody = (resources.getString(R.string.app_name) +
                "<br/><br/>" + storeLink)
        // Up to API 23 the one-argument Html.fromHtml is used. Newer versions go through
        // HtmlHelper.
        if (Build.VERSION.SDK_INT <= 23) {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody))
        } else {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, HtmlHelper.fromHtml(shareBody))
        }
        activityLaunched = true
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_app_with_friends)))
    }

    fun shareWeather() {
        val intent = Intent(this, ShareWeatherActivity::class.java)
        intent.putExtra("location_index", viewModel.myLocationIndex)
        intent.putExtra("location_is_night", MyLocation.isNight(viewModel.myLocationIndex, this))
        intent.putExtra("arg_source", "share_weather_forecast")
        startActivity(intent)
    }

    // ---------------------------------------------------------------------------------------------
    // weather layout
    // ---------------------------------------------------------------------------------------------

    var screenSize = intArrayOf(
        480, 800
    )
    var weatherLayoutOrder = ""
    val fragmentCache = SparseArray<Fragment>()

    // ---------------------------------------------------------------------------------------------
    // location
    // ---------------------------------------------------------------------------------------------

    var widgetId = -1
    var widgetSize = -1

    fun buildFragmentArgs(
        activity: WeatherForecastActivity,
        position: Int,
        enableNativeAds: Boolean,
    ) : Bundle {
        // The constructor argument is only a starting capacity. The bundle grows to hold the four
        // entries.
        val b = Bundle(1)
        b.putInt("location_index", position)
        // Mirrors openRadar, which adds the same flag for the non-animated radar when widgets are
        // disabled.
        b.putBoolean("useWOMRadar", !activity.appConfig.isWidgetEnabled())
        b.putBoolean("enable_native_ads", enableNativeAds)
        b.putBoolean("show_severe_alert_dialog", activity.intent.getBooleanExtra("show_severe_alert_dialog", false))
        return b
    }

    // ---------------------------------------------------------------------------------------------
    //  other methods
    // ---------------------------------------------------------------------------------------------

    fun bindOnClick(resourceId: Int) {
        findViewById<ImageView>(resourceId)?.setOnClickListener(this@WeatherForecastActivity)
    }

    fun showProgressDialog(message: String) {
        try {
            val builder = AlertDialog.Builder(this)
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.dialog_wait_progress, null)
            view.findViewById<TextView>(R.id.wait_progress_textview).text = message
            builder.setView(view)
            builder.setCancelable(false)
            loadingDialog = builder.create()
            loadingDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissLoadingDialog() {
        if (!isFinishing) {
            loadingDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    fun refreshWeather(
        reference: WeakReference<*>,
        showProgress: Boolean,
        updateAllLocations: Boolean,
        isFromMenu: Boolean,
        refreshWidgets: Boolean
    ) {
        try {
            // Offline, the request is dropped, a toast is shown and the pull-to-refresh spinner is
            // stopped.
            if (!NetworkUtilities.isConnected(applicationContext)) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.msg_no_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
                swipeRefreshLayout?.isRefreshing = false
                return
            }
            if (showProgress) {
                if (!isFinishing) {
                    dismissLoadingDialog()
                }
                // The progress dialog is shown only while the caller's reference is still alive.
                // It cannot be cancelled, so it stays until dismissLoadingDialog runs.
                if (reference.get() != null) {
                    showProgressDialog(resources.getString(R.string.msg_updating_weather))
                }
            }
            // -1 asks for every location. Otherwise only the page on screen is updated.
            viewModel.requestWeatherUpdate(
                if (updateAllLocations) -1 else viewModel.myLocationIndex,
                isFromMenu,
                refreshWidgets
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // -------------------------------------------------------------------------
    // Page listener
    // -------------------------------------------------------------------------

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        Utilities.writeLogAsync(
            applicationContext,
            "[vpg] onPageSelected"
        )
        viewModel.myLocationIndex = position
        updateLocationTitle()
        val fragment = fragmentCache[viewModel.myLocationIndex]
        if (fragment != null) {
            // The pull-to-refresh state follows the page. A page whose fragment is not cached
            // keeps the previous state.
            setRefreshEnabled((fragment as BaseForecastFragment).pullToRefreshEnabled)
        }
        updateView(true)
        viewModel.pageChangeCount++
        if (viewModel.pageChangeCount == (rcHelper.remoteConfig.getLong("ad_is_trigger1") ?: 50L)) {
            showInterstitialForAction("scroll")
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.menu_hourly -> {
                if (viewModel.selectedPage == 3) {
                    return
                }
                gaHelper.logPageView("pv_wf_hourly")
                gaHelper.logEvent("page_view", "onClick", "hourly forecast")
                loadFragments(3)
            }
            R.id.menu_graphs -> {
                // Returns only when the graph page already on screen matches the stored mode.
                // Otherwise it switches to that mode's page.
                if (viewModel.graphsMode == viewModel.graphsModeHourly && viewModel.selectedPage == 5) {
                    return
                }

                if (viewModel.graphsMode == viewModel.graphsModeDaily && viewModel.selectedPage == 6) {
                    return
                }

                openGraphs()
            }
            R.id.menu_graphs_hourly -> {
                if (viewModel.graphsMode == viewModel.graphsModeHourly) {
                    return
                }
                viewModel.graphsMode = viewModel.graphsModeHourly
                gaHelper.logEvent("page_view", "onClick", "graphs hourly")
                openGraphs()
            }
            R.id.menu_graphs_daily -> {
                if (viewModel.graphsMode == viewModel.graphsModeDaily) {
                    return
                }
                viewModel.graphsMode = viewModel.graphsModeDaily
                gaHelper.logEvent("page_view", "onClick", "graphs daily")
                openGraphs()
            }
            R.id.menu_wind -> {
                if (viewModel.selectedPage == 4) {
                    return
                }
                gaHelper.logPageView("pv_wf_wind")
                gaHelper.logEvent("page_view", "onClick", "wind forecast")
                loadFragments(4)
            }
            R.id.menu_moon -> {
                if (viewModel.selectedPage == 7) {
                    return
                }
                gaHelper.logPageView("pv_wf_moon")
                gaHelper.logEvent("page_view", "onClick", "moon forecast")
                loadFragments(7)
            }
            R.id.menu_daily -> {
                if (viewModel.selectedPage == 2) {
                    return
                }
                gaHelper.logPageView("pv_wf_daily")
                gaHelper.logEvent("page_view", "onClick", "daily forecast")
                loadFragments(2)
            }
            R.id.menu_current -> {
                if (viewModel.selectedPage == 1) {
                    return
                }
                gaHelper.logPageView("pv_wf_current")
                gaHelper.logEvent("page_view", "onClick", "main page")
                loadFragments(1)
            }
        }
    }

    fun loadFragments(newPositionKey: Int) {
        Timber.d("[wfa] loadFragments")

        // Only premium users change pages. Others get just the background visibility update.
        if (appConfig.isPremium()) {
            viewModel.selectedPage = newPositionKey
            updateTabIcons(newPositionKey)
            pagerAdapter?.notifyDataSetChanged()
        }
        updateBackgroundVisibility()
    }

    fun openGraphs() {
        if (viewModel.graphsMode == viewModel.graphsModeHourly) {
            gaHelper.logPageView("pv_wf_graphs_hourly")
            loadFragments(5)
        } else {
            gaHelper.logPageView("pv_wf_graphs_daily")
            loadFragments(6)
        }
    }

    fun openManageLocations() {
        val intent = Intent(
            baseContext, ManageLocationsActivity::class.java
        )
        locationCount = Locations.getInstance(applicationContext).count()
        intent.putExtra("result_code", locationRequestCode)
        viewModel.loadInterstitial(this)
        launchForResult(resultLauncher, intent)
    }

    fun updateView(showForPrevNext: Boolean) {
        Timber.d("[wfa] update view, index = %s", viewModel.myLocationIndex)

        val locations =
            Locations.getInstance(applicationContext)

        val location = locations.get(viewModel.myLocationIndex) ?: run {
            Utilities.writeLogAsync(applicationContext,"[wfa] location is null...")
            return
        }

        updateLocationTitle()

        // Updated before the weather data checks, so the key follows the selected location even
        // when no data has loaded.
        lastLocationKey = getLocationKey()

        // A location with no weather data, or no current condition, keeps its previous background
        // and animation.
        val wd = location.weatherData ?: run {
            Utilities.writeLogAsync(applicationContext,"[wfa] wd is null...")
            return
        }

        if (wd.currentCondition == null) {
            Utilities.writeLogAsync(applicationContext,"[wfa] wdcc is null...")
            return
        }

        // handle animation here
        if (pagerAdapter == null) {
            return
        }

        var surfaceId = 0
        try {
            try {
                // A missing or non-numeric value leaves surfaceId at 0.
                surfaceId = prefs.getString(
                    nxsW.xnfLrVVsvxJK, "0").toInt()
            } catch (e: NumberFormatException) {
            }

            // Ids at or above this bound are treated as downloaded themes. One whose package and
            // module are both gone is reset, and 0 is used from then on.
            if (surfaceId >= appConfig.refreshInterval) {
                // reset a downloaded theme whose package or module is gone
                val icmName = prefs.getString("weatherBackgroundModuleName", "")
                val packageName = WeatherThemeUtilities.loadTheme(this, appConfig, prefs)
                    .packageName
                if (!PackageUtilities.isPackageInstalled(this, packageName) && !modulesInstaller.isModuleInstalled(icmName)) {
                    Timber.d("[wfa] [wbg] package ${WeatherThemeUtilities
                        .loadTheme(this, appConfig, prefs)
                        .packageName
                    } (icm=$icmName) does not exist, reset")
                    WeatherThemeUtilities.resetTheme(this, prefs)
                    surfaceId = 0
                }
            }

            if (WeatherThemeUtilities.isHighIndex( surfaceId ) && (weatherAnimationView != null)) {
                window.setBackgroundDrawableResource(R.color.foreground)
                weatherAnimationView?.visibility = View.VISIBLE
                val backgroundImage = findViewById<ImageView>(R.id.background_image)
                backgroundImage.setImageResource(R.drawable.background_0)

                val packageName = WeatherThemeUtilities.loadTheme(this, appConfig, prefs).packageName
                if (weatherAnimationView != null) {
                    findViewById<View>(R.id.background_image).visibility = View.GONE
                    val cc = WeatherUtilities
                        .getCurrentCondition(this, prefs, viewModel.myLocationIndex)
                    cc?.let {
                        val conditionId = it.conditionId
                        val windDegree = it.windDir.toInt()
                        val windSpeed = it.windSpeedKmph.toFloat()
                        val isNight = MyLocation.isNight(
                            viewModel.myLocationIndex,
                            this
                        )

                        Utilities.writeLogAsync(
                            this,
                            "[wfa] [ani] p, $packageName"
                        )
                        Utilities.writeLogAsync(
                            this,
                            "[wfa] [ani] setting animation, $conditionId"
                        )

                        weatherAnimationView?.setAnimation(
                            packageName,
                            WeatherAnimationHelper.createAnimation(
                                applicationContext, prefs,
                                packageName, conditionId,
                                true, windSpeed,
                                if (windDegree < 180) 1 else 0,
                                isNight, screenSize[0], screenSize[1]
                            )
                        )
                        Utilities.writeLogAsync(
                            this,
                            "[wfa] [ani] start"
                        )
                        weatherAnimationView?.start(
                            prefs.getBoolean("animation_sounds", false))
                    }
                }
            } else {
                weatherAnimationView?.stop()
                weatherAnimationView?.visibility = View.GONE
                findViewById<View>(R.id.background_image).visibility = View.VISIBLE
                window.setBackgroundDrawable(null)

                // A page change sets the background 200 ms later through the image view. Other
                // updates set it right away.
                if (!showForPrevNext) {
                    setThemeBackground(surfaceId)
                } else {
                    findViewById<ImageView>(R.id.background_image)?.postDelayed(ThemeBackgroundTask(surfaceId,
                        4, this), 200)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.d("[wfa] [sbg] error!!! - %s", e.message)
            window.setBackgroundDrawableResource(R.color.foreground)
        }
    }

    fun setThemeBackground(surfaceId: Int) {
        try {
            pagerAdapter?.let { adapter ->
                val fragment = adapter.getFragmentAt(viewModel.myLocationIndex) as BaseForecastFragment
                // Ids strictly between 0 and the downloaded-theme bound are built-in color themes.
                // The other ids get a drawable from the current fragment.
                if (surfaceId != 0 && surfaceId < appConfig.refreshInterval) {
                    val theme = WeatherThemeUtilities.loadTheme(applicationContext, appConfig, prefs)
                    if (theme.backgroundType == "gradient") {
                        Utilities.writeLogAsync(applicationContext, "[wfa] [wbg] setting gradient color")
                        // A middle color of 0 means "no middle stop", which gives a two-color
                        // gradient. A fully transparent black middle stop therefore cannot be
                        // used.
                        val drawable = if (theme.gradientMiddle != 0) {
                            GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                intArrayOf(theme.gradientStart, theme.gradientMiddle, theme.gradientEnd)
                            )
                        } else {
                            GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                intArrayOf(theme.gradientStart, theme.gradientEnd)
                            )
                        }
                        drawable.cornerRadius = 0.0f
                        (findViewById<View>(R.id.background_image) as ImageView).setImageDrawable(drawable)
                    } else {
                        Utilities.writeLogAsync(applicationContext, "[wfa] [wbg] setting fixed color")
                        val color = theme.gradientStart
                        (findViewById<View>(R.id.background_image) as ImageView).setImageDrawable(ColorDrawable(color))
                    }
                } else {
                    Utilities.writeLogAsync(applicationContext, "[wfa] [wbg] in doUpdateView, setting drawable")
                    val cc = WeatherUtilities.getCurrentCondition(this, prefs, viewModel.myLocationIndex)
                    val conditionId = cc?.conditionId ?: 0
                    val drawable = fragment.createBackgroundDrawable(
                        applicationContext, appConfig, surfaceId, conditionId, screenSize[0], screenSize[1]
                    )
                    if (drawable != null) {
                        if (MyLocation.isNight(viewModel.myLocationIndex, this)) {
                            // mutate() gives this drawable its own state, so the day or night
                            // filter does not tint other users of the same resource.
                            drawable.mutate().colorFilter = GraphicsUtils.nightColorFilter()
                        } else {
                            drawable.mutate().colorFilter = GraphicsUtils.dayColorFilter()
                        }
                        (findViewById<View>(R.id.background_image) as ImageView).setImageDrawable(drawable)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure falls back to the bundled default background.
            Utilities.writeLogAsync(this, "[wfa] [wbg] error loading back")
            (findViewById<View>(R.id.background_image) as ImageView).setImageResource(R.drawable.background_0)
            e.printStackTrace()
        }
    }

    fun getLocationKey(): String {
        val locations =
            Locations.getInstance(
                applicationContext
            )
        val location = locations.get(viewModel.myLocationIndex)
        // Latitude and longitude are joined with no separator. For example, 51.5 and -0.12 give
        // "51.5-0.12".
        return "${location.latitude}${location.longitude}"
    }

    fun loadBannerAd() {
        val layout = getBannerLayout(this)
        layout?.let {
            val builder = AdOptions.Builder(this)
            builder.contextRef = WeakReference(this)
            builder.adRootLayoutId = it.id
            builder.adKey = "BANNER_GENERAL"
            adHelper.loadBanner(AdOptions(builder), bannerListener)
        }
    }

    var lastLocationKey = ""

    fun updateBackgroundVisibility() {
        backgroundImage?.let { view ->
            view.visibility = View.VISIBLE
            // Page 1 always shows the overlay tint. The alpha comes from the resource and replaces
            // the color's own alpha.
            if (viewModel.selectedPage == 1) {
                val baseColor = GraphicsUtils.getColor(
                    R.color.viewBackground,
                    this@WeatherForecastActivity
                )
                view.setBackgroundColor(
                    Color.argb(
                        resources.getInteger(R.integer.alpha_graphs_background),
                        Color.red(baseColor),
                        Color.green(baseColor),
                        Color.blue(baseColor)
                    )
                )
            } else {
                val wallpaperId = try {
                    prefs.getString("weatherTheme", "0").toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0
                }

                // Built-in color themes hide the overlay. Other themes get the background color at
                // the configured alpha.
                if (wallpaperId != 0 && wallpaperId < appConfig.refreshInterval) {
                    view.visibility = View.GONE
                } else {
                    val baseColor = GraphicsUtils.getColor(
                        R.color.backgroundColor,
                        this@WeatherForecastActivity
                    )
                    view.setBackgroundColor(
                        Color.argb(
                            resources.getInteger(R.integer.alpha_backgroundColors),
                            Color.red(baseColor),
                            Color.green(baseColor),
                            Color.blue(baseColor)
                        )
                    )
                }
            }
        }
    }

    override fun onPause() {
        Utilities.writeLogAsync(
            applicationContext,
            "[wfa] pause"
        )
        weatherAnimationView?.stop()

        val locations =
            Locations.getInstance(applicationContext)
        if (locations.count() > 0 && locations.get(0) != null) {
            val locationName: String = locations.get(0).locationName
        }

        // Unregistering a receiver that was never registered throws, for example when onResume did
        // not get that far.
        try {
            applicationContext.unregisterReceiver(
                messageReceiver
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dismissLoadingDialog()

        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        Utilities.writeLogAsync(applicationContext, "[wfa] [aoa] onStart")
        // A return from an inner screen (flag true) never shows an app open ad. The flag is
        // cleared below on every start either way, so only the single next onStart is suppressed.
        if (!activityLaunched) {
            Timber.d("[wfa] [aoa] not displayedActivity, launches = %s", launchCount)
            val launches = rcHelper.remoteConfig.getLong("app_launches_until_app_open") ?: 3L
            // launchCount here already includes this launch's increment from performLaunch.
            // skipAppOpenAd stays true until prepareUi gets past its first steps, so a failure
            // there also blocks the ad here.
            if (launchCount > launches && appConfig.isLocationEnabled() && !skipAppOpenAd) {
                Timber.d(
                    "[wfa] [aoa] onStart, show, is available = %s",
                    adHelper.appOpenManager!!.isAdAvailable(application)
                )
                // Random().nextInt(100) + 1 is in 1..100, so r <= percentage passes percentage
                // times in 100. For example, 30 gives a 30% chance, and a missing value (100)
                // always passes.
                val r = Random().nextInt(100) + 1
                val percentage = (rcHelper.remoteConfig.getLong("app_open_ads_percentage") ?: 100L).toInt()
                if (r <= percentage) {
                    if (adHelper.appOpenManager!!.isAdAvailable(application)) {
                        pagerAdapter?.let {
                            (it.getFragmentAt(viewModel.myLocationIndex) as BaseForecastFragment).onAppOpenAd()
                        }
                        showAppOpenAd()
                    }
                }
            }
        }
        Timber.d("[wfa] [aoa] reset displayedActivity")
        activityLaunched = false
    }

    override fun onStop() {
        appConfig.saveState()
        super.onStop()
    }

    override fun onDestroy() {
        setSupportActionBar(null)
        dismissLoadingDialog()
        Utilities.writeLogAsync(applicationContext, "[wfa] performing cleanup...")
        System.gc()
        fragmentCache.clear()
        try {
            // Dropping the adapter and listeners releases the pager's references to this
            // activity's fragments.
            viewPager?.let {
                it.adapter = null
                it.clearOnPageChangeListeners()
                it.removeAllViews()
                viewPager = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val cache = fragmentCache
        try {
            // Saves the current page's pull-to-refresh state. onRestoreInstanceState applies it
            // through the shared weak reference.
            if (cache[viewModel.myLocationIndex] != null) {
                outState.putBoolean(
                    "ptr_state",
                    (cache[viewModel.myLocationIndex] as BaseForecastFragment).pullToRefreshEnabled
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        setRefreshEnabled(savedInstanceState.getBoolean("ptr_state"))
        // The framework restore is skipped while finishing, and a failure in it is only logged.
        if (!isFinishing) {
            try {
                super.onRestoreInstanceState(savedInstanceState)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun refreshFragment(currentFragment: BaseForecastFragment) {
        Utilities.writeLogAsync(applicationContext, "[wfa] [mapf] update fragment")
        if (!isFinishing) {
            if (!currentFragment.isStateSaved) {
                // Detaching and then attaching the same fragment rebuilds its view. The refresh is
                // skipped once state is saved, because the fragment manager rejects changes after
                // that point.
                currentFragment.invalidateData()
                try {
                    Utilities.writeLogAsync(applicationContext, "[wfa] [mapf] updating...")
                    supportFragmentManager.beginTransaction().detach(currentFragment)
                        .commitAllowingStateLoss()
                    supportFragmentManager.beginTransaction().attach(currentFragment)
                        .commitAllowingStateLoss()
                    // Runs both commits now, so the rebuilt view is in place when this returns.
                    supportFragmentManager.executePendingTransactions()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun updateFragmentData( forceRefresh: Boolean ) {
        Timber.d("[wfa] update data, viewModel.getMyLocationIndex() = %s", viewModel.myLocationIndex)
        pagerAdapter?.let {
            // The safe cast leaves a fragment of another type untouched.
            val currentFragment = it.getFragmentAt(viewModel.myLocationIndex) as? BaseForecastFragment

            currentFragment?.let { fragment ->
                refreshFragment(fragment)
            }

            if (forceRefresh) {
                if (viewModel.myLocationIndex > 0) {
                    refreshFragment(it.getFragmentAt(viewModel.myLocationIndex - 1) as BaseForecastFragment)
                }
                if (viewModel.myLocationIndex + 1 < it.count) {
                    // it.count is the location count, so the last page has no right neighbour to
                    // refresh.
                    refreshFragment(it.getFragmentAt(viewModel.myLocationIndex + 1) as BaseForecastFragment)
                }
            }
        }
    }

    fun setCurrentPage(currentLocationIndex: Int){
        Utilities.writeLogAsync(
            this,
            "[bff] [wfa] setting current page"
        )
        viewPager?.let {
            if (it.currentItem != currentLocationIndex) {
                it.setCurrentItem(currentLocationIndex, false)
            }
        }

        updateLocationTitle()
    }

    fun updateLocationTitle() {
        toolbar?.let {
            val locationText = it.findViewById<TextView>(R.id.toolbarTextView)
            locationText?.let { view ->
                Utilities.writeLogAsync(
                    this,
                    "[bff] [wfa] setLocationText"
                )

                val locations =
                    Locations.getInstance(applicationContext)
                val saveCurrLocation = locations.get(viewModel.myLocationIndex)
                view.text = saveCurrLocation.locationName

                // card listener
                view.setOnClickListener(ActivityClickListener(this, 1))

                val imageView = toolbar?.findViewById<ImageView>(R.id.imageFavView)
                imageView?.setOnClickListener(ActivityClickListener(this, 2))
            }
        }
    }

    // steps the loading progress bar over the app open ad timeout
    fun startProgressBar(progressBar: ProgressBar, loadingText: TextView) {
        // Each step waits timeout / max ms. For example, 8000 ms over a max of 100 gives 80 ms per
        // step.
        val totalDuration = appOpenStats.getTimeout()
        val max = progressBar.max
        val totalStepDelay = totalDuration / max
        loadingText.text = "${resources.getString(R.string.progress_step_1)}..."
        // lifecycleScope stops the steps once the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            for (step in 1..max) {
                delay(totalStepDelay)
                progressBar.progress = step
            }
        }
    }

    fun refreshLiveWallpaper() {
        // Graph pages are rebuilt after a unit change.
        if (viewModel.selectedPage == 5 || viewModel.selectedPage == 6) {
            setUpUi(viewModel.myLocationIndex)
        }
        invalidateOptionsMenu()
        refreshAll(true)

        // broadcast to update live wallpaper
        val applicationContext = applicationContext
        val intent = Intent()
        intent.action = LiveWallpaperBroadcastReceiver.getUpdateAction(applicationContext)
        // A local broadcast reaches only receivers inside this app.
        val bm = LocalBroadcastManager.getInstance(applicationContext)
        bm.sendBroadcast(intent)
    }

    fun refreshAll(forceRefresh: Boolean) {
        updateView(false)
        updateFragmentData(forceRefresh)
    }

    fun setUpUi(
        currentPageKey: Int
    ) {
        Utilities.writeLogAsync(
            this,
            "[wfa] set-ui"
        )

        updateBackgroundVisibility()

        val moonTab = findViewById<ImageView>(R.id.menu_moon)
        appConfig.clearCache()
        appConfig.scheduleUpdates()
        moonTab.visibility = View.GONE

        val graphsTab = findViewById<ImageView>(R.id.menu_graphs)
        appConfig.refreshData()
        graphsTab.visibility = View.VISIBLE

        if (prefs.getString("weatherServer", "7")
            == "12" && !rcHelper.remoteConfig.getBoolean("enable_nws_server")) {
            // Server "12" is allowed only while the remote flag enables it. Otherwise the
            // preference falls back to "7".
            prefs.putString("weatherServer", "7")
        }

        // refresh swipe
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeLayoutRef = WeakReference(swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(
            WeatherForecastCallbacks(this, 0)
        )

        // view pager
        Timber.d("[wfa] creating adapter")
        pagerAdapter = MyAdapter(
            supportFragmentManager
        )
        val pager = findViewById<ViewPager>(R.id.forecastPager)
        viewPager = pager
        pager?.apply {
            adapter = pagerAdapter
            addOnPageChangeListener(
                this@WeatherForecastActivity
            )
            // Keeps one page on each side alive. updateFragmentData refreshes exactly those two
            // neighbours.
            offscreenPageLimit = 1
        }

        updateView(false)

        // set toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        updateToolbarVisibility()

        bindOnClick(R.id.menu_current)
        bindOnClick(R.id.menu_hourly)
        bindOnClick(R.id.menu_daily)
        bindOnClick(R.id.menu_wind)
        bindOnClick(R.id.menu_moon)
        bindOnClick(R.id.menu_graphs)
        bindOnClick(R.id.menu_graphs_daily)
        bindOnClick(R.id.menu_graphs_hourly)

        val navigationView: NavigationView = findViewById(R.id.navigation_view)
        drawerLayout = findViewById(R.id.drawer_layout)

        val width: Int
        // defaultDisplay.getMetrics is deprecated from Android R, which has currentWindowMetrics
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics: WindowMetrics = windowManager.currentWindowMetrics
            width = metrics.bounds.width()
        } else {
            val displayMetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
        }

        // the navigation view takes the full screen width
        val params = navigationView.layoutParams as DrawerLayout.LayoutParams
        params.width = width
        navigationView.layoutParams = params

        val navHeader = navigationView.getHeaderView(0)
        val colorHeaderBackground = GraphicsUtils.getColor(
            R.color.sectionBackground, applicationContext)

        navHeader.setBackgroundColor(colorHeaderBackground)

        appConfig.configureSlidingMenu(this, navigationView,
            isTablet,
            SlideListener(this)
        )

        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)

        navigationView.setNavigationItemSelectedListener(navigationListener)

        val toggle: ActionBarDrawerToggle = WeatherActionBarDrawerToggle(
            this,
            drawerLayout, toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        )

        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()

        val locations = Locations.getInstance(applicationContext)
        locationCount = locations.count()

        // Set before setCurrentPage, so the title and page change use the requested index.
        viewModel.myLocationIndex = currentPageKey

        updateTabIcons(viewModel.selectedPage)

        Utilities.writeLogAsync(
            this,
            "[wfa] set current page"
        )
        setCurrentPage( viewModel.myLocationIndex )

        // Non-premium users are sent to the detail screen for the selected page, which does
        // nothing for page 1.
        if (!appConfig.isPremium()) {
            openForecastDetail(viewModel.selectedPage)
        }

        // The extra is removed after use, so the confirmation opens once per intent.
        if (intent.hasExtra("new_premium_subscription")) {
            activityLaunched = true
            startActivity(Intent(this, PremiumConfirmationActivity::class.java))
            intent.removeExtra("new_premium_subscription")
        }

        viewModel.uiEvent.observe(this, Observer(SetupUiObserver(this)))
    }

    fun showRatingDialog() {
        val location = myLocation
        val defaultMarketLink = StoreConstants.getStoreLink(this)
        appConfig.showRatingPrompt()
        val context = this
        val prefs = context.prefs

        val title = context.resources.getString(R.string.rate_app_title)
        val body = context.resources.getString(R.string.rate_app_message)
        val later = context.resources.getString(R.string.rate_app_button_positive)
        val noRate = context.resources.getString(R.string.rate_app_button_negative)
        val config = context.rcHelper

        if (config.getInt("app_extended_rating") == 1) {
            if (!isFinishing) {
                // A one-slot holder lets the rating listener reach the dialog, which only exists
                // after show() below.
                val dialogs = arrayOfNulls<AlertDialog>(1)
                val builder = AlertDialog.Builder(context)

                // define the layout
                val layout = LinearLayout(context)
                layout.orientation = LinearLayout.VERTICAL
                layout.gravity = Gravity.CENTER_HORIZONTAL
                val standardEdgeWidth = context.resources.getDimension(R.dimen.standard_edge_width).toInt()
                layout.setPadding(standardEdgeWidth, standardEdgeWidth, standardEdgeWidth, standardEdgeWidth)

                val themedParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // text
                val tvExplanation = TextView(context)
                tvExplanation.text = body
                tvExplanation.textSize = context.resources.getInteger(R.integer.text_size_rating).toFloat()
                tvExplanation.layoutParams = themedParams

                layout.addView(tvExplanation)

                // rating bar
                val ratingBar = RatingBar(context)
                ratingBar.setPadding(0, standardEdgeWidth, 0, 0)
                ratingBar.layoutParams = themedParams
                ratingBar.numStars = 5
                ratingBar.stepSize = 1.0f
                layout.addView(ratingBar)

                builder.setTitle(title)
                builder.setView(layout)
                builder.setCancelable(false)

                ratingBar.onRatingBarChangeListener = RatingChangeListener(
                    prefs,
                    ratingBar,
                    context,
                    defaultMarketLink,
                    config,
                    location,
                    "7.10.1",
                    dialogs
                )
                builder.setPositiveButton(later, RatingButtonListener(prefs, 2))
                builder.setNegativeButton(noRate, RatingButtonListener(prefs, 3))
                builder.create()

                dialogs[0] = builder.show()
            }
        }
        else if (!isFinishing) {
            // A theme id of 0 uses the context's default alert dialog theme.
            val dialog = AlertDialog.Builder(context, 0)

            dialog.setMessage(body)
            dialog.setCancelable(false)

            // positive
            dialog.setPositiveButton(title, RateButtonListener(prefs, context, 0, defaultMarketLink))

            // neutral
            dialog.setNeutralButton(later, RatingButtonListener(prefs, 0))

            // negative
            dialog.setNegativeButton(noRate, RatingButtonListener(prefs, 1))

            // create alert dialog
            dialog.create()

            // show alert
            dialog.show()
        }
    }

    fun updateTabIcons(newPositionKey: Int) {
        val tabCurrent = findViewById<ImageView>(R.id.menu_current)
        val tabDaily = findViewById<ImageView>(R.id.menu_daily)
        val tabHourly = findViewById<ImageView>(R.id.menu_hourly)
        val tabWind = findViewById<ImageView>(R.id.menu_wind)
        val tabMoon = findViewById<ImageView>(R.id.menu_moon)
        // A missing current tab means the main layout is not inflated yet, so nothing is updated.
        if ( tabCurrent == null ) {
            return
        }
        // Any failure while reading the config counts as "do not refresh".
        val refreshBanner = try {
            rcHelper.getInt("refresh_banner_on_page_change") == 1
        } catch (e: Exception) {
            false
        }
        if (refreshBanner) {
            try {
                getBannerLayout(this)?.let {
                    val builder = AdOptions.Builder(this)
                    builder.contextRef = WeakReference(this)
                    builder.adRootLayoutId = it.id
                    builder.adKey = "BANNER_GENERAL"
                    adHelper.loadBanner(AdOptions(builder), null)
                }
            } catch (e: Exception) {
                // A failure while loading the banner is rethrown, wrapped, rather than swallowed.
                throw RuntimeException(e)
            }
        }

        // set all to inactive
        tabCurrent.setImageResource(R.drawable.menu_conditions)
        tabDaily.setImageResource(R.drawable.menu_forecast)
        tabHourly.setImageResource(R.drawable.menu_hourly)
        val tabGraphs = findViewById<ImageView>(R.id.menu_graphs)
        tabGraphs.setImageResource(R.drawable.menu_graphs)
        tabWind.setImageResource(R.drawable.menu_wind)
        tabMoon.setImageResource(R.drawable.menu_moon)
        findViewById<View>(R.id.menu_graphs_daily).visibility = View.GONE
        findViewById<View>(R.id.menu_graphs_hourly).visibility = View.GONE

        // All tabs were reset to inactive above, so exactly one tab, or none for unknown keys,
        // ends up active.
        when (newPositionKey) {
            1 -> tabCurrent.setImageResource(R.drawable.menu_conditions_active)
            2 -> tabDaily.setImageResource(R.drawable.menu_forecast_active)
            3 -> tabHourly.setImageResource(R.drawable.menu_hourly_active)
            4 -> tabWind.setImageResource(R.drawable.menu_wind_active)
            5, 6 -> {
                tabGraphs.setImageResource(R.drawable.menu_graphs_active)
                // show the switch to the other graphs mode
                if (viewModel.selectedPage == 5) {
                    findViewById<View>(R.id.menu_graphs_daily).visibility = View.VISIBLE
                    viewModel.graphsMode = viewModel.graphsModeHourly
                } else {
                    findViewById<View>(R.id.menu_graphs_hourly).visibility = View.VISIBLE
                    viewModel.graphsMode = viewModel.graphsModeDaily
                }
            }
            7 -> tabMoon.setImageResource(R.drawable.menu_moon_active)
        }
    }

    fun showAppOpenAd() {
        Timber.d("[wfa] [aoa] showAppOpenAd")

        // Blocks a new ad within 5 seconds of the last dismissal and draws the UI straight away.
        // The division truncates, so a gap of 4999 ms counts as 4 s and is still blocked, while
        // 5000 ms is allowed.
        val tsDiff = Calendar.getInstance().timeInMillis - viewModel.lastAdDismissTime
        if (tsDiff / 1000L < 5) {
            Timber.d(
                "[wfa] seconds since last disamiss = %s",
                (Calendar.getInstance().timeInMillis - viewModel.lastAdDismissTime) / 1000L
            )
            drawUi()
            return
        }

        // An intent that turns off app open ads makes this return before anything is shown.
        if (!intent.getBooleanExtra("show_app_open_ad", true)) {
            Timber.d("[wfa] [aoa] key is false...")
            return
        }

        Timber.d("[wfa] [aoa] >>>>>> show")

        // INVISIBLE rather than GONE, so the banner keeps its space while the ad is up.
        getBannerLayout(this)?.visibility = View.INVISIBLE

        adHelper.appOpenManager!!.showAd(
            application,
            this,
            ShowAppOpenAdListener(this)
        )
    }

    // ---------------------------------------------------------------------------------------------
    // interstitials
    // ---------------------------------------------------------------------------------------------

    fun showInterstitialForAction( action: String ) {

        if (!appConfig.isLocationEnabled()) {
            return
        }

        // Nothing is shown until an interstitial has been reported ready.
        if (!interstitialReady) {
            return
        }

        // limit the number of action interstitials
        val adTrigger = viewModel.actionInterstitialCount
        // At most this many action interstitials are shown (default 3), counted in the view model.
        if (adTrigger >= (rcHelper.remoteConfig.getLong("ad_max_action_interstitials") ?: 3L).toInt()) {
            return
        }

        // check if this action is an interstitial trigger
        val interstitialAds = rcHelper.remoteConfig.getString("ad_show_interstitials_for_action")
        // The config is lowercased, so action names must be passed in lowercase. The match is a
        // plain substring test against the whole config string.
        val ads = interstitialAds.lowercase(Locale.getDefault())
        if (!ads.contains(action)) {
            return
        }

        Timber.d(tbMMSKjft.DUGrcrVLFOPmIS)
        viewModel.showInterstitialAdWithTimeout()
    }

}
