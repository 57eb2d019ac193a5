/*
 * Handles clicks on an indices details fragment, with `action` picking the behaviour. Action 0
 * opens indices preferences, records a flag and hides the banner. Action 1 opens either a
 * time-limited trial screen or the premium screen, counting trials in the fragment's preferences.
 * Action 2 and every other value refresh the indices.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.appnext.R
import com.zalrotra.indices.details.IndicesDetailsFragment
import com.zalrotra.indices.preferences.IndicesPreferencesActivity
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity

class IndicesDetailsClickListener(val fragment: IndicesDetailsFragment,
                                  val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val intent =
                    Intent(fragment.requireContext(), IndicesPreferencesActivity::class.java)
                // Passes the activity type's enum name as a string extra.
                intent.putExtra("weather_activity_type", fragment.activityConfig.type.name)
                // Stores true under the fragment's prefKey and hides the banner before the
                // preferences screen starts.
                fragment.prefs.putBoolean(fragment.prefKey, true)
                fragment.binding.bannerView.visibility = View.GONE
                fragment.requireActivity().startActivity(intent)
            }

            // The trial limit comes from config and falls back to 5 when no value is set.
            1 -> {
                // launch try premium activity if:
                // - its show count limit is not yet reached

                val maxTrials =
                    (fragment.purchaseState.config.getLongValue("activities_trial_max_trials")
                        ?: 5L).toInt()
                // getInt takes the default first and the key second, so the count is 0 when
                // nothing is stored.
                val tryPremiumCount =
                    fragment.prefs.getInt(0, "preview_premium_activities_trials")
                // Launching the trial requires both isPremium() and location to be enabled.
                val canShowPremiumDialog =
                    fragment.purchaseState.isPremium() && fragment.appConfig.isLocationEnabled()

                // With a limit of 5 and a count of 4, the trial opens and the count is stored as
                // 5. The next click goes to the premium screen.
                if (tryPremiumCount < maxTrials && canShowPremiumDialog) {
                    // The count goes up before the launch, so each trial screen shown uses up one
                    // trial.
                    fragment.prefs.putInt(
                        tryPremiumCount + 1,
                        "preview_premium_activities_trials"
                    )
                    val intent = Intent(fragment.requireContext(), TryPremiumActivity::class.java)
                    intent.putExtra("trial_type", "hours")
                    // The trial length in hours comes from config and falls back to 48.
                    intent.putExtra(
                        "hours",
                        (fragment.purchaseState.config.getLongValue("activities_trial_period_hours")
                            ?: 48L).toInt()
                    )
                    intent.putExtra(
                        "source_action",
                        "activities"
                    )
                    // The trial screen starts through the fragment's launcher rather than
                    // startActivity.
                    fragment.tryPremiumActivityLauncher.launch(intent)
                } else {
                    // The toast appears only when the limit is reached and the dialog is not
                    // allowed. Every other else case opens the premium screen without it.
                    if (tryPremiumCount >= maxTrials && !canShowPremiumDialog) {
                        Toast.makeText(
                            fragment.requireContext(), R.string.msg_trial_expired_standard_version,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    val intent = Intent(fragment.requireContext(), PremiumActivity::class.java)
                    intent.putExtra(
                        "source_action",
                        "activities"
                    )
                    fragment.startActivity(intent)
                }
            }

            2 -> {
                fragment.refreshIndices()
            }

            else -> {
                // Any code other than 0, 1 or 2 refreshes the same way as code 2.
                fragment.refreshIndices()
            }
        }
    }
}
