package com.zalrotra.utilities

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

/** Colours, drawables, screen sizes and bitmaps for the screens and cards. */
object GraphicsUtils {

    @JvmStatic
    fun getColor(colorRes: Int, context: Context): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun getDrawable(drawableRes: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)

    /** A text-size offset of [offset] dp, in pixels of this screen. */
    @JvmStatic
    fun getScaledOffset(context: Context, offset: Int): Float = offset * context.resources.displayMetrics.density

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /** The screen's width and height in pixels. */
    @JvmStatic
    fun getScreenSize(activity: Activity): IntArray {
        val metrics = activity.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getScreenWidth(activity: Activity): Int = getScreenSize(activity)[0]

    @JvmStatic
    fun getScreenHeight(activity: Activity): Int = getScreenSize(activity)[1]

    /** The drawable drawn into a square bitmap of the given width. */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable, width: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, width)
        drawable.draw(canvas)
        return bitmap
    }

    /** The same as [decodeSampledBitmap]. */
    @JvmStatic fun getResizedBitmap(resources: Resources, resId: Int, width: Int, height: Int) = decodeSampledBitmap(resources, resId, width, height)
    @JvmStatic fun decodeBitmapFromResource(resources: Resources, resId: Int, width: Int, height: Int) = decodeSampledBitmap(resources, resId, width, height)

    /** A resource image decoded at the least sample size that still covers the given size. */
    @JvmStatic
    fun decodeSampledBitmap(resources: Resources, resId: Int, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resId, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(options, width, height)
        return BitmapFactory.decodeResource(resources, resId, options)
    }

    /** The largest power-of-two sample size that keeps the decoded image at least the given size. */
    @JvmStatic
    fun calculateInSampleSize(options: BitmapFactory.Options, width: Int, height: Int): Int {
        var sampleSize = 1
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /** The bitmap stretched to the given size. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** The same as [nightColorFilter]. */
    @JvmStatic fun getNightColorFilter() = nightColorFilter()

    /** Darkens a background for the night. */
    @JvmStatic
    fun nightColorFilter(): ColorMatrixColorFilter = brightness(0.6f)

    /** The same as [dayColorFilter]. */
    @JvmStatic fun getDayColorFilter() = dayColorFilter()

    /** Leaves a day background as it is drawn. */
    @JvmStatic
    fun dayColorFilter(): ColorFilter = brightness(1f)

    /** The same filter as [dayColorFilter]. */
    @JvmStatic
    fun getDayFilterColor(): ColorFilter = dayColorFilter()

    /** The same filter as [nightColorFilter]. */
    @JvmStatic
    fun getNightFilterColor(): ColorFilter = nightColorFilter()

    /** The same filter as [nightColorFilter]. */
    @JvmStatic
    fun createColorFilter(): ColorMatrixColorFilter = nightColorFilter()

    /** The same bitmap as [decodeSampledBitmap]. */
    @JvmStatic
    fun loadScaledBitmap(resources: Resources, resId: Int, width: Int, height: Int): Bitmap? = decodeSampledBitmap(resources, resId, width, height)

    private fun brightness(scale: Float): ColorMatrixColorFilter {
        val matrix = ColorMatrix()
        matrix.setScale(scale, scale, scale, 1f)
        return ColorMatrixColorFilter(matrix)
    }
}
