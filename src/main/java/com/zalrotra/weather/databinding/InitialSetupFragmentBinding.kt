/*
 * Inflates the first-run setup screen with no parent and keeps references to its unit toggles,
 * option groups, notification switches and next button.
 */
package com.zalrotra.weather.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import com.zalrotra.weather.R
import com.zalrotra.widgets.labeledswitch.LabelToggle

/** The views of the first-run setup (layout initial_setup_fragment). */
class InitialSetupFragmentBinding private constructor(val root: View) {
    /**
     * The lookup casts to LabelToggle, so the layout must declare that class under these ids, or
     * construction fails with a cast error.
     */
    val temperategeUnitToggleText: LabelToggle = root.findViewById(R.id.temperategeUnitToggleText)
    val timeUnitToggleText: LabelToggle = root.findViewById(R.id.timeUnitToggleText)
    val windSpeedUnitGroup: View = root.findViewById(R.id.windSpeedUnitGroup)
    val windSpeedUnitNextLabel: TextView = root.findViewById(R.id.windSpeedUnitNextLabel)
    val pressureUnitGroup: View = root.findViewById(R.id.pressureUnitGroup)
    val pressureNextLabel: TextView = root.findViewById(R.id.pressureNextLabel)
    val forecastNotificationGroup: View = root.findViewById(R.id.forecastNotificationGroup)
    /**
     * Typed as CompoundButton, so either a Switch or a CheckBox in the layout satisfies it.
     */
    val forecastNotificationSwitch: CompoundButton = root.findViewById(R.id.forecastNotificationSwitch)
    val weatherAlertsGroup: View = root.findViewById(R.id.weatherAlertsGroup)
    val weatherAlertsSwitch: CompoundButton = root.findViewById(R.id.weatherAlertsSwitch)
    val nextButton: Button = root.findViewById(R.id.nextButton)

    companion object {
        // With no parent, the layout params of the layout's root element are not applied, and root
        // comes back unattached.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            InitialSetupFragmentBinding(inflater.inflate(R.layout.initial_setup_fragment, null, false))
    }
}
