/* Stand-in for the ad layer's request options: what a screen asks for and where it would go. */
package net.elrilin.ads.share

import android.content.Context
import java.lang.ref.WeakReference
import net.elrilin.ads.AdStyleOptions

class AdOptions(builder: Builder) {
    val contextRef: WeakReference<Context>? = builder.contextRef
    val adKey: String? = builder.adKey
    val adPlacement: String? = builder.adPlacement
    val adRootLayoutId: Int = builder.adRootLayoutId
    val styleOptions: AdStyleOptions? = builder.styleOptions

    /** [owner] is the screen asking: a context, or a fragment whose activity is set later. */
    class Builder(owner: Any) {
        var contextRef: WeakReference<Context>? = (owner as? Context)?.let { WeakReference(it) }
        var adKey: String? = null
        var adPlacement: String? = null
        var adRootLayoutId = 0
        var styleOptions: AdStyleOptions? = null
        var isLandscape = false
        var containerId = 0
        var adConfig: String? = null

        /** The same reference and placement under the names the banner callers set. */
        var activityRef: WeakReference<out Context>?
            get() = contextRef
            set(value) { contextRef = value?.get()?.let { WeakReference(it) } }
        var placement: String?
            get() = adPlacement
            set(value) { adPlacement = value }
        var placementId: String?
            get() = adPlacement
            set(value) { adPlacement = value }
        var bannerName: String?
            get() = adPlacement
            set(value) { adPlacement = value }
        var bannerContainerId: Int
            get() = containerId
            set(value) { containerId = value }
        /** The native ad's layout ("LIST", ...); the stand-in shows no ad in any. */
        var nativeLayoutType: String? = null

        fun setActivity(activity: Context) = apply { contextRef = WeakReference(activity) }
        fun setAdPlacement(placement: String) = apply { adPlacement = placement }
        fun setIsLandscape(landscape: Boolean) = apply { isLandscape = landscape }
        fun setStyleOptions(options: AdStyleOptions?) = apply { styleOptions = options }
        fun withActivityRef(reference: WeakReference<out Context>) = apply { activityRef = reference }
        fun withContainer(id: Int) = apply { containerId = id }
        fun withAdUnit(placement: String) = apply { adPlacement = placement }
        fun build() = AdOptions(this)
    }
}
