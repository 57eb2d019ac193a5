/*
 * Shows the weather card list in a RecyclerView whose rows can be dragged to reorder them, and
 * saves the result when the fragment pauses. onViewCreated builds the adapter from the
 * Hilt-injected helpers, attaches it to the view made in onCreateView, and wraps it in an
 * ItemTouchHelper. onStartDrag forwards drags to that helper, so it relies on onViewCreated having
 * run. onPause writes the adapter's list through WeatherCard.serialize under weather_card_setup,
 * the key WeatherCard.getCardSetup reads.
 */
package com.zalrotra.weatherinterface.layout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.config.RcHelper
import com.zalrotra.iab.IABUtils
import com.zalrotra.skinning.weatherlayout.WeatherLayoutRecyclerListAdapter
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.touchhelper.OnStartDragListener
import com.zalrotra.utilities.touchhelper.SimpleItemTouchHelperCallback
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class WeatherLayoutFragment :
    Hilt_WeatherLayoutFragment(), OnStartDragListener {

    @Inject
    lateinit var rcHelper: RcHelper
    @Inject
    lateinit var prefs: Prefs
    @Inject
    lateinit var appConfig: AppConfig
    @Inject
    lateinit var iabUtils: IABUtils
    @Inject
    lateinit var gaHelper: GaHelper

    var itemTouchHelper: ItemTouchHelper? = null

    var adapter: WeatherLayoutRecyclerListAdapter? = null

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // itemTouchHelper is set only in onViewCreated, and the !! throws if a drag starts before
        // that.
        itemTouchHelper!!.startDrag(viewHolder)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole view is a RecyclerView built in code, and container must be non-null or the !!
        // throws.
        val view: RecyclerView = RecyclerView(container!!.context)
        return view
    }

    override fun onPause() {
        super.onPause()
        // Nothing is saved when the adapter or its card list is null.
        adapter?.let {
            val cardList = it.cardList
            val adapterPrefs = it.prefs
            cardList?.let { cards ->
                adapterPrefs.putString(
                    "weather_card_setup",
                    WeatherCard.serialize(cards)
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = WeatherLayoutRecyclerListAdapter(activity, this, appConfig, rcHelper, iabUtils, prefs, gaHelper)

        (view as RecyclerView).apply {
            setHasFixedSize(true)
            adapter = this@WeatherLayoutFragment.adapter
            layoutManager = LinearLayoutManager(activity)
        }

        val callback = SimpleItemTouchHelperCallback(adapter!!)

        itemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(view)
        }
    }
}
