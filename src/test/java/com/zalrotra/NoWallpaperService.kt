package com.zalrotra

import android.app.WallpaperManager
import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names API 36 types and can't load on SDK 35.
 * In its place the test device has no wallpaper service: asking for it fails as a missing service
 * does.
 */
@Implements(WallpaperManager::class)
class NoWallpaperService {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(context: Context): WallpaperManager = throw UnsupportedOperationException("no wallpaper service")
    }
}
