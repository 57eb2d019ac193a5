/*
 * Shows a two-column grid of weather background themes, lets the user pick one, and saves the
 * choice to preferences before finishing with RESULT_OK. onCreate fills the list from string
 * arrays in the app's own resources and from BackgroundInfo entries returned by
 * WeatherBackgroundsData, then may insert null entries that the grid draws as full-width ad rows.
 * A pick goes through handleThemeSelection, which turns away themes with a too-high version and
 * installs the theme's on-demand module if needed, showing progress in installDialog. It then
 * re-reads the full theme from the module's XML through loadThemeById before applyTheme stores it.
 * themes, backgroundInfos, installDialog and progressText carry state between these steps, so
 * loadThemeById can only find a theme once onCreate has set backgroundInfos.
 */
package com.zalrotra.skinning.weatherbackgrounds

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.Utilities
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.iab.IABUtils
import com.zalrotra.model.BackgroundInfo
import com.zalrotra.platform.InstallState
import com.zalrotra.platform.OnDemandModulesManager
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.preferences.ColorSaveListener
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.PackageUtilities
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.weather.base.GridSpacingItemDecoration
import com.zalrotra.weatherbackgrounds.WeatherBackgroundsData
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity

import com.zalrotra.ActivityBase
import dagger.hilt.android.AndroidEntryPoint

import java.lang.ref.WeakReference

import javax.inject.Inject

import app.callbacks.concatTwo
import app.callbacks.DialogActivityListener
import app.callbacks.DialogButtonListener
import app.callbacks.NavigationClickListener
import app.callbacks.ThemeSelectionCallback

import net.elrilin.ads.AdStyleOptions
import net.elrilin.ads.share.AdOptions
import net.elrilin.weather.animation.XmlParser

import timber.log.Timber

@AndroidEntryPoint(ActivityBase::class)
class WeatherBackgroundSelectionActivity : Hilt_WeatherBackgroundSelectionActivity() {

    /**
     * Number of null ad entries inserted into themes; the insertion loop in onCreate adds it to 16
     * to find the second ad slot.
     */
    var adCount = 0

    @Inject
    lateinit var iabUtils: IABUtils
    @Inject
    lateinit var adHelper: AdHelper
    @Inject
    lateinit var gaHelper: GaHelper
    @Inject
    lateinit var modulesInstaller: OnDemandModulesManager

    /**
     * Set when the install dialog layout is inflated; later Downloading states write the
     * percentage into it.
     */
    var progressText: TextView? = null
    var adapter: WeatherBackgroundAdapter? = null
    /**
     * Backing list handed to the adapter itself, so entries added later appear after
     * notifyDataSetChanged; null entries are ad slots.
     */
    var themes: ArrayList<WeatherBackgroundTheme?>? = null
    /**
     * Read from the "preview_premium_bg" preference; when true, a premium theme requested through
     * the "theme" extra is applied instead of blocked.
     */
    var premiumPreviewEnabled = false
    /**
     * Downloadable entries from WeatherBackgroundsData.load; loadThemeById searches only these, so
     * resource-packaged themes are never found there.
     */
    var backgroundInfos: List<BackgroundInfo>? = null
    /**
     * Created on the first Downloading state and reused afterwards, so only the first Downloading
     * state builds a dialog.
     */
    var installDialog: AlertDialog? = null
    /**
     * Registered in onCreate with resultCallback; tryPremiumPreview launches the trial screen
     * through it so the result comes back to that callback.
     */
    var themeLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * -1 means no theme was requested; any value from the "theme" extra that matches a loaded
     * theme is applied at once and the activity finishes.
     */
    var pendingThemeId: Int = -1

    /**
     * Receives the result of activities started through themeLauncher.
     */
    val resultCallback = ThemeSelectionCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(com.zalrotra.senseflipclockweather.R.layout.bk_v2_activity_theme_selection)

