/*
 * Answers a view's pre-draw callback by kind: 0 returns whatever ImpressionTracker.a decides. Any
 * other value works on an AutoEllipsizeHelper and, when its b is set, caps maxLines at the lines
 * that fit. Returning false cancels the current draw so the view lays out again with the new cap;
 * once the text fits, the listener held in c is detached and cleared.
 */
package app.callbacks

import android.view.ViewTreeObserver
import com.vungle.ads.internal.ImpressionTracker
import com.yandex.div.internal.widget.AutoEllipsizeHelper
import com.yandex.div.internal.widget.a

class PreDrawListener(
    val target: Any,
    val kind: Int
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        when (kind) {
            0 -> return ImpressionTracker.a(target as ImpressionTracker)
            else -> {
                val target = target as AutoEllipsizeHelper
                if (target.b) {
                    val textView = target.a
                    // Height minus both compound paddings, e.g. 100 - 8 - 12 = 80, is the content
                    // bottom that paddingBottom ends up holding.
                    val paddingTop = textView.height - textView.compoundPaddingTop
                    val paddingBottom = paddingTop - textView.compoundPaddingBottom
                    val layout = textView.layout
                    val lineForVertical =
                        if (layout == null) 0 else layout.getLineForVertical(paddingBottom)
                    val i = lineForVertical + 1
                    var lines = lineForVertical
                    if (paddingBottom >= a(textView, i)) {
                        lines = i
                    }

                    if (lines < textView.lineCount) {
                        // Layout extends beyond visible area
                        textView.maxLines = lines
                        return false
                    } else {
                        // Text fits into the visible area
                        if (target.c != null) {
                            textView.viewTreeObserver.removeOnPreDrawListener(target.c)
                            target.c = null
                        }
                    }
                }
                return true
            }
        }
    }
}
