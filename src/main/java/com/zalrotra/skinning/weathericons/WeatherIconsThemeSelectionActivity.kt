/*
 * Shows a two-column grid of weather icon themes built from WeatherIconsData and filtered by
 * appConfig.filterCards, and lets the user pick one. A tap goes through handleThemeClick: themes
 * above the version cutoff get an upgrade dialog, an installed module is applied at once, and a
 * missing one is requested from OnDemandModulesManager. The install callback's states drive a
 * progress dialog kept in downloadDialog, an error dialog, or applyTheme, which stores the choice
 * in prefs and finishes with RESULT_OK. showPremiumPrompt and startPremiumTrial count trials in
 * prefs and route the user to TryPremiumActivity through trialLauncher or to PremiumActivity, so
 * they need onCreate to have registered trialLauncher first.
 */
package com.zalrotra.skinning.weathericons

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.platform.InstallState
import com.zalrotra.platform.OnDemandModulesManager
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weather.base.GridSpacingItemDecoration
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity

import com.zalrotra.ActivityBase
import dagger.hilt.android.AndroidEntryPoint

import java.lang.ref.WeakReference

import javax.inject.Inject

import net.elrilin.ads.share.AdOptions

import org.jacoco.core.pU.mwkIJKKxjyVFu

import timber.log.Timber

/**
 * Select a theme for showing weather icons
 */

@AndroidEntryPoint(ActivityBase::class)
class WeatherIconsThemeSelectionActivity : Hilt_WeatherIconsThemeSelectionActivity() {

    @Inject lateinit var gaHelper: GaHelper
    @Inject lateinit var adHelper: AdHelper
    @Inject lateinit var modulesInstaller: OnDemandModulesManager

    /**
     * Shared by the Downloading, Failed and Downloaded branches of the install callback; while it
     * is non-null, repeated Downloading updates do not open a second progress dialog.
     */
    var downloadDialog: AlertDialog? = null
    /**
     * Assigned in onCreate, first filled with every loaded entry and then replaced by the filtered
     * list that the adapter receives.
     */
    lateinit var themes: ArrayList<WeatherIconsTheme>
    /**
     * Registered in onCreate; startPremiumTrial launches it, so calling that method before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var trialLauncher: ActivityResultLauncher<Intent>

    val permissionResultCallback = ActivityResultCallback<Boolean> { }

    val activityResultCallback = ActivityResultCallback<ActivityResult> {}

    /**
     * Forwards adapter taps to the companion's handleThemeClick together with this activity.
     */
    val themeSelectedListener =
        WeatherIconsThemeAdapter.OnWeatherIconsThemeSelectedListener { theme ->
            handleThemeClick(this, theme)
        }

