package com.zalrotra.weatherinterface.purchases.ui.table

import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.weather.databinding.PremiumTableViewBinding

/** A row of the premium feature table, with the tints its adapter draws it in. */
class PremiumTableViewHolder(
    val binding: PremiumTableViewBinding,
    val iconTint: Int,
    val iconFilterTint: Int,
    val textTint: Int
) : RecyclerView.ViewHolder(binding.root)
