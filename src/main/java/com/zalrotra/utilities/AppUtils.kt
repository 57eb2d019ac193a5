/*
 * Collects device and app details: a compact debug line, the status bar height, a location
 * permission check and a prefilled feedback message. sendFeedbackEmail embeds the output of
 * buildDebugInfo, which calls hasLocationPermission when location is automatic.
 */
package com.zalrotra.utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.zalrotra.common.location.Locations
import com.zalrotra.config.RcHelper
import com.zalrotra.senseflipclockweather.R

object AppUtils {

    /**
     * Builds a line of the form "L: <location count> <mode>-<permission> <flag> <db version>".
     * Automatic mode writes A, then Y or N for the permission; manual mode writes M and leaves the
     * permission empty. For example, two saved locations, manual mode, the remote flag off and db
     * version 5 give "L: 2 M- - 5". Any exception along the way turns the whole result into "E!".
     */
    fun buildDebugInfo(context: Context, rcHelper: RcHelper, isAutomatic: Boolean): String {
        try {
            val locationModeString: String
            var permissionGranted = ""
            if (isAutomatic) {
                locationModeString = "A"
                permissionGranted = if (hasLocationPermission(context)) "Y" else "N"
            } else {
                locationModeString = "M"
            }
            val dbVersion = rcHelper.getDbVersion()
            val fromWeatherRequest: String =
                if (rcHelper.remoteConfig.getBoolean("app_update_location_on_weather_refresh")) {
                    "U"
                } else {
                    "-"
                }
            return "L: " + Locations.getInstance(context).count() + " " +
                    locationModeString + "-" + permissionGranted + " " + fromWeatherRequest + " " + dbVersion
        } catch (ex: Exception) {
            return "E!"
        }
    }

    /**
     * Uses the system dimension named status_bar_height when it exists. Otherwise it falls back to
     * 24 dp rounded up: density 2.75 gives 66 px, and density 1.33 gives 31.92, rounded to 32.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId: Int =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        } else {
            val displayMetrics = context.resources.displayMetrics
            val px = 24 * displayMetrics.density
            result = Math.ceil(px.toDouble()).toFloat().toInt()
        }
        return result
    }

    fun hasLocationPermission(context: Context): Boolean {
        // From Android 10 (Q) on, background location is also required, so all three permissions
        // must be granted; on older versions fine and coarse location are enough.
        return if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        context.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        context.applicationContext,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        context.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun sendFeedbackEmail(
        activity: Activity,
        rcHelper: RcHelper,
        isAutomatic: Boolean,
        versionName: String
    ) {
        // Opens a send intent with the package name as the subject. The body starts with blank
        // lines for the user's text, then a separator, the app name, the version, the device maker
        // and model, the SDK level and the buildDebugInfo line, each ending in CRLF.
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.packageName)
        sendIntent.type = "plain/text"
        sendIntent.putExtra(Intent.EXTRA_TEXT, "" +
                "\r\n\r\n--------------------\r\n" + activity.resources.getString(2131952172) +
                "\r\n" + "\r\n" + activity.resources.getString(R.string.app_name) +
                "\r\n" + "Version " + versionName +
                "\r\n" + Build.MANUFACTURER + " (" + Build.MODEL + ")" +
                "\r\n" + "Android ver. " + Build.VERSION.SDK_INT +
                "\r\n" + buildDebugInfo(activity, rcHelper, isAutomatic) +
                "\r\n")
        activity.startActivity(sendIntent)
    }
}
