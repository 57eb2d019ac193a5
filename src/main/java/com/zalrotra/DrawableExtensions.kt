package com.zalrotra

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** A tinted copy of this drawable. */
fun Drawable.tinted(color: Int): Drawable =
    DrawableCompat.wrap(mutate()).also { DrawableCompat.setTint(it, color) }
