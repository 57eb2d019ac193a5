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

    class Builder(context: Context) {
        var contextRef: WeakReference<Context>? = WeakReference(context)
        var adKey: String? = null
        var adPlacement: String? = null
        var adRootLayoutId = 0
        var styleOptions: AdStyleOptions? = null
    }
}
