/*
 * Builds a list row for the ad loader's native ads: a new FrameLayout wrapped in the shared base
 * holder.
 */
package com.zalrotra.ads

import android.view.ViewGroup
import android.widget.FrameLayout
import net.elrilin.ads.share.BaseNativeAdViewHolder
import net.elrilin.ads.share.IAdNativeAdLoader

/** A list row that holds the native ad the loader has for its position. */
class NativeAdViewHolder(container: FrameLayout, loader: IAdNativeAdLoader) :
    BaseNativeAdViewHolder(container, loader) {

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, loader: IAdNativeAdLoader): NativeAdViewHolder {
            // The container fills the parent's width and takes the height of its content, so the
            // row grows to fit the ad placed in it.
            val container = FrameLayout(parent.context)
            container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return NativeAdViewHolder(container, loader)
        }
    }
}
