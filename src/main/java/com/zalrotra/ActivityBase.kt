package com.zalrotra

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalrotra.config.RcHelper
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import javax.inject.Inject

/**
 * Base of the app's screens: the injected settings, remote config and app configuration, full
 * screen unless the status bar is to show, and the toolbar of the screen's layout (`R.id.toolbar`).
 */
open class ActivityBase : AppCompatActivity() {

    /** Whether the screen's close click finishes it. */
    var finishOnClick = true

    /** Finishes the screen once its exit transition has run ([finishAfterTransition]). */
    fun finishActivityAfterTransition() = finishAfterTransition()

    @Inject
    lateinit var prefs: Prefs

    @Inject
    lateinit var appConfig: AppConfig

    @Inject
    lateinit var rcHelper: RcHelper

    /** The same configuration, under the name some screens use. */
    val config: AppConfig get() = appConfig

    /** False when the status bar is hidden. */
    var isFullScreen = false

    /** Whether this screen runs on a tablet (a screen at least 600dp wide). */
    val isTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 600

    val toolbar: Toolbar get() = findToolbar()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFullScreen = !prefs.getBoolean("display_notification_bar", true)
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun findToolbar(): Toolbar = findViewById(R.id.toolbar)

    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    fun setDisplayHomeAsUp(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    /** Shows or hides the action bar, as a scrolled page asks. */
    fun setActionBarVisible(visible: Boolean) {
        supportActionBar?.let { if (visible) it.show() else it.hide() }
    }
}
