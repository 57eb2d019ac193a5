/*
 * Builds the fixed list of premium feature rows for a RecyclerView table and binds each row's
 * title, with the same icon and text tints on every row. The list is built once in init from
 * string resources and does not change after construction. onCreateViewHolder hands the three tint
 * values to each holder, and onBindViewHolder reads them back from that holder.
 */
package com.zalrotra.weatherinterface.purchases.ui.table

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.AppConfig
import com.zalrotra.weather.R
import com.zalrotra.weather.databinding.PremiumTableViewBinding
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity

class PremiumTableAdapter(
    activity: PremiumActivity,
    private val iconTint: Int,
    private val iconFilterTint: Int,
    private val textTint: Int,
    private val appConfig: AppConfig
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var features: MutableList<PremiumTableFeature>

    init {
        val res = activity.resources

        features = mutableListOf()

        // Two rows depend on appConfig.isLocationEnabled(), so the table has 9 rows when it
        // returns true and 7 when it returns false. Rows appear in the order they are added.
        if (appConfig.isLocationEnabled()) {
            features.add(PremiumTableFeature().apply { title = res.getString(R.string.no_ads) })
        }
        features.add(PremiumTableFeature().apply { title = res.getString(R.string.hurricane_tracker) })
        features.add(PremiumTableFeature().apply { title = res.getString(R.string.aqi_air_quality) })
        features.add(PremiumTableFeature().apply { title = res.getString(R.string.animated_weather_map) })
        features.add(PremiumTableFeature().apply { title = res.getString(R.string.animated_weather_backgrounds) })
        if (appConfig.isLocationEnabled()) {
            features.add(PremiumTableFeature().apply { title = res.getString(R.string.expandable_notification) })
        }
        features.add(PremiumTableFeature().apply { title = res.getString(R.string.premium_icons) })
        features.add(PremiumTableFeature().apply { title = res.getString(R.string.premium_backgrounds) })
        features.add(PremiumTableFeature().apply { title = res.getString(2131953063) })

        this.features = features
    }

    override fun getItemCount(): Int {
        return features.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only creates PremiumTableViewHolder, so the null branch leaves a row
        // unbound only if a holder of another type reaches this method.
        val viewHolder = if (holder is PremiumTableViewHolder) holder else null

        viewHolder?.let {
            val itemViewModel = features[position]

            // The tints come from the holder, which got them from this adapter, so rows differ
            // only in their title.
            it.binding.selectedFeatureImage.setColorFilter(it.iconTint)
            it.binding.featureImageToTint.setColorFilter(it.iconFilterTint)

            it.binding.featureName.text = itemViewModel.title
            it.binding.featureName.setTextColor(it.textTint)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding = PremiumTableViewBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PremiumTableViewHolder(
            binding,
            iconTint,
            iconFilterTint,
            textTint
        )
    }
}
