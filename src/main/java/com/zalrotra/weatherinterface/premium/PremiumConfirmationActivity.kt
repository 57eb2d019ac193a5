package com.zalrotra.weatherinterface.premium

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.PremiumConfirmationClickListener
import com.zalrotra.senseflipclockweather.R

/** Thanks the user once a new premium subscription is active; its button closes it. */
class PremiumConfirmationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_confirmation)
        findViewById<Button>(R.id.btnClose).setOnClickListener(PremiumConfirmationClickListener(this, 0))
    }
}
