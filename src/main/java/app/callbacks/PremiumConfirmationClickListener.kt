package app.callbacks

import android.view.View
import com.zalrotra.weatherinterface.premium.PremiumConfirmationActivity

/**
 * Closes the premium confirmation screen on click. Both type branches call finish, so the type
 * value does not change the outcome.
 */
class PremiumConfirmationClickListener(
    private val activity: PremiumConfirmationActivity,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> run {
                activity.finish()
            }

            else -> run {
                activity.finish()
            }
        }
    }
}
