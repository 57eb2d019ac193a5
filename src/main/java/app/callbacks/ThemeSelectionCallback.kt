/*
 * Reacts to taps on background themes and to a result returned to the selection activity, reading
 * and writing its state through activity.prefs and activity.premiumPreviewEnabled. A tap routes
 * the theme to tryPremiumPreview, showApplyDialog or applyTheme. An OK result with user_action
 * "watch_ad" starts a timed premium trial: it schedules an alarm, sets the preview flag, bumps the
 * trial count, then opens the apply dialog for the returned theme. The flag written on that path
 * changes where later taps go.
 */
package app.callbacks

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundAdapter
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundSelectionActivity
import com.zalrotra.weatherinterface.trypremiumdialog.domain.PremiumPreviewAlarmClockManager
import java.util.Calendar
import timber.log.Timber

class ThemeSelectionCallback(private val activity: WeatherBackgroundSelectionActivity
) : ActivityResultCallback<ActivityResult>, WeatherBackgroundAdapter.OnItemClickListener {

    //region OnItemClickListener methods
    override fun onItemClick(theme: WeatherBackgroundTheme) {
        // The preview flag is reread from prefs on every tap, so a trial started in
        // onActivityResult takes effect on the next tap. Any exception is printed and swallowed.
        try {
            activity.premiumPreviewEnabled = activity.prefs.getBoolean("preview_premium_bg", false)
            if (theme.isPurchased) {
                // Example: a premium theme, widget disabled and no preview running goes to
                // tryPremiumPreview; with the preview flag true it goes to showApplyDialog.
                if (theme.isPremium && !activity.appConfig.isWidgetEnabled() &&
                    !activity.premiumPreviewEnabled
                ) {
                    activity.tryPremiumPreview(theme)
                } else {
                    activity.showApplyDialog(theme)
                }
            } else {
                // Same test as the purchased branch. Only the fallback differs: here the theme is
                // applied at once, with no dialog.
                if (theme.isPremium && !activity.appConfig.isWidgetEnabled() &&
                    !activity.premiumPreviewEnabled
                ) {
                    activity.tryPremiumPreview(theme)
                } else {
                    activity.applyTheme(theme)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region ActivityResultCallback methods
    override fun onActivityResult(result: ActivityResult) {
        // A canceled result, a missing user_action extra, or any action other than "watch_ad" does
        // nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null && result.data!!.hasExtra("user_action")) {
                val showInterstitialAd = result.data!!.getStringExtra("user_action")
                if (showInterstitialAd == "watch_ad") {
                    Timber.Forest.tag("[pit]")
                    Timber.Forest.d("Enable premium background trial period")

                    // set the alarm to expire the trial period
                    val calendar = Calendar.getInstance()
                    // Adds the configured number of hours to the current time. For example, 24
                    // gives the same clock time a day later.
                    calendar.add(
                        Calendar.HOUR,
                        activity.rcHelper.premiumBackgroundTrialHours()
                    )
                    (activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)?.let {
                        PremiumPreviewAlarmClockManager(
                            it,
                            activity,
                            activity.appConfig
                        ).setAlarm(
                            calendar.timeInMillis,
                            "BACKGROUNDS"
                        )
                    }
                    // This put takes the value first and the key second. It stores the same time
                    // the alarm was set for.
                    activity.prefs.putLong(
                        calendar.timeInMillis,
                        "preview_premium_bg_start_millis"
                    )

                    // set trial enabled preference
                    activity.prefs.putBoolean(
                        "preview_premium_bg", true)

                    // update trial count
                    var trialCount = activity.prefs.getInt(0, "preview_premium_bg_trials")
                    trialCount += 1
                    activity.prefs.putInt(trialCount, "preview_premium_bg_trials")
                    // A missing themeId extra or an id of 0 ends the method here. The trial stays
                    // recorded, but no dialog opens.
                    var backgroundId = 0
                    if (result.data != null && result.data!!.hasExtra("themeId")) {
                        backgroundId = result.data!!.getIntExtra("themeId", 0)
                    }
                    if (backgroundId == 0) {
                        return
                    }
                    // Only the first theme with a matching id gets the dialog. Null entries never
                    // match because of the safe call.
                    for (theme in activity.themes!!) {
                        if (theme?.themeId == backgroundId) {
                            activity.showApplyDialog(theme)
                            break
                        }
                    }
                }
            }
        }
    }
    //endregion

}
