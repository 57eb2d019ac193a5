/*
 * Hosts the settings screen. onCreate optionally goes fullscreen, reports RESULT_OK, sets up the
 * toolbar and adds the main preferences fragment. The back key and the toolbar's navigation icon
 * both go through navigateBack, which walks the fragment back stack and keeps the toolbar title in
 * step with it, finishing only when the stack is empty. onResume either loads a banner or hides
 * its container, onPause reapplies the locale, and onDestroy backs up the preferences.
 */
package com.zalrotra.senseflipclockweather.preferences

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.zalrotra.ActivityBase
import com.zalrotra.ads.AdHelper
import com.zalrotra.backup.SharedPreferencesUtils
import com.zalrotra.senseflipclockweather.R
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import javax.inject.Inject
import net.elrilin.ads.share.AdOptions
import timber.log.Timber

@AndroidEntryPoint(ActivityBase::class)
class PreferencesActivity : Hilt_PreferencesActivity() {

    @Inject lateinit var adHelper: AdHelper

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default of true keeps the status bar, so only a stored false makes the window
        // fullscreen; the flag is set before setContentView.
        if (!prefs.getBoolean("display_notification_bar", true)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // The result is set before anything else, so the caller receives RESULT_OK with the
        // launching intent however the activity later ends.
        setResult(Activity.RESULT_OK, intent)
        setContentView(R.layout.pref_activity)
        setSupportActionBar(toolbar)
        setToolbarTitle(resources.getString(R.string.menu_main_settings))
        setDisplayHomeAsUp(true)
        toolbar.setNavigationOnClickListener { navigateBack() }

        // After recreation the fragment manager restores the existing fragment, so it is added
        // only on the first creation to avoid stacking a second main fragment.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, PreferencesFragmentMain())
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setSupportActionBar(null)
        Timber.d("[prefs] [pa] backing up settings")
        // Runs on every destroy, including configuration changes, so the stored settings are
        // backed up each time the screen goes away.
        SharedPreferencesUtils.backup(applicationContext, prefs, 623)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * popBackStack is asynchronous, so the count read afterwards is still the old one. With 3
     * entries, index 3 - 2 = 1 is the entry that will be on top after the pop, and its name
     * becomes the title. With 1 entry, the pop returns to the main fragment and the title is
     * reset. With 0 entries, the activity finishes.
     */
    fun navigateBack() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
            toolbar.title = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name
        } else if (supportFragmentManager.backStackEntryCount == 1) {
            supportFragmentManager.popBackStack()
            toolbar.setTitle(R.string.menu_main_settings)
        } else {
            finish()
        }
    }

    /**
     * The home item finishes directly instead of going through navigateBack. Returning false
     * leaves the event unconsumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> finish()
        }
        return false
    }

    public override fun onPause() {
        // Errors from applyLocale are swallowed so that super.onPause always runs.
        try {
            appConfig.applyLocale(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()

        // show a banner ad if necessary
        if (rcHelper.getInt("ad_banner_display_in_settings") == 1 &&
            appConfig.isLocationEnabled()) {
            // Banner options name this activity's ad_view_container as the target. The activity is
            // held through a WeakReference, so the helper does not keep it alive.
            val helper = adHelper
            val builder = AdOptions.Builder(this)
            builder.activityRef = WeakReference(this)
            builder.containerId = R.id.ad_view_container
            builder.adConfig = rcHelper.getAdConfig()
            builder.placement = "BANNER_GENERAL"
            helper.loadBanner(AdOptions(builder), null)
        } else {
            // When no banner is wanted, the container is hidden, but only if the current layout
            // has one.
            if (findViewById<View?>(R.id.ad_view_container) != null) {
                findViewById<View>(R.id.ad_view_container).visibility = View.GONE
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
