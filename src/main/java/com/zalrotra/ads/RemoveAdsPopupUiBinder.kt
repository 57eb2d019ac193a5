/*
 * Switches the popup activity's content for each RemoveAdsPopupUiState: an error layout with an OK
 * button, a loading layout, the offer screen, or a restart into the intent carried by SUBSCRIBED.
 * For SHOW, the layout id, colours, texts and image come from uiConfigs, and the offers plus a
 * trailing null entry feed a RemoveAdsPopupCardsAdapter. After every state the window is made full
 * screen.
 */
package com.zalrotra.ads

import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.weather.R

/**
 * Each call replaces the content view, so the views and listeners set up for the previous state
 * are dropped.
 */
internal fun RemoveAdsPopupActivity.bindUiState(uiState: RemoveAdsPopupUiState) {
    if (uiState == RemoveAdsPopupUiState.ERROR) {
        setContentView(R.layout.remove_ads_error)
        findViewById<Button>(R.id.btn_ok).setOnClickListener {
            RemoveAdsPopupErrorClickListener(this).onClick()
        }
    } else if (uiState == RemoveAdsPopupUiState.LOADING) {
        setContentView(R.layout.remove_ads_loading)
    } else if (uiState is RemoveAdsPopupUiState.SHOW) {
        val uiConfigs = uiState.uiConfigs
        setContentView(uiConfigs.layoutId)

        findViewById<View>(R.id.btnFeedback).apply {
            visibility = if (uiConfigs.showFeedback) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.feedbackSpace).apply {
            visibility = if (uiConfigs.showFeedback) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.btnFeedback).setOnClickListener { }

        // These lookups use safe calls because a layout may lack the view. btnFeedback,
        // feedbackSpace and bgLayout are looked up without them, so every layout used must contain
        // those three.
        findViewById<ImageView>(R.id.btn_feedback_icon)
            ?.setColorFilter(uiConfigs.bottomTextColor)
        findViewById<TextView>(R.id.btn_feedback_text)
            ?.setTextColor(uiConfigs.bottomTextColor)

        findViewById<TextView>(R.id.btn_continue)?.apply {
            setTextColor(uiConfigs.bottomTextColor)
            setOnClickListener {
                RemoveAdsPopupNoThanksClickListener(this@bindUiState).onClick()
            }
        }

        findViewById<ImageView>(R.id.btn_close)?.apply {
            imageTintList = ColorStateList.valueOf(uiConfigs.btnCloseColor)
            setOnClickListener {
                RemoveAdsPopupCloseClickListener(this@bindUiState).onClick()
            }
        }

        findViewById<TextView>(R.id.txt_title)?.apply {
            setText(uiConfigs.titleTextResource)
            setTextColor(uiConfigs.titleTextColor)
        }

        findViewById<TextView>(R.id.txt_subtitle)?.apply {
            setText(uiConfigs.subTitleTextResource)
            setTextColor(uiConfigs.subTitleTextColor)
        }

        // A card's offer token starts its purchase, while the trailing null card closes the popup.
        val adapter = RemoveAdsPopupCardsAdapter(uiConfigs = uiConfigs) { offer ->
            val offerTokenToSubscribe = offer?.offerToken
            // For a real offer with a null token nothing happens; only the null entry, the premium
            // card, finishes the activity.
            if (offerTokenToSubscribe  != null) {
                com.zalrotra.common.Constants.closedManually = true
                // In test mode the purchase flow starts directly with the token and the offer
                // click listener is skipped.
                if (iap.isInTestMode) {
                    iap.startIAPFlow(this, offerTokenToSubscribe)
                    return@RemoveAdsPopupCardsAdapter
                }
                RemoveAdsPopupOfferClickListener(activity = this, offer = offer).onClick()
            } else if (offer == null){
                finish()
            }
        }

        findViewById<TextView?>(R.id.remove_ads_terms_of_service)?.apply {
            val goPremium = getString(R.string.go_premium)
            val tos = getString(R.string.go_premium_legal)
            val and = getString(R.string.and)
            // The three strings are joined with single spaces into one line drawn in the legal
            // text colour.
            val summary = "$goPremium $tos $and"
            text = summary
            setTextColor(uiConfigs.legalTextColor)
        }

        findViewById<RecyclerView?>(R.id.rv_offers)?.apply {
            this.adapter = adapter
        }

        // the trailing null entry is shown as the premium card
        val adapterData =
            uiState.offers.toMutableList<OfferPurchase?>()
        // Appending to the copy keeps null last, e.g. two offers give three cards with the premium
        // card at index 2.
        adapterData.add(null)
        adapter.submitList(adapterData)

        findViewById<View>(R.id.bgLayout).setBackgroundColor(
            uiConfigs.layoutBackgroundColor
        )

        val ivImage : ImageView? =  findViewById<ImageView?>(R.id.image)
        // Glide loads uiConfigs.image cropped to fill the view and shows the placeholder drawable
        // until the image arrives.
        ivImage?.let {
            Glide
                .with(ivImage)
                .load(uiConfigs.image)
                .centerCrop()
                .placeholder(R.drawable.ic_apps_black_24dp)
                .into(ivImage)
        }


    } else if (uiState is RemoveAdsPopupUiState.SUBSCRIBED) {
        // finishAffinity closes this activity and those below it in the task before the subscribed
        // intent starts.
        finishAffinity()
        startActivity(uiState.intent)
    }

    // On API 30 and above the window draws behind the system bars and hides the status and
    // navigation bars; older versions set the deprecated full-screen flag instead.
    if (Build.VERSION.SDK_INT >= 30) {
        window.setDecorFitsSystemWindows(false)
        window.insetsController?.hide(
            android.view.WindowInsets.Type.statusBars() or
                    android.view.WindowInsets.Type.navigationBars()
        )
    } else {
        @Suppress("DEPRECATION")
        run {
            window.setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }
}
