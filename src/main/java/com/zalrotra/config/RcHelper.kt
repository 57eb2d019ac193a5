package com.zalrotra.config

import android.content.Context
import com.bumptech.glide.signature.strings.CommonStrings
import com.zalrotra.senseflipclockweather.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.xmlpull.v1.XmlPullParser

/**
 * The app's remote configuration. With no remote-config service on this machine it answers the
 * in-app defaults of res/xml/remote_config_defaults.xml; a key with no default answers false, null
 * (getLong), 0 (getInt) or "".
 */
@Singleton
class RcHelper @Inject constructor(@ApplicationContext context: Context) {

    private val defaults: Map<String, String> = readDefaults(context)

    /** The remote values, read as the code reads them: `rcHelper.remoteConfig.getBoolean(key)`. */
    val remoteConfig: RcHelper get() = this

    /** The same values, as the ad setup reads them: `remoteConfigStorage["key"]`, `getBoolean(key)`. */
    val remoteConfigStorage: RcHelper get() = this

    operator fun get(key: String): Long? = getLong(key)

    /** Whether the ad networks run with test ads. */
    fun isTestMode(): Boolean = getBoolean("ad_test_mode")

    fun getString(key: String): String = defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = getString(key).equals("true", ignoreCase = true)

    /** The same as [getLong]. */
    fun getLongValue(key: String) = getLong(key)
    fun getLongOrNull(key: String) = getLong(key)

    /** Null when the key has no numeric default. */
    fun getLong(key: String): Long? = defaults[key]?.toLongOrNull()

    /** The version of the remote values, reported in feedback e-mails. */
    fun getDbVersion(): Long = getLong("db_version") ?: 0L

    /** The colours of native ads shown in lists, as the ad layer's style string; null when unset. */
    fun getNadCustomColors(): String? = getString("ad_nad_custom_colors").ifEmpty { null }

    fun isNadLandscape(): Boolean = getBoolean("ad_nad_landscape")

    /** The ad layer's configuration as remote config gives it. */
    fun getAdConfig(): String = getString(CommonStrings.adConfigurationKey)

    /** The same as [isTrialEnabled]. */
    fun isPremiumTrialEnabled() = isTrialEnabled()

    /** Whether premium screens offer a trial first. */
    fun isTrialEnabled(): Boolean = getBoolean("trial_enabled")

    /** The languages (upper case) for which the news card may be shown. */
    fun getNewsLocales(): List<String> = getString("news_locales").split(",").map { it.trim() }

    /** The same as [getTrialHours]. */
    fun getTrialPeriod() = getTrialHours()
    fun premiumBackgroundTrialHours() = getTrialHours()

    /** How long a premium trial lasts, in hours. */
    fun getTrialHours(): Int = getInt("trial_hours")

    fun getInt(key: String): Int = (getLong(key) ?: 0L).toInt()

    /** Minutes between scheduled location updates. */
    fun getLocationUpdatePeriod(): Int = getInt("location_update_period")

    /** The least minutes between two scans of the device position. */
    fun getLocationScanIntervalMinutes(): Long = getLong("location_scan_interval_minutes") ?: 0L

    private fun readDefaults(context: Context): Map<String, String> {
        val values = HashMap<String, String>()
        val parser = context.resources.getXml(R.xml.remote_config_defaults)
        try {
            var key: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "key" -> key = parser.nextText()
                    "value" -> key?.let { values[it] = parser.nextText() }
                }
            }
        } finally {
            parser.close()
        }
        return values
    }
}
