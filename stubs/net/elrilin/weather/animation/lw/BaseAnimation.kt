/* Stand-in for the animation library's layer base: one layer of a scene, advanced by update() and drawn by draw(). */
package net.elrilin.weather.animation.lw

import android.graphics.Canvas

abstract class BaseAnimation {
    abstract fun getDepth(): Int
    abstract fun update()
    abstract fun draw(canvas: Canvas)
    abstract fun setVisible(visible: Boolean)
}
