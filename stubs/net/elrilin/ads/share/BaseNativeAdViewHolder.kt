/* Stand-in for the ad layer's native-ad list row: the loader never fills, so a bound row stays empty. */
package net.elrilin.ads.share

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseNativeAdViewHolder(container: ViewGroup, protected val loader: IAdNativeAdLoader) :
    RecyclerView.ViewHolder(container) {

    open fun bind(position: Int) {}
}