    /**
     * Only the positive button leads anywhere, passing the same theme on to startPremiumTrial;
     * cancel just closes the dialog.
     */
    fun showPremiumPrompt(selectedTheme: WeatherIconsTheme) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.try_premium_icons)
            .setMessage(
                """
                    ${getString(R.string.pm_premium_icon_info)}
                    ${getString(R.string.pm_premium_additional_info)}
                    """.trimIndent()
            )
            .setPositiveButton(R.string.try_it) { _: DialogInterface?, _: Int ->
                startPremiumTrial(
                    selectedTheme
                )
            }
            .setNegativeButton(R.string.button_cancel) { _, _ -> }
        val alert = builder.create()
        alert.show()
    }

    fun startPremiumTrial(selectedTheme: WeatherIconsTheme) {
        // Falls back to 3 trials when the remote config lookup yields null.
        val cloudTrials = rcHelper.remoteConfig.get("premium_icons_trial_max_trials") ?: 3L
        var maxTrials = cloudTrials.toInt()

        // number of premium icon previews already used
        val previewColorsCount =
            prefs.getInt(0, "preview_premium_icons_trials")

        // The trial is offered only when both checks pass and fewer previews than maxTrials are
        // used; with maxTrials 3, a stored count of 2 becomes 3 and TryPremiumActivity opens,
        // while a stored count of 3 goes to the else branch.
        val isPremium = rcHelper.isTrialEnabled() && appConfig.isLocationEnabled()
        if (previewColorsCount < maxTrials && isPremium) {
            // The counter is raised before launching, so a launched trial counts even if the user
            // leaves TryPremiumActivity at once.
            prefs.putInt(
                previewColorsCount + 1,
                "preview_premium_icons_trials"
            )

            val i1 = Intent(baseContext, TryPremiumActivity::class.java)
            i1.putExtra("themeId", selectedTheme.themeId)
            i1.putExtra("trial_type", mwkIJKKxjyVFu.vJzdKHdmwSq)
            i1.putExtra(mwkIJKKxjyVFu.vJzdKHdmwSq, rcHelper.getTrialPeriod())
            i1.putExtra("source_action", "weather_icons")
            trialLauncher.launch(i1)
        } else {
            // The toast needs both conditions: with maxTrials 3, a count of 3 and failed checks
            // shows it, while a count of 1 and failed checks goes straight to PremiumActivity
            // without it.
            if (previewColorsCount >= maxTrials && !isPremium) {
                Toast.makeText(
                    this,
                    R.string.wallpapers_subscription_info,
                    Toast.LENGTH_LONG
                ).show()
            }

            // jump directly to the billing activity
            val i2 = Intent(this, PremiumActivity::class.java)
            i2.putExtra("source_action", "weather_icons")

            startActivity(i2)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_widget_skin)

        // Both launchers are registered here, while the activity is being created, because the
        // Activity Result API throws when registration happens after the activity has started.
        var requestPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestPermission(),
                permissionResultCallback
            )

        trialLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            activityResultCallback
        )

        val toolbar = findToolbar()
        setSupportActionBar(toolbar)
        setToolbarTitle(this.resources.getString(R.string.ws_choose_icon_pack))

        // load Google Play ads
        val adOptionsBuilder = AdOptions.Builder(this)
        // A WeakReference does not keep the activity from being garbage collected while the ad
        // helper holds it.
        adOptionsBuilder.activityRef = WeakReference(this)
        adOptionsBuilder.containerId = R.id.gplayAdView
        adOptionsBuilder.placement = "BANNER_GENERAL"
        adHelper.loadBanner(AdOptions(adOptionsBuilder), null)

        gaHelper.logEvent("page_view", "source", "pv_set_weather_icon")

        // get the selected theme index in the themes list
        val selectedThemeIndex = try {
            // applyTheme stores theme.themeId under this key, and the parsed number is passed to
            // the adapter as the selected index; a non-numeric value falls back to
            // INITIAL_THEME_INDEX, 0.
            Integer.parseInt(prefs.getString("weatherIconsTheme", "0"))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            INITIAL_THEME_INDEX
        }

        // load recycler view
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        // prepare theme objects
        themes = ArrayList()

        // custom themes
        val infos =
            WeatherIconsData.load(this, rcHelper)
        // A null or empty result leaves themes empty, so the grid shows no items.
        if (!infos.isNullOrEmpty()) {
            for (entry in infos) {
                Timber.d("[ico] loading not installed icon %s", entry.name)

                entry.summary
                entry.category
                // The entry id goes in twice, once turned into a string by concatenation, next to
                // a false flag.
                themes.add(
                    WeatherIconsTheme(
                        entry.name,
                        entry.packageName,
                        "" + entry.id,
                        entry.id,
                        false,
                        entry.title,
                        entry.previewResId,
                        entry.isPremium,
                        entry.moduleName,
                        entry.requiredVersion
                    )
                )
            }
        }

        // hide premium elements?
        themes = appConfig.filterCards(themes)

        // specify the adapter and layout manager
        val mAdapter = WeatherIconsThemeAdapter(selectedThemeIndex, this, themes)
        mAdapter.onThemeSelectedListener = themeSelectedListener

        // Two columns, and every position spans one, so themes fill rows of two.
        val mLayoutManager = GridLayoutManager(this, 2)
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = 1
        }
        mRecyclerView.layoutManager = mLayoutManager

        // add item spacing
        val spacingInPixels = 10
        // Turns 10 dp into pixels for the screen density and rounds to the nearest int; at density
        // 2.0 this gives 20 px, at 2.625 it gives 26.25, rounded to 26.
        val spacing = Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                spacingInPixels.toFloat(),
                resources.displayMetrics
            )
        )
        mRecyclerView.addItemDecoration(
            GridSpacingItemDecoration(spacing)
        )
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        // specify an adapter
        mRecyclerView.adapter = mAdapter

        // Requested on every run of onCreate, including recreation after rotation; the answer goes
        // to permissionResultCallback.
        requestPermissionLauncher.launch(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        setSupportActionBar(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return false
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Writes the id, package name, premium flag and module name;
     * CheckPremiumIconTrialPeriodUseCase later reads weatherIconsIsPremium, and the activity's own
     * intent is returned as the result.
     */
    fun applyTheme(theme: WeatherIconsTheme) {
        prefs.putString("weatherIconsTheme", "" + theme.themeId)
        prefs.putString("weatherIconPackageName", theme.packageName)
        prefs.putBoolean("weatherIconsIsPremium", theme.isPremium)
        prefs.putString("weatherIconsModuleName", theme.moduleName)

        gaHelper.logEvent("select_weather_icon", "item_id", "skin_" + theme.id)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val INITIAL_THEME_INDEX = 0

        /**
         * Static entry point for a tap, taking the activity explicitly and reaching its fields,
         * dialogs and modulesInstaller through it.
         */
        @JvmStatic
        fun handleThemeClick(activity: WeatherIconsThemeSelectionActivity, theme: WeatherIconsTheme) {
            activity.appConfig.showPremiumBanner()
            // Themes with requiredVersion above 623 get the upgrade dialog and stop here; 624
            // stops, 623 goes on to the install check.
            if (theme.requiredVersion > 623) {
                val builder = AlertDialog.Builder(
                    activity,
                    android.R.style.Theme_Material_Light_Dialog_Alert
                )
                // isFinishing is checked before each dialog in this method, since showing a dialog
                // for a finishing activity can fail with a window token error.
                if (!activity.isFinishing) {
                    builder.setTitle(R.string.premium_title)
                        .setMessage(activity.getString(R.string.premium_message))
                        .setPositiveButton(activity.getString(R.string.upgrade)) { _, _ ->
                            activity.startActivity(Intent(activity, PremiumActivity::class.java))
                        }
                        .setNegativeButton(
                            activity.getString(R.string.cancel)
                        ) { dialog, _ -> dialog.dismiss() }
                        .show()
                }
                return
            }
            Timber.d("[ico] download module")

            // apply themes immediately if already downloaded
            val isDownloaded: Boolean = activity.modulesInstaller.isModuleInstalled(theme.moduleName)
            // An installed module is applied with no dialog and no install request.
            if (isDownloaded) {
                Timber.d("[ico] is downloaded")
                activity.applyTheme(theme)
                return
            }

            // The installer receives the context only weakly, so a callback arriving after the
            // activity is gone does not keep it in memory through this reference.
            val ctx = WeakReference<Context>(activity)
            activity.modulesInstaller.installModules(arrayOf(theme.moduleName), activity.getString(R.string.downloading_skin), ctx) {
                state: InstallState? ->
                if (state is InstallState.Downloading) {
                    Timber.d("[ico] -> downloading...")

                    // Downloading can arrive many times; only the first, with no dialog yet,
                    // builds one.
                    if (activity.downloadDialog == null && !activity.isFinishing) {
                        val builder =
                            AlertDialog.Builder(
                                activity,
                                android.R.style.Theme_Material_Light_Dialog_Alert
                            )
                        // Cancel clears downloadDialog but calls nothing on modulesInstaller, so a
                        // later Downloaded state still reaches applyTheme.
                        builder.setNegativeButton(
                            R.string.button_cancel
                        ) { _, _ ->
                            activity.downloadDialog?.dismiss()
                            activity.downloadDialog = null
                        }

                        activity.downloadDialog = builder.create()
                        val inflater = activity.layoutInflater
                        val v: View = inflater.inflate(R.layout.dialog_view_layout, null)
                        activity.downloadDialog?.apply {
                            setTitle(activity.getString(R.string.progress_info))
                            setView(v)
                            // Not cancelable, so back presses and outside touches leave it open;
                            // only cancel, Failed or Downloaded close it.
                            setCancelable(false)
                            show()
                        }
                    }
                } else if (state is InstallState.Failed) {
                    Timber.d("[ico] -> failed!!!")
                    // Clearing the field lets a later attempt show a fresh progress dialog.
                    activity.downloadDialog?.dismiss()
                    activity.downloadDialog = null

                    if (!activity.isFinishing) {
                        val builder =
                            AlertDialog.Builder(
                                activity,
                                android.R.style.Theme_Material_Light_Dialog_Alert
                            )
                        builder.setMessage(activity.getString(R.string.download_error_message))
                            .setPositiveButton(activity.getString(R.string.button_ok)) { dialog, _ -> dialog.dismiss() }
                            .show()
                    }
                } else if (state is InstallState.Downloaded) {
                    Timber.d("[ico] -> downloaded >>>")
                    // Only a Downloaded state whose module list holds this theme's module applies
                    // it; completions for other modules are ignored.
                    if (state.modules.contains(theme.moduleName)) {
                        Timber.d("[ico] -> applying...")
                        activity.downloadDialog?.dismiss()
                        activity.applyTheme(theme)
                    }
                }
            }
        }
    }
}
