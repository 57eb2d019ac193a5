package com.zalrotra.weatherinterface.utilities

import android.content.Context

/** The text of a raw resource, read as UTF-8. */
fun readRawResourceText(rawId: Int, context: Context): String =
    context.resources.openRawResource(rawId).bufferedReader(Charsets.UTF_8).use { it.readText() }

/** The text of a string resource. */
fun getContextString(stringId: Int, context: Context): String = context.getString(stringId)
