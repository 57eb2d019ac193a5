package com.zalrotra.skinning.weathericons

/** An icon pack shown in the icon pack grid; [themeId] is [id] as text, as it is stored. */
class WeatherIconsTheme(
    val name: String,
    val packageName: String,
    val themeId: String,
    val id: Int,
    val isSelected: Boolean,
    val title: String,
    val previewResId: String,
    val isPremium: Boolean,
    val moduleName: String,
    val requiredVersion: Int
)
