package com.zalrotra.skinning.weathericons

/** A weather icon pack as the pack list (raw resource or remote config) describes it. */
class WeatherIconsThemeInfo(
    val id: Int = 0,
    val name: String = "",
    val title: String = "",
    val summary: String = "",
    val category: String = "",
    val packageName: String = "",
    val previewResId: String = "",
    val isPremium: Boolean = false,
    val moduleName: String = "",
    val requiredVersion: Int = 0
)
