/*
 * Binds a list of MoonPhase items to rows showing the weekday, date, phase name, illumination, age
 * and icon, with an optional "see more" row in the last position. As a ListAdapter with
 * COMPARATOR, it diffs each submitted list, matching items by date and comparing their contents
 * with equals. The constructor normalizes the timezone string once. The date formatter and every
 * row's calendar then use that normalized zone. Whether the last row is the see-more row is fixed
 * at construction from the build type and daysCount.
 */
package com.zalrotra.common.weather.forecast.moon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.SwitchClickListener
import com.bumptech.glide.Glide
import com.zalrotra.AppConfig
import com.zalrotra.common.toCalendar
import com.zalrotra.iab.IABUtils
import com.zalrotra.moon.domain.MoonPhase
import com.zalrotra.sunmoon.MoonPhaseExt
import com.zalrotra.sunmoon.MoonPhaseUtilities
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.CalendarUtilities
import com.zalrotra.utilities.FontCache
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherThemeUtilities
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.common.weather.BaseWeatherUtilities
import com.zalrotra.weather.base.TimezoneUtilities
import com.zalrotra.senseflipclockweather.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class MoonPhaseAdapter(
    context: FragmentActivity,
    private val appConfig: AppConfig,
    private val prefs: Prefs,
    timezone: String,
    private val latitude: Double,
    tryClickListener: SwitchClickListener,
    iabUtils: IABUtils,
    daysCount: Int
) : ListAdapter<MoonPhase, RecyclerView.ViewHolder>(COMPARATOR) {

    private val context: Context = context
    val clickListener: View.OnClickListener = tryClickListener
    private val seeMoreViewType = 1
    /**
     * Strips "GMT+", so "GMT+5:30" becomes "5:30"; init then turns "GMT-3" into "-3" before
     * normalizing.
     */
    private var timezone: String = timezone.replace("GMT+", "")

    /**
     * Runs before the property initializers declared below it, so dateFormat is built from the
     * fully normalized zone, not the raw argument.
     */
    init {
        this.timezone = this.timezone.replace("GMT-", "-")
        this.timezone = TimezoneUtilities.normalizeTimezone(this.timezone)
    }

    private val mediumTypeface = FontCache.getTypeface(context, "roboto-medium.ttf")
    // the rows' days are the place's days, so their names and dates are given in its zone
    private val dateFormat = SimpleDateFormat(
        ApplicationUtilities.getDailyForecastDateFormat(prefs)).apply { timeZone = TimezoneUtilities.getTimeZone(this@MoonPhaseAdapter.timezone) }
    /**
     * The see-more row is hidden in debug builds or when daysCount is 30 or more; a release build
     * with daysCount 7 shows it.
     */
    private val showSeeMoreItem = !(appConfig.isDebugBuild() || daysCount >= 30)

    override fun getItemViewType(position: Int): Int {
        // The see-more type takes the last position inside itemCount. With 7 submitted phases,
        // position 6 is bound as see-more and positions 0 to 5 as phases.
        if (position >= itemCount - 1 && showSeeMoreItem) {
            return seeMoreViewType
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            holder.apply {
                val item = getItem(position) ?: return
                val todayDate = item.date
                // The weekday is read in the location's zone from the item's own date, like the
                // date text formatted by dateFormat.
                val c = CalendarUtilities.withTimezone(todayDate.toCalendar(), timezone)
                dayText.setTypeface(mediumTypeface)
                dayText.text =
                    WeatherUtilities.getDayName(
                        c[Calendar.DAY_OF_WEEK], context).uppercase(Locale.getDefault())
                dateText.text = dateFormat.format(todayDate)
                moonPhaseText.text =
                    MoonPhaseUtilities.getMoonPhaseName(context, item.phase)

                // The theme is reloaded on every bind, so color changes in prefs apply to rows as
                // they are rebound.
                val theme = WeatherThemeUtilities.loadTheme(
                    context, appConfig, prefs)
                dayText.setTextColor(theme.textColor)
                dateText.setTextColor(theme.secondaryTextColor)
                moonPhaseText.setTextColor(theme.detailsTextColor)

                // Illumination and age use noon on today's date plus position, not item.date; e.g.
                // position 3 gives noon three days from now, moved into the location's zone.
                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = 12
                calendar.add(Calendar.DATE, position)
                val zonedCalendar = CalendarUtilities.withTimezone(calendar, timezone)

                val moonExt = MoonPhaseExt(zonedCalendar)
                illuminationText.text = DecimalFormat("0.0").format(
                    abs(moonExt.illumination)) + "%"
                ageText.text = context.resources.getString(
                    R.string.moon_age_placeholder, DecimalFormat("0.0").format(moonExt.moonAge))

                val moonImage = MoonPhaseUtilities.getMoonIcon(
                    R.drawable.moon_unknown, item.phase, latitude)
                // Glide loads the chosen drawable resource into the row's icon, tied to the
                // adapter's context.
                Glide.with(context)
                    .load(moonImage)
                    .into(iconImage)
            }
        } else {
            // Any holder that is not a MyViewHolder can only be a SeeMoreViewHolder, because
            // onCreateViewHolder builds just these two kinds.
            holder as SeeMoreViewHolder
            holder.seeMoreLayout.setOnClickListener(
                SwitchClickListener(this, 5))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_moon_phase, parent, false)
            MyViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_see_more, parent, false)
            val viewHolder = SeeMoreViewHolder(v)
            viewHolder.itemView.isClickable = true
            // Assigning the lateinit here guarantees it is set before onBindViewHolder attaches
            // the click listener to it.
            viewHolder.seeMoreLayout = viewHolder.itemView.findViewById(R.id.moonPhasesTryForFree)
            viewHolder
        }
    }

    companion object {
        /**
         * Rows are identified by date, so a new list with the same dates updates those rows in
         * place, and a changed phase for a date only rebinds its row.
         */
        val COMPARATOR = object : DiffUtil.ItemCallback<MoonPhase>() {
            override fun areItemsTheSame(oldItem: MoonPhase, newItem: MoonPhase): Boolean {
                return oldItem.date == newItem.date
            }

            override fun areContentsTheSame(oldItem: MoonPhase, newItem: MoonPhase): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Looks up the views once per holder. The light typeface set here is replaced for dayText by
     * the medium one in onBindViewHolder.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayText: TextView
        val dateText: TextView
        val moonPhaseText: TextView
        val illuminationText: TextView
        val ageText: TextView
        val iconImage: ImageView
        init {
            itemView.isClickable = true
            dayText = itemView.findViewById(R.id.txtDay)
            dateText = itemView.findViewById(R.id.txtDate)
            moonPhaseText = itemView.findViewById(R.id.txtMoonPhase)
            illuminationText = itemView.findViewById(R.id.txtIllumination)
            ageText = itemView.findViewById(R.id.txtAge)
            iconImage = itemView.findViewById(R.id.imgIcon)

            // set typefaces
            dayText.typeface = FontCache.getTypeface(
                this@MoonPhaseAdapter.context, "roboto-light.ttf")
            dateText.typeface = FontCache.getTypeface(
                this@MoonPhaseAdapter.context, "roboto-light.ttf")
            moonPhaseText.typeface = FontCache.getTypeface(
                this@MoonPhaseAdapter.context, "roboto-light.ttf")
        }
    }

    inner class SeeMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Assigned only in onCreateViewHolder, so it must not be read on a holder created any
         * other way.
         */
        lateinit var seeMoreLayout: LinearLayout
    }
}
