/*
 * Shows news titles as rows in a RecyclerView. ListAdapter diffs each list submitted to it using
 * the callback below. Each row is a platform simple_list_item_1 TextView that is bound to the
 * title at its position.
 */
package com.zalrotra.weather.forecast.current

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** The rows of the news card: one title per item. */
open class BaseNewsFeedCardAdapter :
    ListAdapter<String, BaseNewsFeedCardAdapter.AdapterViewHolder>(object : DiffUtil.ItemCallback<String>() {
        /**
         * A title is its own identity, so two equal titles count as the same item, and a changed
         * title counts as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }) {

    // The sealed hierarchy has ItemViewHolder as its only row kind, so every holder carries a
    // TextView.
    sealed class AdapterViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {
        class ItemViewHolder(textView: TextView) : AdapterViewHolder(textView)
    }

    // The cast holds because simple_list_item_1's root is a TextView. attachToRoot is false
    // because the RecyclerView adds the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder =
        AdapterViewHolder.ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        )

    // Widened to public so that code outside the adapter can read the title at a position.
    public override fun getItem(position: Int): String = super.getItem(position)

    override fun onBindViewHolder(holder: AdapterViewHolder, position: Int) {
        holder.textView.text = getItem(position)
    }
}
