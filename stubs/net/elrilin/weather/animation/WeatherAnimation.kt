/* Stand-in for the animation library's scene: the background and the layers the helper built, drawn back to front. */
package net.elrilin.weather.animation

import net.elrilin.weather.animation.lw.BaseAnimation
import net.elrilin.weather.animation.lw.LwMovingObjectAnimation
import net.elrilin.weather.animation.lw.LwParticleAnimation
import net.elrilin.weather.animation.lw.LwCloudAnimation
import net.elrilin.weather.animation.lw.LwPlanetAnimation

class WeatherAnimation(
    val background: String,
    val packageName: String,
    val clouds: Array<LwCloudAnimation?>?,
    val particles: Array<LwParticleAnimation?>?,
    val planets: Array<LwPlanetAnimation>?,
    val snow: Array<LwParticleAnimation?>?,
    val snowFlurries: Array<LwParticleAnimation?>?,
    val rain: LwParticleAnimation?,
    val dust: Array<LwParticleAnimation?>?,
    val stars: LwParticleAnimation?,
    val staticObjects: Array<BaseAnimation?>?,
    val movingObjects: Array<LwMovingObjectAnimation?>?,
    val spinningObjects: Array<BaseAnimation?>?,
    val thunder: BaseAnimation?,
    val secondaryParticles: Array<LwParticleAnimation?>?,
    val frontParticles: Array<LwParticleAnimation?>?,
    val backParticles: Array<LwParticleAnimation?>?,
    val sounds: Array<String>?,
    val folder: String
) {
    /** Every layer, back to front. */
    val layers: List<BaseAnimation>
        get() = listOfNotNull(
            backParticles, planets, clouds, staticObjects, movingObjects, spinningObjects, dust,
            stars?.let { arrayOf(it) }, snow, snowFlurries, rain?.let { arrayOf(it) }, particles,
            secondaryParticles, thunder?.let { arrayOf(it) }, frontParticles
        ).flatMap { it.filterNotNull() }
}
