/*
 * Turns a weather icon code, the wind and the day/night state into a built WeatherAnimation.
 * createAnimation scales the wind into an intensity and maps the icon to an animation name, then
 * hands everything to buildAnimation. buildAnimation derives a family of keys from "ad_" + name +
 * "_day"/"_night" and reads each layer (background, clouds, particles, planets, stars, moving
 * objects, thunder, sounds) from a downloaded asset pack's XML document, or through AssetsUtils
 * when Prefs holds no pack prefix. The pack decision fixes document, folder and xmlPackName, which
 * every later lookup shares, so it must come before any layer is read.
 */
package com.zalrotra.animations

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Paint
import android.text.TextUtils
import com.zalrotra.utilities.Prefs
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import java.util.Random
import net.elrilin.weather.animation.AssetsUtils
import net.elrilin.weather.animation.WeatherAnimation
import net.elrilin.weather.animation.WeatherSoundPlayer
import net.elrilin.weather.animation.XmlParser
import net.elrilin.weather.animation.XmlUtils
import net.elrilin.weather.animation.lw.LwCloudAnimation
import net.elrilin.weather.animation.lw.LwMovingObjectAnimation
import net.elrilin.weather.animation.lw.LwParticleAnimation
import net.elrilin.weather.animation.lw.LwPlanetAnimation
import org.w3c.dom.Document

object WeatherAnimationHelper {

    /**
     * Picks the animation name for weatherIcon and forwards to buildAnimation with the current
     * orientation. Every branch passes the same arguments apart from the name and, for icon 0, an
     * empty sunPosition. A new icon is supported by adding its code to an existing group, or by
     * adding a branch whose name has matching keys in the assets.
     */
    @JvmStatic
    fun createAnimation(
        context: Context,
        prefs: Prefs,
        resourcePackageName: String,
        weatherIcon: Int,
        animationSounds: Boolean,
        windSpeed: Float,
        windBearing: Int,
        isNight: Boolean,
        nWidthPx: Int,
        nHeightPx: Int
    ): WeatherAnimation {
        // Only the upper end is capped: 200 becomes 170, while a negative speed passes through
        // unchanged and yields a negative intensity.
        val newWindSpeed = if (windSpeed > 170) 170f else windSpeed
        // Rescales wind so that 65 maps to 170. For example, 65 * 170 / 65 = 170, and the cap
        // gives 170 * 170 / 65 = 444.6, truncated to 444. An exact 0 is treated as 1, giving 2
        // rather than 0, but a small nonzero speed such as 0.3 still truncates to 0. The result is
        // the density default handed to the cloud and particle builders and to the XmlUtils
        // parsers.
        val nIntensity: Int = ((if (newWindSpeed == 0f) 1f else newWindSpeed) * 170 / 65).toInt()
        // Appended to every asset key, so one animation name resolves to separate day and night
        // definitions, for example "ad_rain_night_clouds".
        val sunPosition: String = if (isNight) "_night" else "_day"

        // Icon codes are grouped onto shared animation names. Codes not listed, such as 1 or 3,
        // fall to the else branch and show "clear".
        return when (weatherIcon) {
            // Icon 0 passes an empty sunPosition, so its keys carry no day or night suffix (for
            // example "ad_unavailable_background") and one definition serves both. isNight still
            // chooses the d_/n_ background prefix.
            0 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "unavailable", "")

            2, 4, 6 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "cloudy_partly", sunPosition)

