package callbacks

import android.os.Handler
import android.os.Message
import android.widget.ListView
import com.zalrotra.utilities.ApplicationSelectionActivity
import com.zalrotra.utilities.R

/**
 * The app chooser's main-thread step (kind 0): once the launcher apps are loaded (message 0) the
 * list shows them and the wait dialog closes.
 */
class SelectionHandlerCallback(private val activity: ApplicationSelectionActivity, private val kind: Int) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        if (kind != 0 || msg.what != 0) return false
        activity.progressDialog?.dismiss()
        activity.findViewById<ListView>(R.id.app_list)?.apply {
            adapter = activity.adapter
            onItemClickListener = activity.itemClickListener
        }
        return true
    }
}
