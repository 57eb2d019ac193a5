/*
 * Defers adding one card to a ScrollingLayout: the position, card id, animation flag and helpers
 * are captured at construction and passed unchanged to addCard each time run is called.
 */
package app.callbacks

import android.view.LayoutInflater
import android.widget.LinearLayout

import com.zalrotra.utilities.Prefs
import com.zalrotra.weather.forecast.current.ScrollingLayout

class CardUpdateRunnable(
    val scrollingLayout: ScrollingLayout,
    val prefs: Prefs,
    val inflater: LayoutInflater,
    val params: LinearLayout.LayoutParams,
    val position: Int,
    val cardId: String,
    val animated: Boolean
) : Runnable {
    
    override fun run() {
        scrollingLayout.addCard(position, inflater, params, prefs, cardId, animated)
    }
}
