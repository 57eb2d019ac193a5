package com.zalrotra.weatherinterface.trypremiumdialog

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity

/**
 * Offers a premium item (extras `themeId`, `trial_type`, `hours`, `source_action`): Upgrade opens
 * the premium screen; Cancel closes with RESULT_CANCELED, so no trial starts.
 */
class TryPremiumActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        AlertDialog.Builder(this)
            .setTitle(R.string.premium_title)
            .setMessage(R.string.premium_message)
            .setPositiveButton(R.string.upgrade) { _, _ ->
                startActivity(Intent(this, PremiumActivity::class.java)
                    .putExtra("source_action", intent.getStringExtra("source_action")))
                finish()
            }
            .setNegativeButton(R.string.button_cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }
}
