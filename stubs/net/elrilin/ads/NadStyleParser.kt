/* Stand-in for the ad layer's native-ad style parser: colours given as "title;price;secondary;background;button;buttonText". */
package net.elrilin.ads

import android.graphics.Color

object NadStyleParser {
    /** The style options in [value]; null when it does not hold six colours. */
    @JvmStatic
    fun createStyleOptions(value: String?): AdStyleOptions? = parse(value)

    @JvmStatic
    fun parse(value: String?): AdStyleOptions? {
        val colors = value?.split(";")?.map { it.trim() }?.takeIf { it.size == 6 } ?: return null
        return try {
            val parsed = colors.map { Color.parseColor(if (it.startsWith("#")) it else "#$it") }
            AdStyleOptions(AdStyleOptions.Builder().apply {
                titleColor = parsed[0]
                priceColor = parsed[1]
                secondaryTextColor = parsed[2]
                backgroundColor = parsed[3]
                buttonBackgroundColor = parsed[4]
                buttonTextColor = parsed[5]
            })
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
