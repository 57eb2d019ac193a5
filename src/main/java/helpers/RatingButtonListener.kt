package helpers

import android.content.DialogInterface
import com.zalrotra.utilities.Prefs

/**
 * The rating prompt's other buttons: "later" (kinds 0 and 2) starts the count of launches and days
 * again; "no, thanks" (kinds 1 and 3) stops the prompt for good.
 */
class RatingButtonListener(private val prefs: Prefs, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0, 2 -> {
                prefs.putLong(0L, "launch_count")
                prefs.putLong(System.currentTimeMillis(), "first_launch_date")
            }
            else -> prefs.putBoolean("do_not_show_again", true)
        }
        dialog.dismiss()
    }
}
