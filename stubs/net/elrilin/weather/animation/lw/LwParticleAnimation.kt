/* Stand-in for the animation library's particle layer: count particles of random size and speed that fall along the wind's angle and wrap around the screen. */
package net.elrilin.weather.animation.lw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin
import net.elrilin.weather.animation.AssetsUtils
import net.elrilin.weather.animation.WeatherSoundPlayer

class LwParticleAnimation private constructor(
    val type: Int,
    val width: Int,
    val height: Int,
    val angle: Int,
    val images: List<Bitmap>,
    val alpha: Int
) : BaseAnimation() {

    class Particle(var x: Float, var y: Float, val size: Int, val speed: Float, val image: Bitmap?)

    val particles = ArrayList<Particle>()
    private var visible = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getDepth() = type

    override fun update() {
        val radians = Math.toRadians(angle.toDouble())
        for (p in particles) {
            p.x += (sin(radians) * p.speed).toFloat()
            p.y += (cos(radians) * p.speed).toFloat()
            if (p.y > height) p.y -= height + p.size
            if (p.x > width) p.x -= width + p.size else if (p.x < -p.size) p.x += width + p.size
        }
    }

    override fun draw(canvas: Canvas) {
        if (!visible) return
        paint.alpha = alpha
        for (p in particles) {
            if (p.image != null) canvas.drawBitmap(p.image, null, android.graphics.RectF(p.x, p.y, p.x + p.size, p.y + p.size), paint)
            else canvas.drawCircle(p.x, p.y, p.size / 2f, paint)
        }
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    class Builder(val context: Context, val width: Int, val height: Int, val packageName: String) {
        private var imageNames: Array<String> = emptyArray()
        private var angle = 0
        var folder = ""
        var type = 0
        var count = 0
        var density = 100
        var minSize = 1
        var maxSize = 1
        var minSpeed = 1
        var maxSpeed = 1
        var minDistance = 0
        var maxDistance = 0
        var spread = 0
        var minDelay = 0L
        var maxDelay = 0L
        var offsetX = 0
        var scale = 1f
        var alpha = 255
        var soundPlayer: WeatherSoundPlayer? = null
        var soundName = ""
        var soundId = 0
        var tint = -1
        var shadowOffsetX = 0
        var shadowOffsetY = 0
        var fixedAngle = -1
        var rotationSpeed = 0L
        var explosionDuration = 1
        var explosionForce = 10
        var zoomTime = 30

        fun setImageNames(names: Array<String>) {
            imageNames = names
        }

        /** Side 1 (wind from under 180 degrees) drifts right, 0 drifts left. */
        fun setAngle(side: Int) {
            angle = if (side == 1) spread else -spread
        }

        fun build(): LwParticleAnimation {
            val images = imageNames.filter { it.isNotEmpty() }
                .mapNotNull { AssetsUtils.getAssetBitmap(context, packageName, folder + it) }
            val animation = LwParticleAnimation(type, width, height, if (fixedAngle > 0) fixedAngle else angle, images, alpha)
            val random = Random()
            repeat(count.coerceAtLeast(0)) {
                val size = (minSize + random.nextInt((maxSize - minSize).coerceAtLeast(0) + 1)) * scale
                val speed = minSpeed + random.nextInt((maxSpeed - minSpeed).coerceAtLeast(0) + 1)
                animation.particles.add(
                    Particle(
                        random.nextInt(width.coerceAtLeast(1)).toFloat() + offsetX,
                        random.nextInt(height.coerceAtLeast(1)).toFloat(),
                        size.toInt().coerceAtLeast(1),
                        speed * density / 100f / 10f,
                        if (images.isEmpty()) null else images[random.nextInt(images.size)]
                    )
                )
            }
            return animation
        }
    }
}
