/* Stand-in for the animation library's moving object: an image that crosses the screen at a fixed height, one step per update. */
package net.elrilin.weather.animation.lw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import net.elrilin.weather.animation.AssetsUtils
import net.elrilin.weather.animation.WeatherSoundPlayer

class LwMovingObjectAnimation(val builder: Builder) : BaseAnimation() {
    var imageName = builder.imageName
    var imageNames: Array<String> = emptyArray()
    var size = builder.minSize
    val defaultSize = builder.width / 4
    var range = builder.range
    var steps = 1
    var paint = Paint()
    var minBlurSize = builder.minBlurSize
    var maxBlurSize = builder.maxBlurSize
    var blurSize = 0
    var blurRadius = 0f
    val movementType = if (builder.bounce) 2 else if (builder.direction) 1 else 0
    var interval = 0
    val durationPercent = builder.speedPercent.takeIf { it > 0 } ?: 100
    var startTime = 0L
    var x = 0f
    private var image: Bitmap? = null
    private var visible = true

    /** Loads the first image and places the object at its starting side. */
    fun prepare() {
        image = imageNames.firstNotNullOfOrNull {
            AssetsUtils.getAssetBitmap(builder.context, builder.packageName, builder.folder + it)
        }
        x = if (movementType == 1) builder.width.toFloat() else -size.toFloat()
    }

    override fun getDepth() = 50

    override fun update() {
        val step = (builder.width + size).toFloat() / steps / 10f
        x += if (movementType == 1) -step else step
        if (x > builder.width) x = -size.toFloat() else if (x < -size) x = builder.width.toFloat()
    }

    override fun draw(canvas: Canvas) {
        val bitmap = image ?: return
        if (visible) canvas.drawBitmap(bitmap, null, android.graphics.RectF(x, builder.top.toFloat(), x + size, builder.top + size.toFloat()), paint)
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    class Builder(
        val context: Context,
        val soundPlayer: WeatherSoundPlayer?,
        val packageName: String,
        val width: Int,
        val height: Int
    ) {
        var imageName = ""
        var folder = ""
        var minSize = 0
        var maxSize = 0
        var spread = 0
        var scale = false
        var alpha = 255f
        var top = 0
        var range = 0
        var speedPercent = 0
        var minBlurSize = 0
        var maxBlurSize = 1
        var shadowDistance = 1
        var rotation = 0
        var bounce = false
        var direction = false
        var soundName = ""
        var soundId = 0
        var minDelay = 0
        var maxDelay = 0
    }
}
