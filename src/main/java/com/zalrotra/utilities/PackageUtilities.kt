/*
 * Looks up drawables, strings and string arrays by resource name in a given package's resources,
 * and checks whether a package is installed. Each lookup catches every exception and returns a
 * fallback instead: null, 0 or an empty string.
 */
package com.zalrotra.utilities

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

object PackageUtilities {
    @JvmStatic
    fun getDrawableFromPackage(
        context: Context,
        resourceName: String?,
        packageName: String?
    ): Drawable? {
        var mIcon: Drawable? = null
        try {
            // Resolution failures, including an unknown package, throw NameNotFoundException and
            // end in the catch, so null is returned.
            val pkg =
                context.packageManager
                    .getResourcesForApplication(packageName ?: "") ?: return null

            // getIdentifier returns 0 when no drawable of that name exists, and getDrawable(0)
            // then throws, so a missing name also yields null.
            val resId = pkg.getIdentifier(resourceName, "drawable", packageName)

            mIcon = pkg.getDrawable(resId)
        } catch (ignored: Exception) {
        }
        return mIcon
    }

    fun getDrawableResourceId(
        context: Context,
        resourceName: String?,
        packageName: String?
    ): Int {
        // 0 is returned both for a missing resource name and for any lookup failure, so callers
        // cannot tell the two apart.
        var resId = 0
        try {
            val pkg = context.packageManager
                .getResourcesForApplication(packageName)

            resId = pkg.getIdentifier(resourceName, "drawable", packageName)
        } catch (ignored: Exception) {
        }
        return resId
    }

    @JvmStatic
    fun getStringFromPackage(
        resources: Resources,
        resourceName: String?,
        packageName: String
    ): String {
        val str: String
        try {
            val resId =
                resources.getIdentifier(resourceName, "string", packageName)

            // A missing name gives id 0, and getString on that id throws, so the caller gets the
            // empty string from the catch.
            str = resources.getString(resId)
        } catch (ignored: Exception) {
            return ""
        }
        return str
    }

    @JvmStatic
    fun getStringArrayFromPackage(
        resources: Resources,
        resourceName: String?,
        packageName: String?
    ): Array<String>? {
        // Stays null on any failure, including a missing array name.
        var str: Array<String>? = null
        try {
            val resId =
                resources.getIdentifier(resourceName, "array", packageName)

            str = resources.getStringArray(resId)
        } catch (ignored: Exception) {
        }
        return str
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packagename: String?): Boolean {
        try {
            // The loop compares each listed package name; on Android 11 and above the list holds
            // only packages visible to this app, so an installed but invisible package reports
            // false.
            val apps = context.packageManager.getInstalledApplications(0)
            for (app in apps) {
                if (app.packageName == packagename) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }
}
