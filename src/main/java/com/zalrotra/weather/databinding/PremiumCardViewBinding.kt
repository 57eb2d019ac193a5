/*
 * Inflates one premium offer card and keeps its card view and its four text fields for the caller
 * to fill.
 */
package com.zalrotra.weather.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zalrotra.weather.R

/** The views of one offer card of the premium screen (layout premium_card_view). */
class PremiumCardViewBinding private constructor(val root: View) {
    /**
     * root and card are separate lookups, but card may be root itself, since findViewById also
     * matches the view it is called on.
     */
    val card: CardView = root.findViewById(R.id.card)
    val txtTitle: TextView = root.findViewById(R.id.txtTitle)
    val txtDescription: TextView = root.findViewById(R.id.txtDescription)
    val txtDiscount: TextView = root.findViewById(R.id.txtDiscount)
    val savings: TextView = root.findViewById(R.id.savings)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PremiumCardViewBinding(inflater.inflate(R.layout.premium_card_view, parent, attachToParent))
    }
}
