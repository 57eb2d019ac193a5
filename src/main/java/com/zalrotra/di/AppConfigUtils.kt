package com.zalrotra.di

/** Entries of the built-in weather theme list. */
object AppConfigUtils {

    /** One theme entry: its shown name, its two-digit code and its id. */
    data class ThemeItem(val name: String, val code: String, val id: Int)

    @JvmStatic
    fun createThemeItem(name: String, code: String, id: Int): Any = ThemeItem(name, code, id)
}
