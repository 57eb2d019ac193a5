package com.zalrotra.ads

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The remove-ads offer, opened from the drawer; its cards (RemoveAdsPopupUiBinder, RemoveAdsPopupCardsAdapter) join with step 12. */
class RemoveAdsPopupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
