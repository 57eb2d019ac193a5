package com.zalrotra.model

/** A weather background pack as the pack list (raw resource or remote config) describes it. */
class BackgroundInfo(
    val themeId: Int = 0,
    val packageName: String = "",
    val backgroundColor: Int = 0,
    val headerBackColor: Int = 0,
    val headerTextColor: Int = 0,
    val footerBackColor: Int = 0,
    val footerTextColor: Int = 0,
    val previewImage: String = "",
    val isFeatured: Boolean = false,
    val isRequiresPremium: Boolean = false,
    val isAnimated: Boolean = false,
    val footerText: String = "",
    val previewVideoUrl: String = "",
    val moduleName: String = "",
    val assetPrefix: String = "",
    val version: Int = 0
)
