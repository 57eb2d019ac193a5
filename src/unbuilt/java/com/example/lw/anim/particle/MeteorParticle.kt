/*
 * Animates a single shooting star that waits a random delay, then flies down and to the left with
 * a fading trail. It starts over once it is half a width past the left edge. reset chooses the
 * start point in the right half near the top, the delay, the brightness and the head size, and
 * rebuilds both paints. update either moves the head or checks whether the delay since reset has
 * passed. draw paints only while flying, so a waiting meteor is not drawn.
 */
package com.example.lw.anim.particle

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.core.graphics.ColorUtils
import java.util.Random

class MeteorParticle(
    context: Context?,
    speedFactor: Int,
    width: Int,
    height: Int,
    delay: Long,
    delayTime: Long
) : BaseParticle(context, width, height, 0, 0) {
    var flying: Boolean = false
    var headSize: Int = 0
    var headRadius: Int = 0
    var trailLength: Float = 0f
    lateinit var meteorPaint: Paint
    lateinit var trailPaint: Paint
    private var launchDelay: Long = 0
    private var lastLaunchTime: Long = 0
    private val delay: Long
    private val delayTime: Long
    private val enabled: Boolean
    private val meteorColor: Int
    private val speed: Int
    private val sizeVariance = 15

    override fun draw(canvas: Canvas) {
        if (flying) {
            // The trail runs up and to the right from the head, opposite the motion; trailLength
            // is used on both axes, so the trail is a 45 degree line.
            canvas.drawLine(posX, posY, posX + trailLength, posY - trailLength, trailPaint)

            canvas.drawCircle(posX, posY, headSize / 2f, meteorPaint)
        }
    }

    override fun initialize() {
        if (!enabled) {
            return
        }
        reset()
    }

    override fun update() {
        if (flying) {
            posX = posX - speed
            posY = posY + speed

            // The gradient is rebuilt on every update because its end points follow the head; it
            // fades from meteorColor at the head to transparent at the tail.
            trailPaint.setShader(
                LinearGradient(
                    posX, posY, posX + trailLength, posY - trailLength,
                    meteorColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
                )
            )

            if (posX < width * -0.5) {
                flying = false
                reset()
            }
        } else {
            if (System.currentTimeMillis() - lastLaunchTime > launchDelay) {
                flying = true
            }
        }
    }

    fun reset() {
        flying = false

        posX = Random().nextFloat() * width / 2 + width / 2

        posY = (Random().nextFloat() * 10 + 5) * height / 100f

        // Example: delay 2000 and delayTime 3000 give a wait from 2000 to just under 5000 ms,
        // while delayTime 0 gives exactly delay.
        launchDelay = delay + if (delayTime != 0L) (Math.random() * delayTime).toLong() else 0L
        lastLaunchTime = System.currentTimeMillis()

        val alpha = Random().nextInt(maxAlpha - minAlpha + 1) + minAlpha

        headSize = (1.7 * maxSize / 5).toInt()
        // Grows headSize by 0 to 15 percent: maxSize 50 gives 17, and a variance draw of 10 gives
        // 17 * 1.1 = 18.7, truncated to 18.
        headSize =
            (headSize * ((100 + (Random().nextInt(sizeVariance + 1))).toFloat() / 100)).toInt()
        headRadius = headSize / 2

        // headRadius / 4 is integer division, so a radius of 9 adds less than 2 and the trail is
        // 200 to just under 202 pixels long.
        trailLength = (200 + (Math.random() * (headRadius / 4))).toFloat()

        meteorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        meteorPaint.setColor(Color.WHITE)
        meteorPaint.setAlpha(alpha)

        trailPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        trailPaint.setColor(Color.WHITE)
        trailPaint.setStrokeWidth(headSize.toFloat())
        trailPaint.setAlpha(alpha)
    }

    init {
        this.delay = delay
        this.delayTime = delayTime
        this.enabled = true

        val alpha = (Math.random() * 55).toInt() + 200
        this.meteorColor = ColorUtils.setAlphaComponent(Color.WHITE, alpha)

        // The percentage uses integer division, so 100 to 125 divided by 100 is always 1 and speed
        // is 20 pixels per update on each axis.
        this.speed = ((100 + Random().nextInt(26)) / 100) * 20
    }
}
