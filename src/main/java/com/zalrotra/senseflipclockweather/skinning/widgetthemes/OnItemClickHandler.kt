package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.content.pm.ResolveInfo
import android.view.View
import android.widget.AdapterView
import com.zalrotra.utilities.ApplicationSelectionActivity

/**
 * One listener for the lists of several screens; mode picks how target is cast: 1 for app
 * selection. A mismatched pair throws ClassCastException outside any try.
 */
class OnItemClickHandler(private val target: Any, private val mode: Int): AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        when (mode) {
            1 -> {
                // store the selected application for the widget
                (target as ApplicationSelectionActivity).apply {
                    try {
                        if (apps != null) {
                            val app = apps!![position] as ResolveInfo
                            prefs.putIndexedString(
                                widgetId,
                                pkg,
                                app.activityInfo.packageName
                            )
                            prefs.putIndexedString(
                                widgetId,
                                cls,
                                app.activityInfo.name
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // finish() runs even when apps is null or storing failed, so this screen
                    // always closes on a click.
                    finish()
                }
            }

            // Modes 0 and the places field (any other) stay cut (README: files not in the build).
            else -> {}
        }

    }
}
