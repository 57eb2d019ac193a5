/*
 * For kind 1 only, asks the input method to show the keyboard for the location setup view that has
 * just gained focus.
 */
package callbacks

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.zalrotra.weatherinterface.LocationSetupActivity

/** Kind 1: the keyboard opens when the place field gets the focus. */
class FocusChangeHandler(private val activity: LocationSetupActivity, private val kind: Int) :
    View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Losing focus does nothing here, and the keyboard is not hidden.
        if (kind != 1 || !hasFocus) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
