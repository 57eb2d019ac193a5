/* Stand-in for the ad layer's native-ad loader: a load fills nothing, so it holds no ad views. */
package net.elrilin.ads.share

import android.util.SparseArray
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun interface IAdNativeAdLoader {
    fun load(count: Int)

    fun loadAds(count: Int) = load(count)

    /** The loaded ad views by slot: none. */
    fun getNativeAds(): LiveData<SparseArray<View>> = MutableLiveData(SparseArray())
}
