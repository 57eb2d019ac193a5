/*
 * Holds one widget skin's settings as an immutable value. The theme selection activity builds
 * these from a skin string array in another installed package and passes them to the view model
 * for saving.
 */
package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.graphics.Color

/**
 * Fields the activity never sets keep these defaults, among them fontSize, batteryColor, hiColor,
 * lastUpdateColor, version, isPremium and isBuiltIn.
 */
data class WidgetSkin(
    val themeId: Int = 1,
    val packageName: String? = "",
    val themeName: String = "",
    val layout: Int = 0,
    val layoutName: String = "",
    val previewImage: String? = "",
    val backgroundImage: String? = "flip_white_00",
    val flapsImage: String? = "flip_white_00",
    val batteryImage: String? = "battery_white_01",
    val digitsColor: Int = -0x1000000,
    val fontSize: Int = 70,
    val dateColor: Int = -0x1,
    val amPmColor: Int = -0x1000000,
    val locationColor: Int = -0x1,
    val batteryColor: Int = -0x1,
    val weatherConditionColor: Int = -0x1,
    val temperatureColor: Int = Color.rgb(255, 157, 3),
    val hiColor: Int = -0x1,
    val loColor: Int = -0x1,
    val alarmColor: Int = -0x1,
    val lastUpdateColor: Int = -0x1,
    val flapsShadowImage: String? = null,
    val alarmImage: String? = null,
    val refreshImage: String? = null,
    val fontName: String? = "font_01.ttf",
    val version: Int = 1,
    val backFlapsImage: String = "lp_back_flaps_white",
    val shadowImage: String = "digit_shadow_white_00",
    val isPremium: Boolean = false,
    val isBuiltIn: Boolean = false
)
