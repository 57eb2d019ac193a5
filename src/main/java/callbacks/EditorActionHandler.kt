/*
 * Makes the keyboard's search or done key, or a hardware Enter, in the location setup screen's
 * place field act as a click on its search button, so both start the same search.
 */
package callbacks

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zalrotra.weatherinterface.LocationSetupActivity
import com.zalrotra.weatherinterface.R

/** Kind 1: the keyboard's search (or enter) key in the place field searches like the button. */
class EditorActionHandler(private val activity: LocationSetupActivity, private val kind: Int) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (kind != 1) return false
        // A hardware Enter counts only on key-down, so the key-up that follows does not search a
        // second time.
        val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
            activity.onClick(activity.findViewById(R.id.btn_search))
            // Returning true consumes the action, so the keyboard does not handle it as well.
            return true
        }
        return false
    }
}
