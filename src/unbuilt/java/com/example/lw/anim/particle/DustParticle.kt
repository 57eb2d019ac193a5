/*
 * Animates one drifting dust mote drawn from a scaled bitmap. initialize picks a per-particle
 * speed, drift slope, size and bitmap, then reset places the mote at a random spot between the top
 * and bottom margins. Each update raises alpha while fading in and steps the mote left or right by
 * stepSize, moving it vertically by drift times that step. Once the mote leaves the area it is
 * flagged and then fades out. draw closes the loop: alpha above maxAlpha settles on targetAlpha
 * and ends the fade-in, and alpha below zero triggers reset. initialize must run before update or
 * draw, because paint is lateinit and draw needs scaledBitmap.
 */
package com.example.lw.anim.particle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.Random

class DustParticle(
    context: Context?,
    private val speedFactor: Int,
    width: Int,
    height: Int,
    size: Int,
    opaity: Int
) : BaseParticle(context, width, height, size, opaity) {
    var targetAlpha: Int = 0
    var scaledBitmap: Bitmap? = null
    private var startX = 0f
    private var startY = 0f
    lateinit var paint: Paint
    var drift: Float = 0f
    private var movingRight = false
    var stepSize: Float = 0f
    private var directionTimer = 0
    private var fadingIn: Boolean
    private var outOfBounds: Boolean
    private var particleSize = 0.0
    var alpha: Float = 0f
    private val fadeInSpeed = 2f
    private val fadeOutSpeed = 10f
    val baseSpeed = 2f
    val minSpeed = 1f
    val maxSpeed = 5f
    val minTimer = 30
    val timerRange = 80

    init {
        fadingIn = true
        outOfBounds = false
    }

    override fun draw(canvas: Canvas) {
        if (alpha < 0) {
            outOfBounds = false
            reset()
        } else if (alpha > maxAlpha) {
            alpha = targetAlpha.toFloat()
            fadingIn = false
        }

        paint.setAlpha(alpha.toInt())
        canvas.drawBitmap(scaledBitmap!!, posX, posY, paint)
    }

    override fun initialize() {
        startX = posX
        startY = posY
        scale = baseSpeed
        alpha = 0f
        fadingIn = true
        outOfBounds = false

        // Speed lies between 1 and 5 times scale (2), then is scaled by speedFactor as a
        // percentage. Example: a random draw of 0.5 gives (1 + 2) * 2 = 6, and speedFactor 50
        // turns that into 6 * 50 / 100 = 3 pixels per update.
        var speed = (minSpeed + (Math.random() * (maxSpeed - minSpeed)).toFloat()) * scale
        speed = speed * speedFactor / 100

        stepSize = speed

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = particleSize.toFloat() / 4f

        // The slope magnitude lies between 0.25 and 1.0 with a random sign, so the vertical move
        // per step is a quarter of stepSize up to the full stepSize.
        drift = (Math.random() * 0.75f).toFloat() + 0.25f
        if (Math.random() < 0.5) {
            drift = -drift
        }

        // Gives 30 to 109 updates before the next direction choice.
        directionTimer = minTimer + (Math.random() * timerRange).toInt()

        particleSize = minSize + Math.abs(Math.random()) * (maxSize - minSize)

        if (sourceBitmap != null) {
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap!!, particleSize.toInt(), particleSize.toInt(), false)
        }

        reset()
    }

    override fun update() {
        if (fadingIn) {
            alpha += fadeInSpeed
        } else {
            if (outOfBounds) {
                alpha -= fadeOutSpeed
            }
        }

        directionTimer--
        if (directionTimer <= 0) {
            val wasMovingRight = movingRight
            movingRight = Random().nextBoolean()

            Random().nextBoolean()
            // When the horizontal direction changes, flipping drift (half the time) keeps the
            // vertical direction the same; without the flip, the vertical direction reverses along
            // with x.
            if (movingRight != wasMovingRight && Random().nextBoolean()) {
                drift = -drift
            }

            directionTimer = minTimer + (Math.random() * timerRange).toInt()
        }

        val currentPosX = if (movingRight) startX + stepSize else startX - stepSize
        val currentPosY = startY + (currentPosX - startX) * drift

        // outOfBounds is set only by these checks and cleared only by reset or draw. Once it is
        // set, the mote loses 10 alpha per update after its fade-in ends, until draw sees alpha
        // below zero.
        if (currentPosX > width) {
            outOfBounds = true
        } else if (currentPosX < 0) {
            outOfBounds = true
        }

        if (currentPosY > (height - bottomMargin)) {
            outOfBounds = true
        } else if (currentPosY < topMargin) {
            outOfBounds = true
        }

        startX = currentPosX
        startY = currentPosY

        posX = currentPosX
        posY = currentPosY
    }

    fun reset() {
        fadingIn = true
        outOfBounds = false
        alpha = 0f
        // nextInt needs maxAlpha to be greater than minAlpha; the result runs from minAlpha up to
        // maxAlpha minus 1.
        targetAlpha = (Random().nextInt(maxAlpha - minAlpha) + minAlpha)
        posX = (Math.random() * width).toFloat()
        posY = topMargin.toFloat() + (Math.random() * (height - topMargin - bottomMargin)).toFloat()

        startX = posX
        startY = posY
    }
}
