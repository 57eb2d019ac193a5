/*
 * Draws the premium screen from PurchasesViewModel's uiState, collected only while the activity is
 * at least STARTED. LOADING shows only the spinner. SHOW styles the views and fills the feature
 * table and the offer cards. ERROR shows the unavailable message, and SUBSCRIBED starts the intent
 * it carries and closes the screen. Purchase start failures arrive on purchaseErrors as string
 * resource ids and are shown as toasts. The chosen offer is kept in the view model, so redrawing a
 * SHOW state keeps the highlight.
 */
package com.zalrotra.weatherinterface.purchases.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.purchases.ui.cards.PremiumCardsAdapter
import com.zalrotra.weatherinterface.purchases.ui.table.PremiumTableAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The premium screen, opened with extra `source_action` (the feature that led here). It lists the
 * features premium gives and the store's offers, in the subscription config's style; the subscribe
 * button buys the selected offer.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PremiumActivity : Hilt_PremiumActivity() {

    val viewModel: PurchasesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        title = getString(R.string.premium_title)
        findViewById<View>(R.id.close_image).setOnClickListener { finish() }
        lifecycleScope.launch {
            // repeatOnLifecycle cancels both collectors when the activity drops below STARTED and
            // launches them again on return, so uiState hands over its latest value at once.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiState.collect { render(it) } }
                launch {
                    viewModel.purchaseErrors.collect {
                        // The value is a string resource id, so makeText's resource overload is
                        // used.
                        Toast.makeText(this@PremiumActivity, it, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun render(state: SubscriptionUiState) {
        // The spinner is hidden for every state except LOADING, before the state's own branch
        // runs.
        findViewById<View>(R.id.progress_bar).visibility =
            if (state == SubscriptionUiState.LOADING) View.VISIBLE else View.GONE
        when (state) {
            is SubscriptionUiState.SHOW -> showOffers(state)
            SubscriptionUiState.ERROR -> showStatus(true)
            is SubscriptionUiState.SUBSCRIBED -> {
                // The intent comes from purchaseEvents, and the premium screen finishes right
                // after starting it.
                startActivity(state.intent)
                finish()
            }
            SubscriptionUiState.LOADING -> {}
        }
    }

    /**
     * The text is the same either way; only its visibility changes, and it is visible when
     * noOffers is true.
     */
    private fun showStatus(noOffers: Boolean) {
        findViewById<TextView>(R.id.status_text).apply {
            visibility = if (noOffers) View.VISIBLE else View.GONE
            setText(R.string.premium_offers_unavailable)
        }
    }

    private fun showOffers(state: SubscriptionUiState.SHOW) {
        val configs = state.uiConfigs
        findViewById<View>(R.id.premium_root).setBackgroundColor(configs.backgroundColor)
        findViewById<ImageView>(R.id.close_image).setColorFilter(configs.btnCloseColor)
        findViewById<TextView>(R.id.title_text).apply {
            setText(configs.titleTextResource)
            setTextColor(configs.titleTextColor)
        }
        findViewById<TextView>(R.id.subtitle_text).setTextColor(configs.subTitleTextColor)
        findViewById<TextView>(R.id.footer_text).setTextColor(configs.legalTextColor)
        // An empty offer list shows the unavailable message and, further down, disables the
        // subscribe button.
        showStatus(state.purchases.isEmpty())
        findViewById<RecyclerView>(R.id.features_list).apply {
            layoutManager = LinearLayoutManager(this@PremiumActivity)
            adapter = PremiumTableAdapter(
                this@PremiumActivity, configs.checkIconColor, configs.bulletColor, configs.featuresTextColor, viewModel.appConfig
            )
        }

        // lateinit lets the click lambda refer to the adapter it is being passed to. The lambda
        // only runs on a tap, after the assignment.
        lateinit var adapter: PremiumCardsAdapter
        // A tap stores the offer in the view model, where the subscribe button reads it. It then
        // redraws every card so the highlight moves.
        adapter = PremiumCardsAdapter(configs) { offer ->
            viewModel.selectedOffer.value = offer
            adapter.selectedOffer = offer
            adapter.notifyDataSetChanged()
        }
        // Restores the highlight from the view model each time a SHOW state is drawn.
        adapter.selectedOffer = viewModel.selectedOffer.value
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PremiumActivity)
            this.adapter = adapter
        }
        adapter.submitList(state.purchases)

        findViewById<Button>(R.id.btn_subscribe).apply {
            setText(configs.btnSubscribeTextResource)
            setTextColor(configs.btnSubscribeTextColor)
            setBackgroundColor(configs.btnSubscribeBackgroundColor)
            isEnabled = state.purchases.isNotEmpty()
            setOnClickListener {
                // With no offer selected, the button does nothing.
                viewModel.selectedOffer.value?.let {
                    viewModel.launchPurchase(this@PremiumActivity, it.productId, it.offerToken)
                }
            }
        }
    }
}
