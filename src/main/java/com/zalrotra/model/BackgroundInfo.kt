package com.zalrotra.model

/** A weather background pack as the pack list (raw resource or remote config) describes it. */
class BackgroundInfo(
    val themeId: Int = 0,
    val packageName: String = "",
    val backgroundColor: String = "",
    val headerBackColor: String = "",
    val headerTextColor: String = "",
    val footerBackColor: String = "",
    val footerTextColor: String = "",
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
