/*
 * Lets the user pick a launchable app for the widget_id and package/class extras it receives.
 * onCreate reads the extras, sets up the toolbar and banner, shows a progress dialog and starts a
 * thread that runs run(). run() queries and sorts the launcher activities and hands the list back
 * through the main-thread handler, whose callback gets message 0 once apps and adapter are set.
 * onDestroy drops pending handler work and releases the lists, and onPause finishes the activity,
 * so leaving the screen ends the selection.
 */
package com.zalrotra.utilities

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import callbacks.SelectionHandlerCallback
import com.zalrotra.ActivityBase
import com.zalrotra.ads.AdHelper
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.OnItemClickHandler
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import java.util.Collections
import javax.inject.Inject
import net.elrilin.ads.share.AdOptions

@AndroidEntryPoint(ActivityBase::class)
class ApplicationSelectionActivity : Hilt_ApplicationSelectionActivity(), View.OnClickListener, Runnable {

    @Inject
    lateinit var adHelper: AdHelper

    companion object {
        const val placeholder = 0
    }

    var progressDialog: AlertDialog? = null
    var adapter: ApplicationSelectionAdapter? = null
    var apps: MutableList<ResolveInfo>? = null
    var widgetId = -1
    var pkg = ""
    var cls = ""

    /**
     * Bound to the main looper, so both the runnable posted from run() and message 0 execute on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper(), SelectionHandlerCallback(this, 0))
    val itemClickListener = OnItemClickHandler(this, 1)

    override fun onClick(v: View) {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            widgetId =
                intent.getIntExtra("widget_id", -1)
            intent.getIntExtra("widget_size", 42)
        }
        val extras = intent.extras
        if (extras != null) {
            // Missing al_package or al_class extras leave pkg and cls as empty strings.
            pkg = extras.getString("al_package") ?: ""
            cls = extras.getString("al_class") ?: ""
        }

        setContentView(R.layout.app_list_dialog)

        setSupportActionBar(toolbar)
        setToolbarTitle(resources.getString(R.string.title_activity_select_button_to_launch))

        val adOptionsBuilder = AdOptions.Builder(this)
        adOptionsBuilder.activityRef = WeakReference(this)
        adOptionsBuilder.bannerContainerId = R.id.banner_placeholder
        adOptionsBuilder.bannerName = "BANNER_GENERAL"
        adHelper.loadBanner(AdOptions(adOptionsBuilder), null)

        // Show an indeterminate progress dialog
        val progressMessage = resources.getString(R.string.msg_please_wait)
        progressDialog = DialogUtils.showProgressDialog(this, progressMessage)

        // Start a thread to retrieve the application list in the background
        Thread(this).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending posts and messages first. A post the worker makes after this point is
        // still skipped by the isDestroyed check in run().
        handler.removeCallbacksAndMessages(null)
        progressDialog?.dismiss()
        // apps and the adapter's list are the same object whenever the adapter was built from that
        // list.
        apps?.clear()
        adapter?.apps?.clear()
        adapter?.clear()
        setSupportActionBar(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as switching to another app, closes this screen.
        finish()
    }

    /**
     * Runs on the worker thread. It sorts launcher entries by label; the adapter is built only
     * once, on the main thread. Message 0 is sent even when no list was obtained.
     */
    override fun run() {
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        val list = packageManager.queryIntentActivities(mainIntent, 0)

        if (list != null) {
            val pm = packageManager
            Collections.sort(list, ResolveInfo.DisplayNameComparator(pm))
        }

        // Hands the result to the main thread, so apps and adapter are assigned only there;
        // message 0 is sent after both are set.
        handler.post {
            if (isDestroyed) return@post
            apps = list
            if (list != null && adapter == null) {
                adapter = ApplicationSelectionAdapter(this, packageManager, list)
            }
            handler.sendEmptyMessage(0)
        }
    }
}
