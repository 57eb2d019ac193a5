package app.callbacks

import android.content.Intent
import android.view.View

import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.common.weather.forecast.moon.MoonPhaseAdapter
import com.zalrotra.tomorrow.ui.FragmentTomorrowForecast
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity

/**
 * One click listener for many views, chosen by kind. Each target is cast only when a click
 * arrives.
 */
class SwitchClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            4 -> {
                val fragment = target as FragmentMoonForecast
                // The trial screen needs both the remote flag and trial availability. Otherwise
                // the premium screen opens.
                if (fragment.rcHelper.isTrialEnabled() && fragment.getPremiumHelper().isTrialAvailable()) {
                    val intent = Intent(fragment.activity, TryPremiumActivity::class.java)
                    intent.putExtra("trial_type", "once")
                    intent.putExtra("source_action", "moon_phases")
                    // The launcher must be registered before this click, or `!!` throws.
                    fragment.activityResultLauncher!!.launch(intent)
                } else {
                    try {
                        val intent = Intent(fragment.activity, PremiumActivity::class.java)
                        intent.putExtra("source_action", "moon_phases")
                        fragment.startActivity(intent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            5 -> {
                val adapter = target as MoonPhaseAdapter
                adapter.clickListener.onClick(v)
            }
            12 -> {
                val fragment = target as FragmentTomorrowForecast
                val intent = Intent(fragment.requireContext(), PremiumActivity::class.java)
                intent.putExtra("source_action", "tomorrow_forecast")
                fragment.startActivity(intent)
            }
            // Other kinds have no click source in this version.
            else -> {}
        }
    }
}
