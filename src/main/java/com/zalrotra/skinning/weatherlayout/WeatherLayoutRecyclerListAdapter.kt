/*
 * Builds the forecast page's card list from the saved card setup. Each row binds a card's title
 * and checkbox, and the handle's touches go to MultiTouchListener. Checkbox changes and moves
 * change the card objects and their order in cardList itself. Whoever shows this list is left to
 * store cardList afterwards.
 */
package com.zalrotra.skinning.weatherlayout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.MultiTouchListener
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.touchhelper.ItemTouchHelperAdapter
import com.zalrotra.utilities.touchhelper.ItemTouchHelperViewHolder
import com.zalrotra.utilities.touchhelper.OnStartDragListener
import com.zalrotra.weatherinterface.layout.WeatherCard
import java.util.Collections

/**
 * The cards of the current forecast page, in their saved order: each row can be switched on or off
 * and dragged by its handle to another place.
 */
class WeatherLayoutRecyclerListAdapter(
    activity: FragmentActivity?,
    val dragStartListener: OnStartDragListener,
    appConfig: AppConfig,
    rcHelper: RcHelper,
    iabUtils: IABUtils,
    val prefs: Prefs,
    gaHelper: GaHelper
) : RecyclerView.Adapter<WeatherLayoutRecyclerListAdapter.ItemViewHolder>(), ItemTouchHelperAdapter {

    /**
     * The list is null when no activity is given; the adapter then shows no rows, and moves are
     * refused.
     */
    val cardList: ArrayList<WeatherCard>? = activity?.let {
        WeatherCard.buildCardList(it, appConfig, prefs, WeatherCard.getCardSetup(prefs), rcHelper, gaHelper, iabUtils)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
        val title: TextView = view.findViewById(R.id.itemText)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val handle: ImageView = view.findViewById(R.id.handle)

        /**
         * Dims the row while it is dragged; onItemClear restores it.
         */
        override fun onItemSelected() {
            itemView.alpha = 0.6f
        }

        override fun onItemClear() {
            itemView.alpha = 1f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_weather_card, parent, false))

    override fun getItemCount() = cardList?.size ?: 0

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val card = cardList!![position]
        holder.title.text = card.title
        // The old listener is cleared first. Otherwise, setting isChecked on a reused holder would
        // write this card's value into the card the holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = card.checked
        // The checked state is kept on the card object itself.
        holder.checkBox.setOnCheckedChangeListener { _, checked -> card.checked = checked }
        holder.handle.setOnTouchListener(MultiTouchListener(1, this, holder))
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        val cards = cardList ?: return false
        // This is a swap, not a remove and insert, so it matches a move only for neighbouring
        // rows: moving 0 to 1 turns [A, B, C] into [B, A, C].
        Collections.swap(cards, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        // true tells the caller that the move was made.
        return true
    }
}
