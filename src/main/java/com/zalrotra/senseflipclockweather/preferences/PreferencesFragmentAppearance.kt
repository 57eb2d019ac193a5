/*
 * Builds the appearance settings screen: it loads the appearance preference XML, sends clicks on
 * theme entries to selection activities and clicks on color entries to a color picker, and hides
 * three skin-dependent entries when a relevant widget skin id is 31 or higher. onCreate decides
 * that visibility once. It uses the single widget id passed in the launching intent, or, when none
 * is passed, it scans every placed instance of the seven widget providers. The picker opened by
 * showColorPicker is kept in colorPickerDialog so that onPause can dismiss it.
 */
package com.zalrotra.senseflipclockweather.preferences

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import app.callbacks.DialogButtonListener
import com.zalrotra.AppConfig
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.Widget_3x2
import com.zalrotra.senseflipclockweather.Widget_4x1
import com.zalrotra.senseflipclockweather.Widget_4x2_FullHeight
import com.zalrotra.senseflipclockweather.Widget_4x2_center
import com.zalrotra.senseflipclockweather.Widget_4x3
import com.zalrotra.senseflipclockweather.Widget_5x2
import com.zalrotra.senseflipclockweather.Widget_5x3
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetThemeSelectionActivity
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundSelectionActivity
import com.zalrotra.skinning.weathericons.WeatherIconsThemeSelectionActivity
import com.zalrotra.PreferencesFragmentBase
import com.zalrotra.widgets.colorpicker.ColorPickerDialog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hilt injects appConfig before onCreate uses it. The class is the click listener for every
 * preference it registers, so one onPreferenceClick dispatches on the preference key.
 */
