/*
 * Shows the first-run settings form: it reads saved unit and notification preferences from Prefs,
 * copies them into InitialSetupViewModel, then fills the toggles, labels and switches from the
 * view model and wires their listeners. Toggle changes go straight to the view model, while
 * button, label and switch events go to InitialSetupClickListener and
 * InitialSetupCheckedChangeListener, told apart by an integer index. The binding is created in
 * onCreateView, so onViewCreated depends on that call having run first.
 */
package com.zalrotra.setup.initialsetup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.callbacks.InitialSetupCheckedChangeListener
import app.callbacks.InitialSetupClickListener
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.base.WeatherUnitUtilities
import com.zalrotra.weather.databinding.InitialSetupFragmentBinding
import com.zalrotra.widgets.labeledswitch.OnToggledListener
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class InitialSetupFragment :
    Hilt_InitialSetupFragment() {

    /**
     * Injected by Hilt before onViewCreated reads preferences from it.
     */
    @Inject
    lateinit var prefs: Prefs
    /**
     * Scoped to this fragment, so its values outlive configuration changes.
     */
    val viewModel: InitialSetupViewModel by viewModels()
    /**
     * Nullable, which is why every later access uses safe calls.
     */
    private var binding: InitialSetupFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // No container is passed, so the view is not attached here; the fragment manager attaches
        // the returned root.
        binding = InitialSetupFragmentBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup is skipped when the fragment is detached or its activity is finishing, leaving the
        // form unbound.
        if (activity == null) return
        if (requireActivity().isFinishing) return

        // Fahrenheit is on whenever the stored setting is not Celsius.
        val enableFahrenheit = !ApplicationUtilities.isCelsius(prefs)
        viewModel.updateTemperatureStatus(enableFahrenheit)
        binding?.temperategeUnitToggleText?.setOn(enableFahrenheit)
        val is24HourEnabled = prefs.getBoolean("display24HourTime", false)
        viewModel.updateTimeSystemStatus(is24HourEnabled)
        binding?.timeUnitToggleText?.setOn(is24HourEnabled)
        activity?.let {
            viewModel.updateWindSpeedUnit(ApplicationUtilities.getWindSpeedUnit(prefs))
            // The label is derived from the value stored one line earlier, so the update must come
            // before the read.
            viewModel.updateSelectedWindSpeedUnitString(
                WeatherUnitUtilities.getWindSpeedUnitName(
                    it,
                    WeatherUnitUtilities.toWindSpeedUnit(viewModel.windSpeedUnit.value)
                )
            )
            viewModel.updatePressureUnit(ApplicationUtilities.getPressureUnit(prefs))
            viewModel.updateSelectedPressureUnitString(
                WeatherUnitUtilities.getPressureUnitName(
                    it,
                    viewModel.pressureUnit.value
                )
            )
        }

        val isForecastNotification = prefs.getBoolean("displayWeatherForecastNotification", false)
        viewModel.updateForecastNotificationStatus(isForecastNotification)

        // Alerts default to true when unset, unlike the other flags, which default to false.
        val isWeatherAlerts = prefs.getBoolean("weatherAlerts", true)
        viewModel.updateWeatherAlertsStatus(isWeatherAlerts)

        // Hide the setup rows that are not offered here
        binding?.apply {
            // These rows are hidden, but their views are still bound and given listeners below.
            this.pressureNextLabel.isVisible = false
            this.windSpeedUnitGroup.isVisible = false
            this.pressureUnitGroup.isVisible = false
            this.forecastNotificationGroup.isVisible = false
            this.weatherAlertsGroup.isVisible = false
        }

        // Index 0 marks the next button; the wind speed and pressure labels use 1 and 2.
        binding?.nextButton?.setOnClickListener(
            InitialSetupClickListener(
                this,
                0
            )
        )

        // The toggle is set again from the view model, and a null value falls back to off.
        binding?.temperategeUnitToggleText?.setOn(viewModel.temperatureStatus.value ?: false)
        binding?.temperategeUnitToggleText?.onToggledListener = OnToggledListener {
            viewModel.updateTemperatureStatus(it)
        }

        binding?.timeUnitToggleText?.setOn(viewModel.is24HourEnabled.value ?: false)
        binding?.timeUnitToggleText?.onToggledListener = OnToggledListener {
            viewModel.updateTimeSystemStatus(it)
        }

        binding?.windSpeedUnitNextLabel?.text = viewModel.selectedWindSpeedUnitString.value
        binding?.windSpeedUnitNextLabel?.setOnClickListener(
            InitialSetupClickListener(
                this,
                1
            )
        )

        binding?.pressureNextLabel?.text = viewModel.selectedPressureUnitString.value
        binding?.pressureNextLabel?.setOnClickListener(
            InitialSetupClickListener(
                this,
                2
            )
        )

        binding?.forecastNotificationSwitch?.isChecked = viewModel.forecastNotificationStatus.value ?: false
        // Index 0 marks the forecast notification switch and 1 the weather alerts switch.
        binding?.forecastNotificationSwitch?.setOnCheckedChangeListener(
            InitialSetupCheckedChangeListener(this, 0)
        )

        binding?.weatherAlertsSwitch?.isChecked = viewModel.weatherAlertsStatus.value ?: false
        binding?.weatherAlertsSwitch?.setOnCheckedChangeListener(
            InitialSetupCheckedChangeListener(this, 1)
        )
    }

    companion object
}
