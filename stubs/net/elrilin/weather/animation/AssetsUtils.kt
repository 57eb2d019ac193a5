/* Stand-in for the animation library's resource and asset reader: values come from the named package's resources, images from its assets or from a pack folder on disk. */
package net.elrilin.weather.animation

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object AssetsUtils {

    private fun resources(context: Context, packageName: String): Resources =
        if (packageName == context.packageName) context.resources
        else context.packageManager.getResourcesForApplication(packageName)

    private fun id(context: Context, packageName: String, name: String, type: String): Pair<Resources, Int>? = try {
        val res = resources(context, packageName)
        val id = res.getIdentifier(name, type, packageName)
        if (id == 0) null else res to id
    } catch (e: Exception) {
        null
    }

    /** The string resource [name] of [packageName]; null when there is none. */
    @JvmStatic
    fun getAssetString(context: Context, packageName: String, name: String): String? =
        id(context, packageName, name, "string")?.let { (res, id) -> res.getString(id) }

    /** The string-array resource [name] of [packageName]; null when there is none. */
    @JvmStatic
    fun getAssetArray(context: Context, packageName: String, name: String): Array<String>? =
        id(context, packageName, name, "array")?.let { (res, id) -> res.getStringArray(id) }

    /** The dimension (in pixels) or integer resource [name] of [packageName]; 0 when there is none. */
    @JvmStatic
    fun getAssetInt(context: Context, packageName: String, name: String): Int =
        id(context, packageName, name, "dimen")?.let { (res, id) -> res.getDimensionPixelSize(id) }
            ?: id(context, packageName, name, "integer")?.let { (res, id) -> res.getInteger(id) }
            ?: 0

    /** The image at [path]: a file when the path is absolute (a pack folder), else an asset of [packageName]. */
    @JvmStatic
    fun getAssetBitmap(context: Context, packageName: String, path: String): Bitmap? = try {
        if (path.startsWith("/")) {
            BitmapFactory.decodeFile(File(path).path)
        } else {
            val assets = if (packageName == context.packageName) context.assets
            else context.createPackageContext(packageName, 0).assets
            assets.open(path).use { BitmapFactory.decodeStream(it) }
        }
    } catch (e: Exception) {
        null
    }

    /** The image [name] in [folder] ("" for the app's assets). */
    @JvmStatic
    fun loadBitmap(context: Context, folder: String, name: String): Bitmap? =
        getAssetBitmap(context, context.packageName, folder + name)
}
