package callbacks

import android.view.View
import com.zalrotra.weather.forecast.current.BaseCard

/** Kind 5: a card's buy button asks the host screen to open the premium offer. */
class ButtonClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (kind == 5) (target as BaseCard).renderData.fragmentEvents?.onTitleChanged("card")
    }
}
