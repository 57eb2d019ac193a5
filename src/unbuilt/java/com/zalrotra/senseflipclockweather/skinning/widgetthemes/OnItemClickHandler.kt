package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.content.pm.ResolveInfo
import android.view.View
import android.widget.AdapterView
import com.zalrotra.utilities.ApplicationSelectionActivity
import com.zalrotra.weatherinterface.autocomplete.PlacesAutoCompleteTextView

/**
 * One listener serves three screens, and mode picks how target is cast: 0 for theme selection, 1
 * for app selection, any other value for the places field. A mismatched pair throws
 * ClassCastException outside any try.
 */
class OnItemClickHandler(private val target: Any, private val mode: Int): AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        when (mode) {
            0 -> {
                (target as WidgetThemeSelectionActivity).apply {
                    if (adapter != null) {
                        themes!![position].let { theme ->
                            try {
                                viewModel.saveWidgetSkin(theme)
                                gaHelper.trackEvent(
                                    "select_widget_skin",
                                    "item_id",
                                    "skin${theme.themeId}"
                                )

                                // reset the widget display preferences and close
                                prefs.putBoolean("widgetInitialized", true)
                                // These prefs are reset only after the skin is saved and tracked.
                                // If either throws, the reset and finish() are both skipped and
                                // the screen stays open.
                                prefs.putBoolean("useDefaultTextColors", true)
                                prefs.putBoolean("draw_time_shadow", false)
                                prefs.putBoolean("display_background_panel", true)
                                prefs.putBoolean("display_background_flaps_panel", true)
                                finish()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            1 -> {
                // store the selected application for the widget
                (target as ApplicationSelectionActivity).apply {
                    try {
                        if (apps != null) {
                            val app = apps[position] as ResolveInfo
                            prefs.putIndexedString(
                                widgetId,
                                packageNameKey,
                                app.activityInfo.packageName
                            )
                            prefs.putIndexedString(
                                widgetId,
                                className,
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

            else -> {
                (target as PlacesAutoCompleteTextView).apply {
                    // The search text is trimmed. selectedPlace becomes null when position is past
                    // the end of places rather than throwing.
                    searchText = text?.trim()?.toString()
                    selectedPlace = places.elementAtOrNull(position)
                }
            }
        }

    }
}
