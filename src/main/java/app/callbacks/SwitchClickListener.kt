/*
 * Routes clicks from many screens through one View.OnClickListener: kind, fixed at construction,
 * selects the branch, and target is cast to the activity, fragment, adapter, callback or layout
 * that branch needs. A kind paired with the wrong target type throws ClassCastException when the
 * click happens, not when the listener is built. The branches close screens, open the trial or
 * premium screen tagged with a source_action extra, forward the click, or hide a tooltip. Kinds
 * without a branch leave the click with no effect.
 */
package app.callbacks

import android.content.Intent
import android.view.View


import com.zalrotra.ActivityBase
import com.zalrotra.AppConfig
import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.common.weather.forecast.moon.MoonPhaseAdapter
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.skinning.weatherlayout.WeatherLayoutSelectionActivity
import com.zalrotra.tomorrow.ui.FragmentTomorrowForecast
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity
import com.zalrotra.weatherinterface.managelocations.ManageLocationsActivity
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity
import com.zalrotra.widgets.TooltipLayout
import com.zalrotra.widgets.WidgetsPreviewActivity

class SwitchClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            2 -> {
                val activity = target as ActivityBase
                // The activity closes only when its finishOnClick flag is set; otherwise the click
                // is ignored.
                if (activity.finishOnClick) {
                    activity.finish()
                }
            }
            4 -> {
                val fragment = target as FragmentMoonForecast
                // Both isTrialEnabled and isTrialAvailable must be true to show the one-time trial
                // screen; if either is false, the premium screen opens instead.
                if (fragment.rcHelper.isTrialEnabled() && fragment.getPremiumHelper().isTrialAvailable()) {
                    val intent = Intent(fragment.activity, TryPremiumActivity::class.java)
                    intent.putExtra("trial_type", "once")
                    intent.putExtra("source_action", "moon_phases")
                    // The launcher is force-unwrapped, so a fragment whose activityResultLauncher
                    // is still null throws NullPointerException on this path.
                    fragment.activityResultLauncher!!.launch(intent)
                } else {
                    // Any failure to start the premium screen, for example from a detached
                    // fragment, is printed, and the click otherwise does nothing.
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
                // The original view v is passed through, so the adapter's own listener sees which
                // view was clicked.
                adapter.clickListener.onClick(v)
            }
            // The nullable cast lets a null target skip the callback, but a non-null target of
            // another type still throws.
            6 -> (target as AppConfig.MainActivityCallback?)?.onStopped()
            9 -> {
                val activity = target as PreferencesActivity
                activity.navigateBack()
            }
            11 -> (target as WeatherLayoutSelectionActivity).finish()
            12 -> {
                val fragment = target as FragmentTomorrowForecast
                // requireContext throws IllegalStateException if the fragment is detached, and
                // unlike kind 4 nothing here catches it.
                val intent = Intent(fragment.requireContext(), PremiumActivity::class.java)
                intent.putExtra("source_action", "tomorrow_forecast")
                fragment.startActivity(intent)
            }
            13 -> AddLocationAutocompleteActivity.onCloseClick(target as AddLocationAutocompleteActivity)
            14 -> {
                val activity = target as ManageLocationsActivity
                activity.finish()
            }
            15 -> {
                val activity = target as MyLocationActivity
                activity.finish()
            }
            16 -> {
                val layout = target as TooltipLayout
                // Gone, so the tooltip also gives up its layout space.
                layout.visibility = View.GONE
            }
            17 -> {
                val activity = target as WidgetsPreviewActivity
                activity.finish()
            }
            // Kinds 0, 1, 3, 7, 8, 10 and 18 to 20 and the rest stay cut (README: files not in the build).
            else -> {}
        }
    }
}
