package com.zalrotra.widgets

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Previews the home-screen widgets, opened from the drawer; its pages (WidgetsPreviewViewModel) join with step 12. */
class WidgetsPreviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
