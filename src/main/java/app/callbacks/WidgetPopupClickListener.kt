package app.callbacks

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrotra.weatherinterface.WeatherForecastActivity

/**
 * Hides the add-widget popup, logs an engagement event and starts the app's main activity class
 * with a flag marking the launch as coming from the popup.
 */
class WidgetPopupClickListener(
    private val layout: ConstraintLayout,
    private val activity: WeatherForecastActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        layout.visibility = View.GONE
        activity.gaHelper.logEvent(
            "app_engagement",
            "action",
            "show_add_widget_popup"
        )
        // The new intent replaces the activity's own intent before it is started, so later reads
        // of activity.intent return it.
        activity.intent = Intent(activity, activity.appConfig.mainActivityClass)
            .putExtra("launch_from_widget_popup", true)
        activity.startActivityFlagged(activity.intent)
    }
}
