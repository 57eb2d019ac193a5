/* Stand-in for the animation library's sound player: this machine has no audio device, so the animations' sounds are not played. */
package net.elrilin.weather.animation

import android.content.Context

class WeatherSoundPlayer(val context: Context, val packageName: String)
