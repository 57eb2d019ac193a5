package helpers

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.zalrotra.utilities.Prefs

/** Kind 0: "rate" opens the app's store page, and the prompt is not shown again. */
class RateButtonListener(
    private val prefs: Prefs,
    private val context: Context,
    private val kind: Int,
    private val storeLink: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        prefs.putBoolean("do_not_show_again", true)
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)))
        dialog.dismiss()
    }
}