            5, 9 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "cloudy_mostly", sunPosition)

            7, 8 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "cloudy", sunPosition)

            10, 42 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "rain_chance", sunPosition)

            11, 13, 56 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "rain_light", sunPosition)

            12 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "rain", sunPosition)

            14, 15, 17, 18 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "rain_heavy", sunPosition)

            16, 20 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "storm_chance", sunPosition)

            19, 21, 43, 44, 45 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "storm_heavy", sunPosition)

            22 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "thunderstorm", sunPosition)

            23 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow_chance", sunPosition)

            24 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow_light", sunPosition)

            25 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow", sunPosition)

            26, 27 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow_heavy", sunPosition)

            28, 29, 30, 31 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow_hail", sunPosition)

            32, 33, 46 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow_icy", sunPosition)

            34, 35, 36, 37, 38, 54 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "fog", sunPosition)

            39 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "snow_flurries", sunPosition)

            40 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "storm_sand", sunPosition)

            // This is the last explicit group; unknown, negative or unlisted codes all reach the
            // else branch below.
            48, 53 ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "windy", sunPosition)

            else ->
                buildAnimation(
                    context, prefs, resourcePackageName, isNight, isLandscape(context), animationSounds,
                    nIntensity, windBearing, nWidthPx, nHeightPx, "clear", sunPosition)
        }
    }

    /**
     * Reads the orientation from the context's current resource configuration on each call.
     * Portrait and the undefined orientation both return false, which selects the "_port"
     * background suffix.
     */
    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        val config = context.resources.configuration.orientation
        return config == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Assembles every layer for one animation name. Only the first block depends on order, because
     * the pack decision sets document, folder and xmlPackName for everything after it. Each layer
     * is then derived on its own from "ad_" + animationName + sunPosition + a suffix, and the
     * results go positionally into the WeatherAnimation constructor. List entries that are too
     * short are skipped. A required numeric item that is not a number throws NumberFormatException
     * out of this method.
     */
    @JvmStatic
    fun buildAnimation(
        context: Context, prefs: Prefs,
        resourcePackageName: String, isNight: Boolean, isLandscape: Boolean, animationSounds: Boolean, animationIntensity: Int,
        windSide: Int, widthPixels: Int, heightPixels: Int, animationName: String, sunPosition: String): WeatherAnimation {

        // Shared by the fly particles, the moving objects and the spinning objects. It is built on
        // resourcePackageName and is created even when animationSounds is false, because that flag
        // is read only for the thunder layer further down.
        val soundPlayer = WeatherSoundPlayer(context, resourcePackageName)
        var xmlPackName = resourcePackageName
        var folder = ""
        // A non-empty prefix is the only thing that switches on pack mode. The module name is used
        // only to locate the installed pack.
        val currentPackId = prefs.getString("weatherBackgroundAssetPrefixName", "")
        val currentPackName = prefs.getString("weatherBackgroundModuleName", "")
        var document: Document? = null

        // Without a prefix, document stays null, folder stays empty and xmlPackName stays
        // resourcePackageName for every lookup below.
        if (currentPackId.isNotEmpty()) {
            val manager = AssetPackManagerFactory.getInstance(context.applicationContext)
            // getPackLocation returns null when the pack is not present on the device.
            // packLocationPath then stays empty and folder becomes "/".
            val packLocation = manager.getPackLocation(currentPackName)

            var packLocationPath = ""
            if (packLocation != null) {
                packLocationPath = packLocation.assetsPath()
            }

            // Document path example: prefix "p1", night and "rain" give
            // "<assetsPath>/p1_anim_data_night_rain".
            xmlPackName = currentPackId + "_anim_data" + sunPosition + "_" + animationName
            folder = packLocationPath + "/"
            document = XmlParser.loadDocument(context, folder + xmlPackName)
            // From here on, xmlPackName is the app's own package. In pack mode the string and
            // array lists come from the document, while AssetsUtils calls (dimension ints,
            // bitmaps) and the XmlUtils parsers receive context.packageName. If the document comes
            // back null, even the lists are looked up through AssetsUtils under the app package.
            xmlPackName = context.packageName
        }

        // Starts as the key stem, for example "ad_rain_night", and is reused below to hold the
        // background image file name.
        var animationKey = "ad_" + animationName + sunPosition
        val backgroundPrefix = if (isNight) "n_" else "d_"
        val landscapeSuffix = if (isLandscape) "_land" else "_port"
        val backgroundKeySuffix = "_background"
        val backgroundSuffix = ".jpg"

        // The value under "<stem>_background" is only a name stem. It is combined below with
        // d_/n_, the orientation suffix and, in pack mode, the prefix.
        val backgroundName = if (document == null) {
            AssetsUtils.getAssetString(context, xmlPackName, animationKey + backgroundKeySuffix)
        } else {
            XmlParser.findString(animationKey + backgroundKeySuffix, document)
        }

        // =======================================================================
        // قالب أسماء ملفات الصور الخلفية:
        // - عند وجود Pack ID: Pack ID + "_bg_" + d/n + [اسم الملف بدون بادئته] + _land/_port + .jpg
        // - عند عدم وجود Pack ID: bg_ + d/n + [اسم الملف الخام] + _land/_port + .jpg
        // =======================================================================
        if (!backgroundName.isNullOrEmpty()) {
            // Without a pack, the stem "sky" by day in landscape gives "bg_d_sky_land.jpg".
            animationKey = if (currentPackId.isEmpty()) {
                // النمط الأساسي: bg_d/n_[Raw Name]_land/_port
                "bg_" +
                        backgroundPrefix +
                        backgroundName +
                        landscapeSuffix +
                        backgroundSuffix
            } else {
                // removePrefix leaves a name that lacks "<prefix>_" untouched. With prefix p1,
                // night and portrait, both "p1_sky" and "sky" therefore give
                // "p1_bg_n_sky_port.jpg".
                val strippedName = backgroundName.removePrefix("${currentPackId}_")
                "${currentPackId}_bg_" +
                        backgroundPrefix +
                        strippedName +
                        landscapeSuffix +
                        ".jpg"
            }
        } else {
            // A missing or empty background name gives an empty file name rather than null, and
            // that value reaches WeatherAnimation as animationStringsXml.
            animationKey = ""
        }

        val animationStringsXml = animationKey

        val backgroundXmlKey = "ad_" + animationName + sunPosition + "_background_xml"
        val backgroundXml = if (document == null) {
            AssetsUtils.getAssetString(context, xmlPackName, backgroundXmlKey)
        } else {
            XmlParser.findString(backgroundXmlKey, document)
        }

        backgroundXml?.length

        // The list under "<stem>_clouds" holds the names of further arrays, one per cloud. Each
        // name is resolved the same way, from the document or through AssetsUtils.
        val cloudsKey = "ad_" + animationName + sunPosition + "_clouds"
        val arrayClouds = if (document == null) {
            AssetsUtils.getAssetArray(context, xmlPackName, cloudsKey)
        } else {
            XmlParser.findArray(cloudsKey, document)
        }

        val clouds: Array<LwCloudAnimation?>? =
            if (arrayClouds != null && arrayClouds.isNotEmpty()) {
                // Slots fill from index 0 only for entries that pass the size check, so skipped
                // entries leave null slots at the end of the array rather than gaps. i counts the
                // clouds actually built.
                val animations = arrayOfNulls<LwCloudAnimation>(arrayClouds.size)
                var i = 0
                for (cloudName in arrayClouds) {
                    val arrayCloud = if (document == null) {
                        AssetsUtils.getAssetArray(context, xmlPackName, cloudName)
                    } else {
                        XmlParser.findArray(cloudName, document)
                    }
                    // Entry layout: 0 image name, 1 width key, 2 height key, 3 scale, 4 range key,
                    // 5 maxY key, 6 reversed flag ("1" means true), 7 speed, then optional 8
                    // zoomTime and 9 density. Key items go through getAssetInt; the others parse
                    // the literal text. An entry with fewer than 8 items is skipped.
                    if (arrayCloud != null && arrayCloud.size >= 8) {
                        val nImageDrawable = arrayCloud[0]
                        val builder = LwCloudAnimation.Builder(context, xmlPackName, widthPixels, nImageDrawable)
                        builder.folder = folder
                        builder.width = AssetsUtils.getAssetInt(context, xmlPackName, arrayCloud[1])
                        builder.height = AssetsUtils.getAssetInt(context, xmlPackName, arrayCloud[2])
                        val y = AssetsUtils.getAssetInt(context, xmlPackName, arrayCloud[2])
                        val scale = arrayCloud[3].toFloat()
                        builder.positionY = y
                        builder.scale = scale
                        builder.range = AssetsUtils.getAssetInt(context, xmlPackName, arrayCloud[4])
                        builder.maxY = AssetsUtils.getAssetInt(context, xmlPackName, arrayCloud[5])
                        builder.isReversed = arrayCloud[6] == "1"
                        builder.speed = arrayCloud[7].toFloat()
                        // The wind-derived intensity is the default density. A non-empty item 9
                        // replaces it, and an empty item 9 sets 50.
                        builder.density = animationIntensity
                        builder.setDirection(windSide)

                        if (arrayCloud.size > 8) {
                            // An empty or non-positive zoomTime leaves the builder's own value;
                            // "45" sets 45.
                            val zoomTime = if (TextUtils.isEmpty(arrayCloud[8])) -1 else arrayCloud[8].toInt()
                            if (zoomTime > 0) {
                                builder.zoomTime = zoomTime
                            }
                        }

                        if (arrayCloud.size > 9) {
                            builder.density = if (TextUtils.isEmpty(arrayCloud[9])) 50 else arrayCloud[9].toInt()
                        }
                        animations[i] = builder.build()
                        i++
                    }
                }
                animations
            } else null

        // Fly particles follow the same two-level lookup: a list of names, each naming an array of
        // settings.
        val flyKey = "ad_" + animationName + sunPosition + "_fly_particles"
        val arrayFly = if (document == null) {
            AssetsUtils.getAssetArray(context, xmlPackName, flyKey)
        } else {
            XmlParser.findArray(flyKey, document)
        }

        val particleData: Array<LwParticleAnimation?>? = if (arrayFly != null && arrayFly.isNotEmpty()) {
            val particleDataArray = arrayOfNulls<LwParticleAnimation>(arrayFly.size)

            var particleIndex = 0

            for (flyName in arrayFly) {
                val flyValues = if (document == null) {
                    AssetsUtils.getAssetArray(context, xmlPackName, flyName)
                } else {
                    XmlParser.findArray(flyName, document)
                }
                // Layout: 0 comma-separated image names, 2/3 min/max size, 4/5 distance keys, 6/7
                // speeds, 8 spread, 9 count, 10/11 delays in seconds, 12 offsetX key, 13 scale, 14
                // alpha, 15 sound name, 16 sound id. Optional items are 17 tint, 18/19 shadow
                // offset keys, 20 fixed angle and 21 rotation speed. Entries shorter than 17 leave
                // trailing null slots.
                if (flyValues != null && flyValues.size >= 17) {
                    val builder = LwParticleAnimation.Builder(context, widthPixels, heightPixels, xmlPackName)
                    builder.setImageNames(flyValues[0].split(",").toTypedArray())
                    builder.folder = folder
                    builder.count = flyValues[9].toInt()
                    builder.density = animationIntensity
                    builder.setAngle(windSide)
                    builder.minSize = flyValues[2].toInt()
                    builder.maxSize = flyValues[3].toInt()
                    builder.minSpeed = flyValues[6].toInt()
                    builder.maxSpeed = flyValues[7].toInt()
                    builder.minDistance = AssetsUtils.getAssetInt(context, xmlPackName, flyValues[4])
                    builder.maxDistance = AssetsUtils.getAssetInt(context, xmlPackName, flyValues[5])
                    builder.spread = flyValues[8].toInt()
                    builder.count = flyValues[9].toInt()
                    // A delay may be fractional in the text, but the fraction is dropped before
                    // the conversion to milliseconds: "2.5" becomes 2, then 2000.
                    builder.minDelay = flyValues[10].toFloat().toInt() * 1000L
                    builder.maxDelay = flyValues[11].toFloat().toInt() * 1000L
                    builder.offsetX = AssetsUtils.getAssetInt(context, xmlPackName, flyValues[12])
                    builder.scale = flyValues[13].toFloat()
                    builder.alpha = flyValues[14].toInt()
                    // The shared player is attached whether or not animationSounds is set.
                    builder.soundPlayer = soundPlayer
                    builder.soundName = flyValues[15]
                    builder.soundId = flyValues[16].toInt()
                    builder.type = 7
                    if (flyValues.size > 17) {
                        val tint = flyValues[17]
                        // An empty tint becomes -1; any other text must be an integer.
                        builder.tint = if (tint == "") -1 else tint.toInt()
                    }

                    if (flyValues.size > 18) {
                        builder.shadowOffsetX = AssetsUtils.getAssetInt(context, xmlPackName, flyValues[18])
                    }

                    if (flyValues.size > 19) {
                        builder.shadowOffsetY = AssetsUtils.getAssetInt(context, xmlPackName, flyValues[19])
                    }

                    if (flyValues.size > 20) {
                        // fixedAngle is set only for a positive value, so "0", "-1" or an empty
                        // item keep the builder's own value.
                        val value = if (TextUtils.isEmpty(flyValues[20])) -1 else flyValues[20].toInt()
                        if (value > 0) {
                            builder.fixedAngle = value
                        }
                    }

                    if (flyValues.size > 21) {
                        // An empty rotation speed means 0; any other text is parsed as a Long.
                        builder.rotationSpeed = if (TextUtils.isEmpty(flyValues[21])) 0L else flyValues[21].toLong()
                    }

                    particleDataArray[particleIndex] = builder.build()
                    particleIndex++
                }
            }
            particleDataArray
        } else null

        val planetsKey = "ad_" + animationName + sunPosition + "_planets"
        val arrayPlanets = if (document == null) {
            AssetsUtils.getAssetArray(context, xmlPackName, planetsKey)
        } else {
            XmlParser.findArray(planetsKey, document)
        }

        val planets: Array<LwPlanetAnimation>? = if (arrayPlanets != null && arrayPlanets.isNotEmpty()) {
            val planetArray = arrayOfNulls<LwPlanetAnimation>(arrayPlanets.size)
            var i = 0
            for (planetKey in arrayPlanets) {
                val arrayPlanet = if (document == null) {
                    AssetsUtils.getAssetArray(context, xmlPackName, planetKey)
                } else {
                    XmlParser.findArray(planetKey, document)
                }
                // Planet layout: 0 planet image, 1 shadow image, 2 size key, 3 scale fraction, 4
                // mode ("2" zoom out, "1" reversed, else forward), 5 width key, 6 height key, 7 x
                // key, 8 y key, 9 zoomTime, and 10, which must parse as an integer. Optional items
                // are 11 maxAlpha, 12 speed key and 13 range.
                if (arrayPlanet != null && arrayPlanet.size >= 11) {
                    val builder = LwPlanetAnimation.Builder()
                    // These defaults matter only for optional items 11 to 13: when those items are
                    // absent, maxAlpha stays 10, speed 0 and range 0.
                    builder.width = 0
                    builder.height = 0
                    builder.x = 0
                    builder.y = 0
                    builder.scale = 255.0f
                    builder.maxAlpha = 10
                    builder.speed = 0
                    builder.range = 0
                    builder.reversed = false
                    builder.zoomOut = false
                    builder.zoomTime = 3
                    builder.planetName = arrayPlanet[0]
                    builder.shadowName = arrayPlanet[1]
                    builder.folder = folder
                    builder.size = AssetsUtils.getAssetInt(context, xmlPackName, arrayPlanet[2])
                    // Stored as the fraction times 255, so "0.8" gives 204.0. This later becomes
                    // the planet's maxAlpha.
                    builder.scale = arrayPlanet[3].toFloat() * 255
                    builder.width = AssetsUtils.getAssetInt(context, xmlPackName, arrayPlanet[5])
                    builder.height = AssetsUtils.getAssetInt(context, xmlPackName, arrayPlanet[6])
                    builder.x = AssetsUtils.getAssetInt(context, xmlPackName, arrayPlanet[7])
                    builder.y = AssetsUtils.getAssetInt(context, xmlPackName, arrayPlanet[8])
                    builder.zoomTime = arrayPlanet[9].toInt()
                    // parsed but unused
                    arrayPlanet[10].toInt()
                    // Mode "2" zooms out and leaves reversed false. Any other mode sets reversed
                    // only for "1".
                    if (arrayPlanet[4] == "2") {
                        builder.zoomOut = true
                    } else {
                        builder.reversed = arrayPlanet[4] == "1"
                    }

                    if (arrayPlanet.size > 11) {
                        val maxAlpha = if (TextUtils.isEmpty(arrayPlanet[11])) -1 else arrayPlanet[11].toInt()
                        if (maxAlpha > 0) {
                            builder.maxAlpha = maxAlpha
                        }
                    }

                    if (arrayPlanet.size > 12) {
                        // Speed is a key resolved through getAssetInt, not a literal number; an
                        // empty item means 0.
                        builder.speed = if (TextUtils.isEmpty(arrayPlanet[12])) 0 else AssetsUtils.getAssetInt(context, xmlPackName, arrayPlanet[12])
                    }

                    if (arrayPlanet.size > 13) {
                        // Range uses toIntOrNull, so a non-numeric item 13 becomes 0 instead of
                        // throwing, unlike item 11.
                        builder.range = (if (!TextUtils.isEmpty(arrayPlanet[13])) arrayPlanet[13].toIntOrNull() else null) ?: 0
                    }

                    val maxAlpha = builder.maxAlpha
                    // The runtime planet is filled field by field here; the builder only gathers
                    // the parsed values and is never built.
                    val planetAnimation = LwPlanetAnimation()
                    planetAnimation.fadingIn = true
                    planetAnimation.alphaStep = 3
                    val size = builder.size
                    planetAnimation.size = size
                    // The builder values land in differently named fields: top takes width, side
                    // takes x, period takes maxAlpha, and maxAlpha takes scale. Keep this mapping
                    // when editing either side.
                    planetAnimation.top = builder.width
                    planetAnimation.side = builder.x
                    val height = builder.height
                    val y = builder.y
                    val scale = builder.scale
                    planetAnimation.scale = scale
                    val reversed = builder.reversed
                    val zoomOut = builder.zoomOut
                    planetAnimation.zoomTime = builder.zoomTime
                    var range = builder.range
                    val planetName = builder.planetName
                    val shadowName = builder.shadowName
                    planetAnimation.period = maxAlpha
                    val speed = builder.speed
                    val planetFolder = builder.folder
                    // A non-positive size falls back to the full view width.
                    if (size <= 0) {
                        planetAnimation.size = widthPixels
                    }
                    planetAnimation.maxAlpha = scale.toInt()
                    // Integer arithmetic: maxAlpha 204 gives 204 * 3 / 255 = 2, and any maxAlpha
                    // below 85 gives 0.
                    val baseRange = planetAnimation.maxAlpha * 3 / 255
                    planetAnimation.alphaStep = baseRange
                    // A positive range is raised by 100 and applied as a percentage of the base
                    // step: range 50 gives 150 * 2 / 100 = 3.
                    if (range > 0) {
                        range += 100
                        planetAnimation.alphaStep = range * baseRange / 100
                    }

                    planetAnimation.planetPaint = Paint()
                    planetAnimation.shadowPaint = Paint()
                    // The shadow paint starts fully transparent, while the planet paint keeps
                    // Paint's default alpha of 255.
                    planetAnimation.shadowPaint.setAlpha(0)
                    // Fallbacks: when x is 0 but y is positive, side becomes -y, which starts the
                    // planet y pixels left of the origin. top likewise falls back to -height.
                    if (y > 0 && planetAnimation.side == 0) {
                        planetAnimation.side = -y
                    }

                    if (height > 0 && planetAnimation.top == 0) {
                        planetAnimation.top = -height
                    }

                    // bitmaps are scaled to the planet size, keeping their aspect ratio
                    val planetBitmap = AssetsUtils.getAssetBitmap(context, xmlPackName, planetFolder + planetName)
                    // Read after the size fallback, so a size of 0 here has already become the
                    // view width.
                    val planetSize = planetAnimation.size
                    // Height follows width: a 200x100 bitmap at size 400 becomes 400x200. A
                    // missing planet bitmap leaves planetBitmap null, and a missing shadow leaves
                    // shadowBitmap unset.
                    val scaledPlanet = if (planetBitmap != null) Bitmap.createScaledBitmap(planetBitmap, planetSize, (planetBitmap.getHeight().toFloat() * planetSize / planetBitmap.getWidth().toFloat()).toInt(), true) else null
                    planetAnimation.planetBitmap = scaledPlanet
                    val shadowBitmap = AssetsUtils.getAssetBitmap(context, xmlPackName, planetFolder + shadowName)
                    if (shadowBitmap != null) {
                        // The shadow is scaled to the same width as the planet so the two line up.
                        val shadowSize = planetAnimation.size
                        planetAnimation.shadowBitmap = Bitmap.createScaledBitmap(shadowBitmap, shadowSize, (shadowBitmap.getHeight().toFloat() * shadowSize / shadowBitmap.getWidth().toFloat()).toInt(), true)
                    }

                    // Horizontal placement. Zoom out centers the planet: width 1080 and size 400
                    // give 340. Forward uses side directly. Reversed mirrors from the right edge:
                    // 1080 - 400 - 50 = 630 for side 50.
                    if (zoomOut) {
                        planetAnimation.positionX = (widthPixels - planetAnimation.size) / 2
                    } else if (!reversed) {
                        planetAnimation.positionX = planetAnimation.side
                    } else {
                        planetAnimation.positionX = widthPixels - planetAnimation.size - planetAnimation.side
                    }

                    // A positive speed places the planet that many pixels above the bottom edge
                    // (1920 - 300 = 1620); otherwise it sits at top.
                    if (speed > 0) {
                        planetAnimation.positionY = heightPixels - speed
                    } else {
                        planetAnimation.positionY = planetAnimation.top
                    }

                    planetArray[i] = planetAnimation
                    i++
                }
            }
            // Unlike the cloud and particle arrays, skipped planet entries are removed here, so
            // this array holds no nulls.
            planetArray.filterNotNull().toTypedArray()
        } else null

        // The "_snow_particles" list parsed by XmlUtils wins. The older "_snow" list is tried only
        // when parseParticles returns null.
        var effectXml: Array<LwParticleAnimation?>? = XmlUtils.parseParticles(1, animationIntensity, windSide, widthPixels, heightPixels, context, xmlPackName, "ad_" + animationName + sunPosition + "_snow_particles", folder, document)
        if (effectXml == null) {
            val snowValues = if (document == null) {
                AssetsUtils.getAssetArray(context, xmlPackName, "ad_" + animationName + sunPosition + "_snow")
            } else {
                XmlParser.findArray("ad_" + animationName + sunPosition + "_snow", document)
            }

            effectXml = if (snowValues != null && snowValues.isNotEmpty()) {
                val particleDataArray = arrayOfNulls<LwParticleAnimation>(snowValues.size)

                var effectIndex = 0
                for (snowName in snowValues) {
                    // Each named entry is read through AssetsUtils under xmlPackName, whether or
                    // not a document was loaded.
                    val snowValue = AssetsUtils.getAssetArray(context, xmlPackName, snowName)
                    // Layout: 0 image names, 1 spread, 2 count, 3 min size, 4/5 speeds, and 6/7
                    // distances as literal numbers. The maximum size is fixed at 15.
                    if (snowValue != null && snowValue.size >= 8) {
                        val builder = LwParticleAnimation.Builder(context, widthPixels, heightPixels, xmlPackName)
                        builder.setImageNames(snowValue[0].split(",").toTypedArray())
                        builder.folder = folder
                        builder.type = 1
                        builder.density = animationIntensity
                        builder.setAngle(windSide)
                        builder.minSize = snowValue[3].toInt()
                        builder.maxSize = 15
                        // Distances are cut to 70% and truncated, so 20 gives 14. The count is
                        // tripled, so 5 becomes 15.
                        builder.minDistance = (snowValue[6].toInt() * 0.7f).toInt()
                        builder.maxDistance = (snowValue[7].toInt() * 0.7f).toInt()
                        builder.minSpeed = snowValue[4].toInt()
                        builder.maxSpeed = snowValue[5].toInt()
                        builder.spread = snowValue[1].toInt()
                        builder.count = snowValue[2].toInt() * 3
                        particleDataArray[effectIndex] = builder.build()
                        effectIndex++
                    }
                }
                particleDataArray
            } else null
        }

        // These layers are left entirely to XmlUtils.parseParticles, with the same intensity, wind
        // side, view size, folder and document. Only the first raindrop layer is kept as rain, and
        // rain is null when parseParticles returns null.
        val snowFlurries = XmlUtils.parseParticles(4, animationIntensity, windSide, widthPixels, heightPixels, context, xmlPackName, "ad_" + animationName + sunPosition + "_snow_flurry_particles", folder, document)
        val raindrops = XmlUtils.parseParticles(2, animationIntensity, windSide, widthPixels, heightPixels, context, xmlPackName, "ad_" + animationName + sunPosition + "_raindrop_particles", folder, document)
        val rain = raindrops?.get(0)
        val dust = XmlUtils.parseParticles(0, animationIntensity, windSide, widthPixels, heightPixels, context, xmlPackName, "ad_" + animationName + sunPosition + "_dust", folder, document)
        // Stars come from "_star_particles" when that list is non-empty. Otherwise they come from
        // the older "_stars" list, which uses fixed images and settings.
        val rainXml = "ad_" + animationName + sunPosition + "_star_particles"
        val rainValues = if (document == null) {
            AssetsUtils.getAssetArray(context, xmlPackName, rainXml)
        } else {
            XmlParser.findArray(rainXml, document)
        }

        val stars = if (rainValues != null && rainValues.isNotEmpty()) {
            val rainData = arrayOfNulls<LwParticleAnimation>(rainValues.size)

            var rainIndex = 0
            for (explosionXml in rainValues) {
                val allValues = if (document == null) {
                    AssetsUtils.getAssetArray(context, xmlPackName, explosionXml)
                } else {
                    XmlParser.findArray(explosionXml, document)
                }
                // Items 0 to 9 sit in the same positions as the fly particles. Item 10 is a delay
                // in whole seconds, so a fractional value throws here. Items 11 to 14 are
                // optional.
                if (allValues != null && allValues.size >= 11) {
                    val particleBuilder = LwParticleAnimation.Builder(context, widthPixels, heightPixels, xmlPackName)
                    particleBuilder.setImageNames(allValues[0].split(",").toTypedArray())
                    particleBuilder.folder = folder
                    particleBuilder.type = 5
                    particleBuilder.density = animationIntensity
                    particleBuilder.setAngle(windSide)
                    particleBuilder.minSize = allValues[2].toInt()
                    particleBuilder.maxSize = allValues[3].toInt()
                    particleBuilder.minDistance = AssetsUtils.getAssetInt(context, xmlPackName, allValues[4])
                    particleBuilder.maxDistance = AssetsUtils.getAssetInt(context, xmlPackName, allValues[5])
                    particleBuilder.minSpeed = allValues[6].toInt()
                    particleBuilder.maxSpeed = allValues[7].toInt()
                    particleBuilder.spread = allValues[8].toInt()
                    particleBuilder.count = allValues[9].toInt()
                    particleBuilder.minDelay = allValues[10].toInt() * 1000L

                    if (allValues.size > 11) {
                        particleBuilder.maxDelay = allValues[11].toInt() * 1000L
                        val intValue = (if (!TextUtils.isEmpty(allValues[11])) allValues[11].toIntOrNull() else null) ?: -1
                        if (intValue > 0) {
                            particleBuilder.fixedAngle = intValue
                        }
                    }

                    if (allValues.size > 12) {
                        // Items 12 to 14 fall back to 1, 10 and 30 when they are empty or not
                        // numeric.
                        particleBuilder.explosionDuration = (if (!TextUtils.isEmpty(allValues[12])) allValues[12].toIntOrNull() else null) ?: 1
                    }

                    if (allValues.size > 13) {
                        particleBuilder.explosionForce = (if (!TextUtils.isEmpty(allValues[13])) allValues[13].toIntOrNull() else null) ?: 10
                    }
                    if (allValues.size > 14) {
                        particleBuilder.zoomTime = (if (!TextUtils.isEmpty(allValues[14])) allValues[14].toIntOrNull() else null) ?: 30
                    }
                    rainData[rainIndex] = particleBuilder.build()
                    rainIndex++
                }
            }
            // Every valid entry is built, but only the first slot is handed on. That slot is null
            // only when no entry passed the size check.
            rainData[0]
        } else {
            val starValues = if (document == null) {
                AssetsUtils.getAssetArray(context, xmlPackName, "ad_" + animationName + sunPosition + "_stars")
            } else {
                XmlParser.findArray("ad_" + animationName + sunPosition + "_stars", document)
            }

            val starsData = if (starValues != null && starValues.isNotEmpty()) {
                val starData = arrayOfNulls<LwParticleAnimation>(starValues.size)

                var starDataIndex = 0
                for (starName in starValues) {
                    val starValue = if (document == null) {
                        AssetsUtils.getAssetArray(context, xmlPackName, starName)
                    } else {
                        XmlParser.findArray(starName, document)
                    }
                    // A fallback entry needs two items but only item 0, the minimum size, is read.
                    // The images are star_1 to star_3, the distances come from fixed keys through
                    // getAssetInt, and the remaining values are constants.
                    if (starValue != null && starValue.size >= 2) {
                        val builder = LwParticleAnimation.Builder(context, widthPixels, heightPixels, xmlPackName)
                        builder.setImageNames(arrayOf("star_1.png", "star_2.png", "star_3.png"))
                        builder.type = 5
                        builder.folder = folder
                        builder.density = animationIntensity
                        builder.setAngle(windSide)
                        builder.minSize = starValue[0].toInt()
                        builder.maxSize = 15
                        builder.minDistance = AssetsUtils.getAssetInt(context, xmlPackName, "_2sdp")
                        builder.maxDistance = AssetsUtils.getAssetInt(context, xmlPackName, "_6sdp")
                        builder.minSpeed = 70
                        builder.maxSpeed = 220
                        builder.spread = 25
                        builder.count = 0
                        builder.minDelay = 5000L
                        builder.maxDelay = 3000L
                        starData[starDataIndex] = builder.build()
                        starDataIndex++
                    }
                }
                starData
            } else null

            // As above, only the first star layer is used.
            if (starsData != null) starsData[0] else null
        }

        // XmlUtils receives the stem without "ad_" (for example "rain_night"), unlike the keys
        // built in this method.
        val staticObjects = XmlUtils.parseStaticObjects(context, xmlPackName, animationName + sunPosition, widthPixels, heightPixels, document, folder)
        val gifValues = if (document == null) {
            AssetsUtils.getAssetArray(context, xmlPackName, "ad_" + animationName + sunPosition + "_moving_objects")
        } else {
            XmlParser.findArray("ad_" + animationName + sunPosition + "_moving_objects", document)
        }

        val gifData: Array<LwMovingObjectAnimation?>? = if (gifValues != null && gifValues.isNotEmpty()) {
            val gifData1DArray = arrayOfNulls<LwMovingObjectAnimation>(gifValues.size)

            var gifData1dIndex = 0
            for (blurValue in gifValues) {
                val gifValue = if (document == null) {
                    AssetsUtils.getAssetArray(context, xmlPackName, blurValue)
                } else {
                    XmlParser.findArray(blurValue, document)
                }
                // Entries need at least 15 items: 0 image names, 1 and 2 integers, 3 and 5 size
                // keys, 4 mode ("2" bounce, "1" direction true), 6 spread, 7 scale flag, 8 top
                // key, 9 range key, 10 speed percent, 11/12 blur sizes, 13 shadow distance, 14
                // rotation. Optional items are 15 sound name, 16 sound id and 17/18 delays.
                if (gifValue != null && gifValue.size >= 15) {
                    val builder = LwMovingObjectAnimation.Builder(context, soundPlayer, xmlPackName, widthPixels, heightPixels)
                    builder.imageName = gifValue[0]
                    builder.folder = folder
                    // parsed but unused
                    gifValue[1].toInt()
                    gifValue[2].toInt()
                    builder.minSize = AssetsUtils.getAssetInt(context, xmlPackName, gifValue[3])
                    builder.maxSize = AssetsUtils.getAssetInt(context, xmlPackName, gifValue[5])
                    builder.spread = gifValue[6].toInt()
                    builder.scale = gifValue[7] == "1"
                    builder.alpha = 255.0f
                    builder.top = AssetsUtils.getAssetInt(context, xmlPackName, gifValue[8])
                    builder.range = if (TextUtils.isEmpty(gifValue[9])) 0 else AssetsUtils.getAssetInt(context, xmlPackName, gifValue[9])
                    builder.speedPercent = if (TextUtils.isEmpty(gifValue[10])) 0 else gifValue[10].toInt()
                    // Item 11 uses toIntOrNull, so any non-numeric text gives 0. Items 12 and 13
                    // give 1 when empty.
                    builder.minBlurSize = gifValue[11].toIntOrNull() ?: 0
                    builder.maxBlurSize = if (TextUtils.isEmpty(gifValue[12])) 1 else gifValue[12].toInt()
                    builder.shadowDistance = if (TextUtils.isEmpty(gifValue[13])) 1 else gifValue[13].toInt()
                    val anInt = if (TextUtils.isEmpty(gifValue[14])) -1 else gifValue[14].toInt()
                    if (anInt > 0) {
                        builder.rotation = anInt
                    }
                    val direction = gifValue[4]
                    if (direction == "2") {
                        builder.bounce = true
                    } else {
                        builder.direction = direction == "1"
                    }
                    if (gifValue.size > 15) {
                        builder.soundName = gifValue[15]
                    }
                    if (gifValue.size > 16) {
                        builder.soundId = gifValue[16].toInt()
                    }
                    if (gifValue.size > 17) {
                        builder.minDelay = if (TextUtils.isEmpty(gifValue[17])) 0 else gifValue[17].toInt()
                    }
                    if (gifValue.size > 18) {
                        builder.maxDelay = if (TextUtils.isEmpty(gifValue[18])) 0 else gifValue[18].toInt()
                    }
                    // The object is built from the builder and then finished field by field;
                    // prepare() runs only after all of those fields are set.
                    val movingObjectAnimation = LwMovingObjectAnimation(builder)
                    if (movingObjectAnimation.size <= 0) {
                        movingObjectAnimation.size = movingObjectAnimation.defaultSize
                    }
                    // Steps shrink as range grows: range 25 gives (100 - 25) * 80 / 100 = 60.
                    // Range 100 gives 0, which is raised to 1.
                    movingObjectAnimation.steps = ((100 - movingObjectAnimation.range) * 80L / 100L).toInt()
                    if (movingObjectAnimation.steps == 0) {
                        movingObjectAnimation.steps = 1
                    }
                    movingObjectAnimation.paint = Paint()
                    val maxBlurSize = movingObjectAnimation.maxBlurSize
                    val minBlurSize = movingObjectAnimation.minBlurSize
                    val blurRange = maxBlurSize - minBlurSize
                    // The blur size is random in [min, max): min 2 and max 6 give 2 to 5. An empty
                    // or inverted range uses min.
                    if (blurRange > 0) {
                        movingObjectAnimation.blurSize = Random().nextInt(blurRange) + minBlurSize
                    } else {
                        movingObjectAnimation.blurSize = minBlurSize
                    }
                    // The radius is 30% of the blur size, so 5 gives 1.5. For movement type 1 only
                    // an exact 0 is raised to 1. For other types anything below 1 becomes 1, such
                    // as 0.6 from size 2.
                    var blurRadius = movingObjectAnimation.blurSize * 30.0f / 100.0f
                    movingObjectAnimation.blurRadius = blurRadius
                    if (if (movingObjectAnimation.movementType == 1) blurRadius == 0.0f else blurRadius < 1.0f) {
                        blurRadius = 1.0f
                    }
                    movingObjectAnimation.blurRadius = blurRadius
                    // Picks a base from 175 to 224, scales it by durationPercent and multiplies by
                    // 1000: base 200 at 50 percent gives 100000.
                    movingObjectAnimation.interval = (Random().nextInt(50) + 175) * movingObjectAnimation.durationPercent / 100 * 1000
                    movingObjectAnimation.startTime = System.currentTimeMillis()
                    // Trailing empty names are dropped, so "a.png,b.png," yields two images.
                    movingObjectAnimation.imageNames = movingObjectAnimation.imageName.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    movingObjectAnimation.prepare()
                    gifData1DArray[gifData1dIndex] = movingObjectAnimation
                    gifData1dIndex++
                }
            }
            gifData1DArray
        } else null

        // Spinning objects reuse the shared player. Thunder alone gets a fresh player on
        // xmlPackName when sounds are enabled, and none otherwise.
        val movingObject = XmlUtils.parseSpinningObjects(widthPixels, heightPixels, context, xmlPackName, animationName + sunPosition, folder, soundPlayer, document)
        val explosionObject = if (animationSounds) {
            XmlUtils.parseThunder(widthPixels, heightPixels, context, xmlPackName, animationName + sunPosition, folder, WeatherSoundPlayer(context, xmlPackName), document)
        } else {
            XmlUtils.parseThunder(widthPixels, heightPixels, context, xmlPackName, animationName + sunPosition, folder, null, document)
        }

        // These parsers take the stem without "ad_", the wind-derived values, the view size, and
        // the shared document and folder.
        val secondaryParticles = XmlUtils.parseSecondaryParticles(context, xmlPackName, animationName + sunPosition, animationIntensity, windSide, widthPixels, heightPixels, document, folder)
        val frontParticles = XmlUtils.parseFrontParticles(context, xmlPackName, animationName + sunPosition, animationIntensity, windSide, widthPixels, heightPixels, document, folder)
        val backParticles = XmlUtils.parseBackParticles(context, xmlPackName, animationName + sunPosition, animationIntensity, windSide, widthPixels, heightPixels, document, folder)
        val sounds = XmlUtils.parseSounds(context, xmlPackName, animationName + sunPosition, document, folder)

        // Arguments are positional and must keep the constructor's order. folder is "" outside
        // pack mode and the pack's assets path plus "/" inside it.
        return WeatherAnimation(
            animationStringsXml, xmlPackName, clouds, particleData, planets, effectXml, snowFlurries, rain, dust, stars,
            staticObjects, gifData, movingObject, explosionObject, secondaryParticles,
            frontParticles, backParticles, sounds, folder
        )
    }
}