        // Activity result launchers must be registered before the activity reaches STARTED, which
        // is why this happens in onCreate.
        themeLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            resultCallback
        )

        setSupportActionBar(toolbar)
        setDisplayHomeAsUp(true) // Sets the back button (up navigation)
        setToolbarTitle(resources.getString(R.string.customize_weather_background))

        toolbar.setNavigationOnClickListener(NavigationClickListener(this))

        intent?.let {
            if (it.hasExtra("theme")) {
                // A missing or non-int extra leaves the default -1, which skips the pending-theme
                // path below.
                pendingThemeId = it.getIntExtra("theme", -1)
            }
        }

        // Value comes before key here, the same order prefs.getInt(0, key) uses in
        // tryPremiumPreview.
        prefs.putInt(100, "fp_wb_selection")

        // Leaving by back or up reports a cancel; only applyTheme replaces this with RESULT_OK.
        setResult(RESULT_CANCELED, intent)

        adHelper.loadBanner(
            AdOptions(
                AdOptions.Builder(this).apply {
                    activityRef = WeakReference(this@WeatherBackgroundSelectionActivity)
                    containerId = R.id.adContainer
                    placementId = "BANNER_GENERAL"
                }
            ),
            null
        )

        gaHelper.logEvent("page_view", "source", "pv_set_background")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = resources.getString(R.string.customize_weather_background)
            it.setHomeButtonEnabled(true)
        }

        // find the themes list
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)

        // initialize the recyclerview data
        themes = ArrayList()

        // get the selected weather background, to notify the adapter about it
        val selectedTheme = try {
            // The preference holds the id as a string, e.g. "12" gives 12; a non-numeric value
            // falls back to 0.
            prefs.getString("weatherTheme", "0").toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            0
        }
        // The current theme id is passed so the adapter can mark it in the grid.
        adapter = WeatherBackgroundAdapter(
            this,
            config,
            adHelper.createNativeAdLoader(
                AdOptions(
                    AdOptions.Builder(this).apply {
                        activityRef = WeakReference(this@WeatherBackgroundSelectionActivity)
                        nativeLayoutType = "LIST"
                        styleOptions = AdStyleOptions(
                            AdStyleOptions.Builder().apply {
                                backgroundColor = Color.WHITE
                                buttonBackgroundColor = Color.rgb(101, 180, 54)
                                backgroundColor = Color.WHITE
                                secondaryTextColor = Color.rgb(30, 30, 30)
                                titleColor = Color.rgb(10, 10, 10)
                                priceColor = Color.rgb(45, 45, 45)
                            }
                        )
                    }
                )
            ),
            themes,
            selectedTheme,
            rcHelper
        )
        val layoutManager = GridLayoutManager(this, 2)

        // A null entry, or a position past the end of themes (getOrNull), takes both of the 2
        // spans and fills a whole row; a theme takes one span, half a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // ad rows take the full width
                return if (themes?.getOrNull(position) == null) 2 else 1
            }
        }

        recyclerView.layoutManager = layoutManager

        // add space items
        val spacingInPixels = GraphicsUtils.dpToPx(this, 10)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(spacingInPixels))

        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.adapter = adapter
        adapter?.let {
            // Clicks on grid items go to a separate ThemeSelectionCallback instance, not
            // resultCallback.
            it.onItemClickListener = ThemeSelectionCallback(this)

            // load the themes
            Utilities.writeLogAsync(applicationContext, "[wbg] prepare data")
            // Load order is resource theme 0 first, then the downloadable themes, then resource
            // themes 1 to n-1. An exception stops the remaining loading, but themes added so far
            // stay.
            try {
                val prefsPackageManager = this.packageManager
                val themesResources = prefsPackageManager
                    .getResourcesForApplication(applicationContext.packageName)

                // Each entry both names the resource array to read and is parsed as the theme id
                // in addThemeFromResources.
                val backgroundSuffixes = resources.getStringArray(R.array.weatherBackgroundArray)

                // load packaged in APK theme
                addThemeFromResources(themesResources, 0, backgroundSuffixes)

                val list = WeatherBackgroundsData.load(this, rcHelper)
                backgroundInfos = list
                // backgroundInfos is set even when the list is null or empty; in that case no
                // downloadable themes are added.
                if (list != null && list.isNotEmpty()) {
                    for (info in list) {
                        Timber.d("[ico] loading not installed icon %s", info.packageName)
                        // These entries carry -1 for every colour; the full colours are read from
                        // the module later by loadThemeById.
                        themes?.add(toTheme(info))
                    }
                }

                // load packaged in APK themes
                for (i in 1 until backgroundSuffixes.size) {
                    addThemeFromResources(themesResources, i, backgroundSuffixes)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            premiumPreviewEnabled =
                prefs.getBoolean("preview_premium_bg", false)

            if (pendingThemeId >= 0) {
                val targetTheme = themes?.firstOrNull { theme -> theme?.themeId == pendingThemeId }
                if (targetTheme != null) {
                    // Blocked only when the theme is premium, the widget isn't enabled and premium
                    // preview is off. onCreate then returns before ad insertion and
                    // notifyDataSetChanged.
                    val blockedByPremium =
                        targetTheme.isPremium && !config.isWidgetEnabled() && !premiumPreviewEnabled
                    if (blockedByPremium) {
                        return
                    }
                    Utilities.writeLogAsync(
                        applicationContext,
                        "[wbg] >>> applying theme ${targetTheme.themeId}"
                    )
                    // applyTheme finishes the activity, so returning skips the rest of the grid
                    // setup.
                    applyTheme(targetTheme)
                    return
                }
            }

            // Worked trace with 20 themes: at i = 8 a null goes in, adCount becomes 1 and i jumps
            // to 10. At i = 17 (16 + 1) a second null goes in, adCount becomes 2 and pos becomes
            // 1. The target is now 18 but i is already 19, so at most two ads are inserted. Nine
            // or more themes give the first ad; 17 or more give the second.
            var pos = 0
            if (config.isLocationEnabled()) {
                // check at what position we need to add an AD
                if (themes != null) {
                    var i = 0
                    while (i < themes!!.size) {
                        if (i == 8) {
                            themes?.add(i, null)
                            adCount++
                            ++i
                        } else if (i == 16 + adCount) {
                            themes?.add(i, null)
                            adCount++
                            ++i
                            pos++
                        }
                        ++i
                    }
                }
                // Ads are loaded only when location is enabled; pos counts just the second ad
                // slot.
                it.adLoader?.loadAds(pos)
            }

            // Needed because themes was filled in place after the adapter was created with it.
            it.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the toolbar from the support action bar as the activity is torn down.
        setSupportActionBar(null)
    }

    /**
     * Asks for confirmation; the positive button hands the theme to ColorSaveListener, the
     * negative one to DialogButtonListener(1). trimIndent joins the two strings on separate lines.
     */
    fun showApplyDialog(theme: WeatherBackgroundTheme) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.weather_theme_save)
            .setMessage(
                """
                ${getString(R.string.weather_theme_save_1)}
                ${getString(R.string.weather_theme_save_2)}
                """.trimIndent()
            )
            .setPositiveButton(
                R.string.yes,
                ColorSaveListener(
                    4,
                    this,
                    theme
                )
            )
            .setNegativeButton(R.string.no, DialogButtonListener(1))
        alertDialogBuilder.create().show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only up navigation is handled, and it closes the screen without changing the result.
            android.R.id.home -> // Respond to the clicking of the actionbar back button
                finish()
        }
        // Returning false marks the item as not consumed, even after finish for home.
        return false
    }

    fun applyTheme(theme: WeatherBackgroundTheme) {
        // A null packageName is stored as the text "null", because a string template turns null
        // into "null".
        prefs.putString(
            "weatherThemePackageName",
            "${theme.packageName}"
        )
        prefs.putString(
            "weatherBackgroundModuleName",
            theme.moduleName
        )
        prefs.putString(
            "weatherBackgroundAssetPrefixName",
            theme.assetPrefix
        )
        Utilities.writeLogAsync(this, "[wbg] applying theme ${theme.themeId}")
        // The id is written last, after package, module and asset prefix, as a string, matching
        // the toInt parse in onCreate.
        prefs.putString("weatherTheme", "${theme.themeId}")

        // The theme built from current preferences gets its id, image, package and every colour
        // overwritten with the chosen theme's values.
        val newTheme = WeatherThemeUtilities.loadTheme(this, config, prefs)
        newTheme.themeId = theme.themeId
        newTheme.backgroundImage = theme.backgroundImage
        newTheme.packageName = theme.packageName
        newTheme.accentColor = theme.accentColor
        newTheme.panelColor = theme.panelColor
        newTheme.textColor = theme.textColor
        newTheme.secondaryTextColor = theme.secondaryTextColor
        newTheme.locationTextColor = theme.locationTextColor
        newTheme.temperatureTextColor = theme.temperatureTextColor
        newTheme.conditionTextColor = theme.conditionTextColor
        newTheme.detailsTextColor = theme.detailsTextColor
        newTheme.forecastTextColor = theme.forecastTextColor
        newTheme.hourlyTextColor = theme.hourlyTextColor
        newTheme.forecastPanelColor = theme.forecastPanelColor
        newTheme.graphLineColor = theme.graphLineColor
        newTheme.graphTextColor = theme.graphTextColor
        newTheme.dailyHighColor = theme.dailyHighColor
        newTheme.dailyLowColor = theme.dailyLowColor

        gaHelper.logEvent(
            "select_weather_background", "item_id",
            "skin_" + theme.themeId
        )

        // close activity
        setResult(RESULT_OK, intent)
        // The caller receives RESULT_OK with the same intent that started this activity.
        finish()
    }

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Builds a placeholder theme from a BackgroundInfo: id, package, premium and animated
         * flags, footer text, module, asset prefix and version are copied, while the second text,
         * all 22 colours (-1) and the preview URL ("") are left empty. loadThemeById later
         * supplies the real values.
         */
        @JvmStatic
        fun toTheme(info: BackgroundInfo): WeatherBackgroundTheme {
            val themeId = info.themeId
            val packageName = info.packageName
            val requiresPremium = info.isRequiresPremium
            val animated = info.isAnimated
            val footerText = info.footerText
            info.previewVideoUrl
            val moduleName = info.moduleName
            val assetPrefix = info.assetPrefix
            val version = info.version
            return WeatherBackgroundTheme(
                themeId,
                packageName,
                requiresPremium,
                animated,
                footerText,
                "",
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                "",
                moduleName,
                assetPrefix,
                version
            )
        }

        /**
         * Maps a skin string array onto a theme. Index 0 and 1 are text, 2 to 23 are colours via
         * Utilities.parseColor, 28 and 29 are premium and animated flags that are true only when
         * equal to "*1", and 30 is the preview URL when there are at least 34 entries. An array
         * shorter than 24 throws on indexing, which callers catch. position becomes the theme id,
         * and version is always 1.
         */
        @JvmStatic
        fun parseTheme(sPackageName: String, moduleName: String, childs: Array<String>, assetPrefix: String, position: Int): WeatherBackgroundTheme {
            var premiumField = false
            try {
                premiumField = childs.size > 28 && childs[28] == "*1"
            } catch (ignored: Exception) {}

            var animatedField = false
            try {
                animatedField = childs.size > 29 && childs[29] == "*1"
            } catch (ignored: Exception) {}

            // Example: a 30-entry array keeps previewUrl empty; a 34-entry array uses entry 30.
            var previewUrl = ""
            if (childs.size >= 34) {
                previewUrl = childs[30]
                childs[31]
                childs[32]
                childs[33]
            }

            return WeatherBackgroundTheme(
                position,
                sPackageName,
                premiumField,
                animatedField,
                childs[0],
                childs[1],
                Utilities.parseColor(childs[2]),
                Utilities.parseColor(childs[3]),
                Utilities.parseColor(childs[4]),
                Utilities.parseColor(childs[5]),
                Utilities.parseColor(childs[6]),
                Utilities.parseColor(childs[7]),
                Utilities.parseColor(childs[8]),
                Utilities.parseColor(childs[9]),
                Utilities.parseColor(childs[10]),
                Utilities.parseColor(childs[11]),
                Utilities.parseColor(childs[12]),
                Utilities.parseColor(childs[13]),
                Utilities.parseColor(childs[14]),
                Utilities.parseColor(childs[15]),
                Utilities.parseColor(childs[16]),
                Utilities.parseColor(childs[17]),
                Utilities.parseColor(childs[18]),
                Utilities.parseColor(childs[19]),
                Utilities.parseColor(childs[20]),
                Utilities.parseColor(childs[21]),
                Utilities.parseColor(childs[22]),
                Utilities.parseColor(childs[23]),
                previewUrl,
                moduleName,
                assetPrefix,
                1
            )
        }

        /**
         * Every pick first calls showPremiumBanner. A version above 623 gets an update dialog and
         * stops. An uninstalled module is downloaded first; an installed one is loaded and applied
         * at once.
         */
        @JvmStatic
        fun handleThemeSelection(activity: WeatherBackgroundSelectionActivity, theme: WeatherBackgroundTheme) {
            activity.config.showPremiumBanner()
            if (theme.version > 623) {
                val alertDialogBuilder = AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                // No dialog is shown on a finishing activity, but the method still returns.
                if (!activity.isFinishing) {
                    alertDialogBuilder
                        .setTitle(R.string.oops)
                        .setMessage(R.string.msg_version_not_supported)
                        .setPositiveButton(activity.getString(R.string.button_get_update), DialogActivityListener(activity, 1))
                        .setNegativeButton(activity.getString(R.string.cancel), DialogButtonListener(2))
                    alertDialogBuilder.show()
                }
                return
            }

            if (!activity.modulesInstaller.isModuleInstalled(theme.moduleName)) {
                // The activity is passed to the installer wrapped in a WeakReference.
                val listener = WeakReference(activity)
                activity.modulesInstaller.installModules(
                    arrayOf(theme.moduleName),
                    activity.getString(R.string.downloading_theme), listener
                ) { state: InstallState ->
                    when (state) {
                        is InstallState.Downloading -> {
                            // The first Downloading state builds and shows the dialog; later ones
                            // only update the percentage text, e.g. progress 40 shows "40%".
                            if (activity.installDialog == null && !activity.isFinishing && !activity.isDestroyed) {
                                activity.installDialog =
                                    AlertDialog.Builder(
                                        activity,
                                        android.R.style.Theme_Material_Light_Dialog_Alert
                                    )
                                        .setNegativeButton(R.string.no, DialogActivityListener(activity, 0))
                                        .create()

                                val inflater = activity.layoutInflater
                                // Inflated without a parent because the dialog supplies the
                                // container, hence the lint suppression.
                                @SuppressLint("InflateParams") val dialogLayout =
                                    inflater.inflate(R.layout.dialog_theme_installing, null)
                                activity.progressText = dialogLayout.findViewById(R.id.progressText)

                                activity.installDialog?.apply {
                                    setTitle(activity.getString(R.string.downloading_theme))
                                    setView(dialogLayout)
                                    // Not cancelable, so the negative button is the only way out
                                    // of the dialog.
                                    setCancelable(false)
                                    show()
                                }
                            } else {
                                activity.progressText?.text = "${state.progress}%"
                            }
                        }
                        is InstallState.Failed -> {
                            // An error dialog is shown only while the activity is not finishing.
                            if (!activity.isFinishing) {
                                AlertDialog.Builder(
                                    activity,
                                    android.R.style.Theme_Material_Light_Dialog_Alert
                                )
                                    .setMessage(R.string.installation_error)
                                    .setPositiveButton(activity.getString(R.string.ok), DialogButtonListener(0))
                                    .show()
                            }
                        }
                        is InstallState.Downloaded -> {
                            // A Downloaded state may list other modules; only one containing this
                            // theme's module dismisses the dialog and applies the theme.
                            if (state.modules.contains(theme.moduleName)) {
                                if (activity.installDialog != null && !activity.isFinishing && !activity.isDestroyed) {
                                    activity.installDialog!!.dismiss()
                                }
                                // Relies on loadThemeById finding the id among backgroundInfos; a
                                // null result makes the !! throw.
                                val selectedTheme = activity.loadThemeById(theme.themeId)!!
                                activity.applyTheme(selectedTheme)
                            }
                        }
                        else -> Unit
                    }
                }
            } else {
                // The module is already present, so the full theme is read from it straight away.
                val installedTheme = activity.loadThemeById(theme.themeId)!!
                activity.applyTheme(installedTheme)
            }
        }
    }

    /**
     * Uses a trial counter stored in prefs with a remote-config maximum (default 3). Example: max
     * 3 and used 2 stores 3 and launches the trial screen; the next call, with used 3, opens
     * PremiumActivity.
     */
    fun tryPremiumPreview(theme: WeatherBackgroundTheme) {
        val maxTrials = (rcHelper.remoteConfig.getLongOrNull("ani_bg_trial_max_trials") ?: 3L).toInt()
        val used = prefs.getInt(0, "preview_premium_bg_trials")
        val canApply = rcHelper.isPremiumTrialEnabled() && config.isLocationEnabled()
        // A trial also needs the remote flag on and location enabled; otherwise the user is sent
        // to PremiumActivity even with trials left.
        if (used < maxTrials && canApply) {
            // The counter is incremented before launch, so a trial counts even if the trial screen
            // is left without accepting.
            prefs.putInt(used + 1, "preview_premium_bg_trials")
            val intent = Intent(baseContext, TryPremiumActivity::class.java).apply {
                putExtra("themeId", theme.themeId)
                putExtra("trial_type", "hours")
                putExtra("hours", rcHelper.getTrialHours())
                putExtra("source_action", "weather_background")
            }
            themeLauncher!!.launch(intent)
        } else {
            // The toast shows only when trials are used up and a trial couldn't be applied anyway;
            // used up with canApply true goes to PremiumActivity silently.
            if (used >= maxTrials && !canApply) {
                Toast.makeText(this, R.string.premium_trial_full, Toast.LENGTH_LONG).show()
            }
            startActivity(Intent(this, PremiumActivity::class.java).apply {
                putExtra("source_action", "weather_background")
            })
        }
    }

    /**
     * Reads the resource string array whose name is built from "wb_skin_" and
     * backgroundSuffixes[pos] in this app's package, and adds the parsed theme to themes. A null
     * array adds nothing. The theme has no module or asset prefix, and its id is the suffix parsed
     * as an int.
     */
    fun addThemeFromResources(
        themesResources: Resources,
        pos: Int,
        backgroundSuffixes: Array<String>
    ) {
        var sTemp = ""
        val skinPackArray = PackageUtilities.getStringArrayFromPackage(
            themesResources,
            concatTwo("wb_skin_", backgroundSuffixes[pos]),
            packageName
        )
        try {
            if (skinPackArray != null) {
                // Set before parsing so the error log can name the theme whose array failed, e.g.
                // on a non-numeric suffix or a short array.
                sTemp = skinPackArray[0].trim()
                themes?.add(
                    parseTheme(
                        packageName,
                        "",
                        skinPackArray,
                        "",
                        Integer.parseInt(backgroundSuffixes[pos])
                    )
                )
            }
        } catch (e: Exception) {
            Utilities.writeLogAsync(applicationContext, "Error adding theme $sTemp")
            e.printStackTrace()
        }
    }

    /**
     * Returns the first theme whose XML loads for an entry in backgroundInfos with this id.
     * Example: prefix "rain" and id 42 read "<module path>/rain_background_packs" and the array
     * "wb_skin_42". It returns null when no entry matches, when every matching document is null,
     * or on any exception, including backgroundInfos being null.
     */
    fun loadThemeById(themeId: Int): WeatherBackgroundTheme? {
        try {
            for (info in backgroundInfos!!) {
                if (info.themeId == themeId) {
                    val sTemp = "wb_skin_${info.themeId}"
                    val backgroundPrefix = info.assetPrefix
                    val moduleName = info.moduleName
                    val path = modulesInstaller.getModulePath(moduleName) + "/" + backgroundPrefix + "_background_packs"
                    val doc = XmlParser.loadDocument(this, path)
                    // When the document can't be loaded, the loop goes on to later entries with
                    // the same id.
                    if (doc != null) {
                        val childs = XmlParser.getStringArray(sTemp, doc)
                        return parseTheme(packageName, info.moduleName, childs,
                            info.assetPrefix, info.themeId)
                    }
                }
            }
        } catch (e: Exception) {
            Utilities.writeLogAsync(this, "[wbg] error adding theme Id $themeId")
            e.printStackTrace()
        }
        return null
    }
}
