package com.zalrotra.weatherinterface.purchases.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrotra.senseflipclockweather.R

/**
 * The premium screen, opened with extra `source_action` (the feature that led here). It lists the
 * offers of the subscription config (`purchases/ui`, brought in with step 12).
 */
class PremiumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        title = getString(R.string.premium_title)
    }
}
