/*
 * Builds a cloud-cover hour. Text such as "75.6" is truncated to 75, and unreadable text gives
 * null.
 */
package com.zalrotra.cloudcover

object CloudCoverUtils {

    fun buildCloudCover(localDate: String, hour: Int, cover: String?, sunrise: Int, sunset: Int) =
        CloudCover(localDate, hour, cover?.toFloatOrNull()?.toInt(), sunrise, sunset)
}
