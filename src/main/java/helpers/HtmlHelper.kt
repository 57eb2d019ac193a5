/*
 * Parses an HTML string into styled text using the framework's legacy block spacing.
 */
package helpers

import android.text.Html
import android.text.Spanned

object HtmlHelper {
    @JvmStatic
    fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}
