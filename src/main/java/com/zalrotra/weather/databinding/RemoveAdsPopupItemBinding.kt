/*
 * Gives typed access to the views of one remove-ads card that is already inflated: bind wraps the
 * given view and finds the card, its name, three text lines and the check mark once, up front.
 */
package com.zalrotra.weather.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zalrotra.weather.R

/** The views of one card of the remove-ads offer (layout remove_ads_popup_item). */
class RemoveAdsPopupItemBinding private constructor(val root: View) {
    /**
     * Lookups run once here; a missing id makes the non-null assignment throw at bind time.
     */
    val card: CardView = root.findViewById(R.id.card)
    val tvName: TextView = root.findViewById(R.id.tvName)
    val text1: TextView = root.findViewById(R.id.text1)
    val text2: TextView = root.findViewById(R.id.text2)
    val text3: TextView = root.findViewById(R.id.text3)
    val btnCheck: ImageView = root.findViewById(R.id.btnCheck)

    companion object {
        // bind inflates nothing; the caller supplies the card's root view.
        @JvmStatic
        fun bind(view: View) = RemoveAdsPopupItemBinding(view)
    }
}
