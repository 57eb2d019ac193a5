/*
 * Lists icon packs in a grid. Each card loads its preview with Glide, marks the selected pack, and
 * reports a tap through a listener that can be set after the adapter is built.
 */
package com.zalrotra.skinning.weathericons

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrotra.senseflipclockweather.R

/** The icon pack grid: each card shows the pack's preview and title; the selected pack is marked. */
class WeatherIconsThemeAdapter(
    private val selectedIndex: Int,
    private val activity: Activity,
    private val themes: ArrayList<WeatherIconsTheme>
) : RecyclerView.Adapter<WeatherIconsThemeAdapter.ViewHolder>() {

    fun interface OnWeatherIconsThemeSelectedListener {
        fun onThemeSelected(theme: WeatherIconsTheme)
    }

    /**
     * This is read at tap time, so a listener set later still applies; while it is null, taps do
     * nothing.
     */
    var onThemeSelectedListener: OnWeatherIconsThemeSelectedListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val preview: ImageView = view.findViewById(R.id.imageView)
        val title: TextView = view.findViewById(R.id.itemText)
        val selected: View = view.findViewById(R.id.selectedIndicator)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_weather_icons, parent, false))

    override fun getItemCount() = themes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val theme = themes[position]
        holder.title.text = theme.title
        // The pack's id is compared with selectedIndex, not the row position, so the mark follows
        // the pack wherever it sits in the list.
        holder.selected.visibility = if (theme.id == selectedIndex) View.VISIBLE else View.GONE
        // previewResId is loaded as a string; when it cannot be loaded, wb_no_image is shown
        // instead.
        Glide.with(activity).load(theme.previewResId).error(R.drawable.wb_no_image).into(holder.preview)
        holder.itemView.setOnClickListener { onThemeSelectedListener?.onThemeSelected(theme) }
    }
}
