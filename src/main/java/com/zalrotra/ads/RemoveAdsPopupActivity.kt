/*
 * The remove-ads screen's activity. Hilt injects its billing and analytics helpers, and it follows
 * its view model's state and purchase errors for as long as its lifecycle scope lives.
 */
package com.zalrotra.ads

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalrotra.analytics.GaHelper
import com.zalrotra.iab.IABUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The remove-ads offer, opened from the drawer: its states are drawn by [bindUiState]. */
@AndroidEntryPoint(AppCompatActivity::class)
class RemoveAdsPopupActivity : Hilt_RemoveAdsPopupActivity() {

    @Inject
    lateinit var iap: IABUtils

    @Inject
    lateinit var gaHelper: GaHelper

    val viewModel: RemoveAdsPopupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A StateFlow hands over its current state first and then each change, and bindUiState
        // draws every one of them.
        lifecycleScope.launch { viewModel.uiState.collect { bindUiState(it) } }
        lifecycleScope.launch {
            // Each purchase error arrives as a string resource id and is shown as a short toast.
            viewModel.purchaseErrors.collect { Toast.makeText(this@RemoveAdsPopupActivity, it, Toast.LENGTH_SHORT).show() }
        }
    }
}
