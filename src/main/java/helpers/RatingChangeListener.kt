package helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RatingBar
import com.zalrotra.common.location.MyLocation
import com.zalrotra.config.RcHelper
import com.zalrotra.utilities.AppUtils
import com.zalrotra.utilities.Prefs

/**
 * The stars of the rating prompt: four or five open the store page, fewer open a feedback e-mail;
 * either way the prompt closes and is not shown again.
 */
class RatingChangeListener(
    private val prefs: Prefs,
    private val ratingBar: RatingBar,
    private val context: Context,
    private val storeLink: String,
    private val rcHelper: RcHelper,
    private val myLocation: MyLocation,
    private val versionName: String,
    private val dialogs: Array<AlertDialog?>
) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(bar: RatingBar, rating: Float, fromUser: Boolean) {
        if (!fromUser) return
        prefs.putBoolean("do_not_show_again", true)
        if (rating >= 4f) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))
        } else if (context is Activity) {
            AppUtils.sendFeedbackEmail(context, rcHelper, myLocation.useMyLocation, versionName)
        }
        dialogs[0]?.dismiss()
    }
}
