/*
 * Stand-in for the animation library's layer readers. Particle lists are read as lists of entries
 * "images, spread, minSize, maxSize, minDistance key, maxDistance key, minSpeed, maxSpeed, angle,
 * count"; the static, spinning and thunder layers are not drawn by this stand-in and come back null.
 */
package net.elrilin.weather.animation

import android.content.Context
import net.elrilin.weather.animation.lw.BaseAnimation
import net.elrilin.weather.animation.lw.LwParticleAnimation
import org.w3c.dom.Document

object XmlUtils {

    private fun array(context: Context, packageName: String, key: String, document: Document?): Array<String>? =
        if (document == null) AssetsUtils.getAssetArray(context, packageName, key)
        else XmlParser.findArray(key, document)

    /** The particle layers listed under [key]; null when there are none. */
    @JvmStatic
    fun parseParticles(
        type: Int, intensity: Int, windSide: Int, width: Int, height: Int, context: Context,
        packageName: String, key: String, folder: String, document: Document?
    ): Array<LwParticleAnimation?>? {
        val names = array(context, packageName, key, document)?.takeIf { it.isNotEmpty() } ?: return null
        val layers = names.mapNotNull { name ->
            val values = array(context, packageName, name, document)
            if (values == null || values.size < 10) return@mapNotNull null
            val builder = LwParticleAnimation.Builder(context, width, height, packageName)
            builder.setImageNames(values[0].split(",").toTypedArray())
            builder.folder = folder
            builder.type = type
            builder.density = intensity
            builder.spread = values[1].toInt()
            builder.setAngle(windSide)
            builder.minSize = values[2].toInt()
            builder.maxSize = values[3].toInt()
            builder.minDistance = AssetsUtils.getAssetInt(context, packageName, values[4])
            builder.maxDistance = AssetsUtils.getAssetInt(context, packageName, values[5])
            builder.minSpeed = values[6].toInt()
            builder.maxSpeed = values[7].toInt()
            builder.fixedAngle = values[8].toIntOrNull() ?: -1
            builder.count = values[9].toInt()
            builder.build()
        }
        return if (layers.isEmpty()) null else layers.toTypedArray()
    }

    @JvmStatic
    fun parseSecondaryParticles(context: Context, packageName: String, name: String, intensity: Int, windSide: Int, width: Int, height: Int, document: Document?, folder: String) =
        parseParticles(0, intensity, windSide, width, height, context, packageName, "ad_${name}_secondary_particles", folder, document)

    @JvmStatic
    fun parseFrontParticles(context: Context, packageName: String, name: String, intensity: Int, windSide: Int, width: Int, height: Int, document: Document?, folder: String) =
        parseParticles(0, intensity, windSide, width, height, context, packageName, "ad_${name}_front_particles", folder, document)

    @JvmStatic
    fun parseBackParticles(context: Context, packageName: String, name: String, intensity: Int, windSide: Int, width: Int, height: Int, document: Document?, folder: String) =
        parseParticles(0, intensity, windSide, width, height, context, packageName, "ad_${name}_back_particles", folder, document)

    @JvmStatic
    fun parseStaticObjects(context: Context, packageName: String, name: String, width: Int, height: Int, document: Document?, folder: String): Array<BaseAnimation?>? = null

    @JvmStatic
    fun parseSpinningObjects(width: Int, height: Int, context: Context, packageName: String, name: String, folder: String, soundPlayer: WeatherSoundPlayer?, document: Document?): Array<BaseAnimation?>? = null

    @JvmStatic
    fun parseThunder(width: Int, height: Int, context: Context, packageName: String, name: String, folder: String, soundPlayer: WeatherSoundPlayer?, document: Document?): BaseAnimation? = null

    /** The sound names listed under "ad_<name>_sounds"; null when there are none. */
    @JvmStatic
    fun parseSounds(context: Context, packageName: String, name: String, document: Document?, folder: String): Array<String>? =
        array(context, packageName, "ad_${name}_sounds", document)?.takeIf { it.isNotEmpty() }
}