@AndroidEntryPoint(PreferencesFragmentBase::class)
class PreferencesFragmentAppearance : Hilt_PreferencesFragmentAppearance(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {

    /**
     * Injected; restoreState is called on it in onCreate before the skin check.
     */
    @Inject
    lateinit var appConfig: AppConfig

    /**
     * Starts as the activity and is replaced by the application context when one is available; it
     * is used to build intents and to query AppWidgetManager.
     */
    var appContext: Context? = null

    /**
     * The most recently shown picker, kept so that onPause can dismiss it.
     */
    var colorPickerDialog: ColorPickerDialog? = null
    /**
     * Passed to each new ColorPickerDialog and never reassigned in this class, so every picker is
     * built with -1 and then set to the saved color.
     */
    var initialColor = -1

    companion object {
        /**
         * Passed to prefs.getInt on each WIDGET_SKIN_ID_ lookup.
         */
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity as the fallback. The application context is chosen only when the
        // activity exists and is not finishing.
        appContext = activity
        if (activity != null && !requireActivity().isFinishing && requireActivity().applicationContext != null) {
            appContext = requireActivity().applicationContext
        }

        addPreferencesFromResource(R.xml.preferences_appearance)
        setToolbarTitle(resources.getString(R.string.title_activity_appearance))
        setToolbarNavIcon(R.drawable.ic_arrow_back)

        // Each key here must exist in preferences_appearance, or the !! throws and the screen
        // fails to open.
        findPreference<Preference>("widgetThemeSelection")!!.onPreferenceClickListener = this
        findPreference<Preference>("weatherIconsTheme")!!.onPreferenceClickListener = this
        findPreference<Preference>("weatherBackgroundTheme")!!.onPreferenceClickListener = this
        findPreference<Preference>("timeColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("dateColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("amPmColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("nextAlarmColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("locationColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("weatherConditionColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("temperatureColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("hiColor")!!.onPreferenceClickListener = this
        findPreference<Preference>("loColor")!!.onPreferenceClickListener = this

        // -1 means the screen was opened without a specific widget. For example, widget_id 12
        // builds the key WIDGET_SKIN_ID_12.
        val widgetId = requireActivity().intent.getIntExtra("widget_id", -1)
        val key = "WIDGET_SKIN_ID_$widgetId"
        val widgetSkinId: Int = prefs.getInt(DEFAULT_INDEX, key)

        appConfig.restoreState()
        // skins with an id of 31 and above hide the skin-related preferences
        var widget3DeActiveSkin = widgetSkinId >= 31
        // check active widget skins
        if (widgetId == -1) {
            appConfig.restoreState()
            widget3DeActiveSkin = false
            // With no widget id, all placed widgets decide the result: the ids from the seven
            // provider classes are gathered into one list.
            val appWidgetManager = AppWidgetManager.getInstance(appContext!!)
            val allIds = mutableListOf<Int>()
            val set3x2 = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_3x2::class.java))
            allIds.addAll(set3x2.toList())
            val set4x1 = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_4x1::class.java))
            allIds.addAll(set4x1.toList())
            val set4x2 = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_4x2_center::class.java))
            allIds.addAll(set4x2.toList())
            val set4x2fillHeight = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_4x2_FullHeight::class.java))
            allIds.addAll(set4x2fillHeight.toList())
            val set4x3 = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_4x3::class.java))
            allIds.addAll(set4x3.toList())
            val set5x2 = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_5x2::class.java))
            allIds.addAll(set5x2.toList())
            val set5x3 = appWidgetManager.getAppWidgetIds(
                ComponentName(appContext!!, Widget_5x3::class.java))
            allIds.addAll(set5x3.toList())

            if (allIds.isNotEmpty()) {
                // Stops at the first id whose skin is 31 or higher. For example, skins [4, 33, 2]
                // set the flag at the second id, while an empty list or ids that are all below 31
                // leave the entries visible.
                for (id in allIds) {
                    val activeSkinId = prefs.getInt(
                        DEFAULT_INDEX, "WIDGET_SKIN_ID_$id")
                    if (31 <= activeSkinId) {
                        widget3DeActiveSkin = true
                        break
                    }
                }
            }
        }

        // One flag drives all three entries, so they are either all shown or all hidden.
        findPreference<Preference>("widgetThemeSelection")!!.isVisible = !widget3DeActiveSkin
        findPreference<Preference>("time_font_size")!!.isVisible = !widget3DeActiveSkin
        findPreference<Preference>("display_background_panel")!!.isVisible = !widget3DeActiveSkin
    }

    /**
     * Closes the picker when the screen pauses. Each new picker replaces the stored reference, so
     * only the latest one is dismissed here.
     */
    override fun onPause() {
        if (colorPickerDialog != null && colorPickerDialog!!.isShowing) {
            colorPickerDialog!!.dismiss()
        }
        super.onPause()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return false
    }

    /**
     * Returns false for every key, so the click is never marked as handled and the preference
     * library goes on to call onPreferenceTreeClick.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference.key == "widgetThemeSelection") {
            val activity = activity
            // Theme and background launches are skipped while the activity is missing or
            // finishing; failures to start are only logged.
            if (activity != null && !activity.isFinishing) {
                try {
                    val newIntent = Intent(appContext, WidgetThemeSelectionActivity::class.java)
                    newIntent.putExtra("package_name", requireActivity().packageName)
                    startActivity(newIntent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else if (preference.key == "weatherIconsTheme") {
            try {
                val newIntent = Intent(appContext, WeatherIconsThemeSelectionActivity::class.java)
                startActivity(newIntent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (preference.key == "weatherBackgroundTheme") {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                try {
                    val newIntent = Intent(
                        requireActivity(),
                        WeatherBackgroundSelectionActivity::class.java
                    )
                    startActivity(newIntent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else if (preference.key == "textColor") {
            showColorPicker("textColor")
        } else if (preference.key == "timeColor") {
            showColorPicker("timeColor")
        } else if (preference.key == "nextAlarmColor") {
            showColorPicker("nextAlarmColor")
        } else if (preference.key == "amPmColor") {
            showColorPicker("amPmColor")
        } else if (preference.key == "dateColor") {
            showColorPicker("dateColor")
        } else if (preference.key == "locationColor") {
            showColorPicker("locationColor")
        } else if (preference.key == "weatherConditionColor") {
            showColorPicker("weatherConditionColor")
        } else if (preference.key == "temperatureColor") {
            showColorPicker("temperatureColor")
        } else if (preference.key == "hiColor") {
            showColorPicker("hiColor")
        } else if (preference.key == "loColor") {
            showColorPicker("loColor")
        }
        return false
    }

    /**
     * Opens a picker for one color key. The int read under colorId, with -1 passed alongside it,
     * fills the swatch label, the old-color center and the picker view, so the user starts from
     * the current value. Any failure while building or showing the dialog is logged and no picker
     * appears.
     */
    fun showColorPicker(colorId: String) {
        try {
            val savedColor = prefs.getInt(-1, colorId)
            colorPickerDialog = ColorPickerDialog(activity, initialColor)
            colorPickerDialog?.cpv?.removeAlphaSlider()
            colorPickerDialog?.lblColor?.setBackgroundColor(savedColor)
            colorPickerDialog?.setOldCenterColor(savedColor)
            colorPickerDialog?.cpv?.setColor(savedColor)
            // The positive button gives ColorSaveListener both this fragment and the same colorId
            // that was read, tying the result to that key. The negative button uses
            // DialogButtonListener.
            colorPickerDialog?.setButton(
                DialogInterface.BUTTON_POSITIVE,
                "Ok",
                ColorSaveListener(1, this, colorId)
            )
            colorPickerDialog?.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                "Cancel",
                DialogButtonListener(2)
            )
            colorPickerDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
