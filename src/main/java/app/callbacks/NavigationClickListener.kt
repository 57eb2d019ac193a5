package app.callbacks

import android.app.Activity
import android.view.View

/** The toolbar's back arrow: closes the screen. */
class NavigationClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
