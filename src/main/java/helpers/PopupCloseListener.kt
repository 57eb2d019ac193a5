package helpers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** Hides the "add a widget" popup (kind 0: its button, 1: its close icon). */
class PopupCloseListener(private val popup: ConstraintLayout, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        popup.visibility = View.GONE
    }
}
