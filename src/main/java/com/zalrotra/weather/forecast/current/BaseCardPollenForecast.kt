/*
 * Renders a pollen forecast card. Premium users get a bar chart of each day's peak pollen level, a
 * row of day tabs and six allergen detail rows; other users get a header with a buy button.
 * render2 styles the static views and shows the progress layout, then collects pollenRecords from
 * the view model in the fragment's lifecycle scope. Each emission swaps the spinner for the
 * content, rebuilds the chart and tabs, and binds the first record. Selecting a tab calls
 * bindPollenRecord again with that day's record, and both share the tabPrefKey preference that
 * decides whether the tooltip is shown.
 */
package com.zalrotra.weather.forecast.current

import com.zalrotra.common.weather.BaseWeatherUtilities
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import callbacks.ButtonClickListener
import app.callbacks.CardClickListener
import com.zalrotra.AppConfig
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.toCalendar
import com.zalrotra.config.RcHelper
import com.zalrotra.domain.base.safeLaunch
import com.zalrotra.iab.IABUtils
import com.zalrotra.pollen.DailyPollenRecord
import com.zalrotra.pollen.PollenUtils
import com.zalrotra.utilities.ApplicationUtilities
import com.zalrotra.utilities.GraphicsUtils
import com.zalrotra.utilities.Prefs
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.widgets.BarChartWidget
import com.zalrotra.widgets.ButtonTab
import com.zalrotra.widgets.ButtonTabGroup
import com.zalrotra.widgets.TooltipLayout
import com.zalrotra.widgets.timepickerpreference.PollenInfoView
import com.zalrotra.widgets.timepickerpreference.PollenLegendView
import kotlinx.coroutines.flow.collectLatest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

open class BaseCardPollenForecast(
    rd: RenderData,
    view: View?,
    prefs: Prefs,
    rcHelper: RcHelper,
    gaHelper: GaHelper,
    iabUtils: IABUtils,
    appConfig: AppConfig,
) : BaseCard(
    rd,
    view,
    prefs,
    rcHelper,
    gaHelper,
    iabUtils,
    appConfig,
) {

    /**
     * Preference key for the tooltip: when unset it reads as true, so the tooltip is shown;
     * selecting any tab writes false, so later binds hide it.
     */
    val tabPrefKey = "ttf_tab_pollen"
    /**
     * The pattern is read from prefs once, at construction, and this instance keeps it. Tab labels
     * and the detail heading both use it.
     */
    private val dateFormat = SimpleDateFormat(ApplicationUtilities.getDailyForecastDateFormat(prefs))
    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 3.456 becomes "3.46" and 2.0
     * becomes "2".
     */
    private val decimalFormat = DecimalFormat("#.##")

    /**
     * Returns at once if the activity is finishing, so no view is touched and no collector is
     * started.
     */
    override fun render2() {
        if (renderData.activity.isFinishing) {
            return
        }

        val view = this.view
        // premium users get the pollen forecast, others the upgrade card
        if (iabUtils.isPremium()) {
            if (view != null) {
                showCardHeader(R.id.cardHeader3)

                view.findViewById<TextView>(R.id.tvDate)?.run {
                    typeface = renderData.typeface
                    setTextColor(renderData.theme.secondaryTextColor)
                }

                // These four lookups are not null-checked, so the layout must contain all legend
                // views; each gets the theme text colour and typeface.
                view.findViewById<PollenLegendView>(R.id.legendLow).setTextAttributes(
                    renderData.theme.textColor, renderData.typeface
                )
                view.findViewById<PollenLegendView>(R.id.legendModerate).setTextAttributes(
                    renderData.theme.textColor, renderData.typeface
                )
                view.findViewById<PollenLegendView>(R.id.legendHigh).setTextAttributes(
                    renderData.theme.textColor, renderData.typeface
                )
                view.findViewById<PollenLegendView>(R.id.legendVeryHigh).setTextAttributes(
                    renderData.theme.textColor, renderData.typeface
                )

                // show spinner, hide layouts
                setLayoutVisibility(true)

                val fragment = renderData.fragment
                // The collector lives in the fragment's lifecycleScope. collectLatest cancels
                // unfinished handling of an older list when a new one arrives, so only the newest
                // records are drawn.
                fragment.lifecycleScope.safeLaunch {
                    renderData.viewModel.pollenRecords.collectLatest {
                        // Every emission, including the first, hides the progress layout and shows
                        // the content before it is filled.
                        setLayoutVisibility(false)

                        view.findViewById<BarChartWidget>(R.id.graphPollen)?.apply {
                            // A day's bar is the highest of its six allergen levels b..g. For
                            // example, b=1, c=3, d=0, e=2, f=0, g=1 gives a bar of 3.
                            val values = it.map { r ->
                                // get the max level
                                val semiValues = intArrayOf(
                                    r.c,
                                    r.d,
                                    r.e,
                                    r.f,
                                    r.g
                                )
                                var max = r.b
                                for (semiMax in semiValues) {
                                    max = maxOf(max, semiMax)
                                }
                                max
                            }

                            // Colours are built in the same order as values, so bar n is tinted by
                            // the colour of level n.
                            val colors = values.map { p ->
                                GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(p), context)
                            }
                            // Clearing first stops colours from a previous emission piling up;
                            // afterwards the colour list is as long as the data array.
                            barColors.clear()
                            barColors.addAll(colors)
                            val data = values.map { p -> p.toFloat() }
                            setData(data.toTypedArray())
                            setSpacing(4f)
                        }

                        view.findViewById<ButtonTabGroup>(R.id.buttonTabGroup)?.apply {
                            // build the tabs
                            val tabs = it.map { pr ->
                                val c = pr.a.toCalendar()
                                ButtonTab(
                                    pr.a,
                                    null,
                                    WeatherUtilities.getDayName(c.get(Calendar.DAY_OF_WEEK), renderData.activity)
                                            .uppercase(Locale.getDefault()) + "\n" + dateFormat.format(
                                        c.time
                                    )
                                )
                            }
                            this.tabs = tabs
                            tabCount = tabs.size

                            invalidate()

                            // The index i is used on the same list the tabs were built from, so
                            // tab order must match record order. Writing false to the preference
                            // makes this and later binds hide the tooltip.
                            onTabSelected = { i, _ ->
                                fragment.prefs.putBoolean(tabPrefKey, false)
                                bindPollenRecord(it[i])
                            }

                            selectTab(null)

                            // The detail rows start on the first day whenever a new list arrives.
                            bindPollenRecord(it[0])
                        }
                    }
                }
            }
        } else {
            if (!renderData.activity.isFinishing) {
                if (view != null) {
                    // Non-premium users get the alternate header, and the buy button is wired to
                    // this card through ButtonClickListener.
                    showCardHeader(R.id.cardHeader3vw)
                    view.findViewById<Button?>(R.id.btnBuy)?.run {
                        setOnClickListener(ButtonClickListener(this@BaseCardPollenForecast, 5))
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Declared as a private extension in the companion, so it reads the card's view, prefs,
         * renderData and formats through the receiver. The code pairs each allergen's level with a
         * value shown in parentheses: b/h alder, c/i birch, d/j grass, e/k mugwort, f/l olive and
         * g/m ragweed.
         */
        private fun BaseCardPollenForecast.bindPollenRecord(record: DailyPollenRecord) {
            // Read on every bind, so once a tab has been selected, the tooltip stays hidden for
            // later records.
            val showTooltip = prefs.getBoolean(tabPrefKey, true)
            val view = this.view

            // tooltip
            view?.findViewById<TooltipLayout>(R.id.tooltip)?.apply {
                // The tooltip is clickable even when hidden; clicks go to CardClickListener with
                // this card and the tooltip view.
                setOnClickListener(CardClickListener(1, this@bindPollenRecord, this))
                visibility = if (showTooltip) View.VISIBLE else View.GONE
            }

            // pollen date
            view?.findViewById<TextView>(R.id.pollen_levels)?.run {
                setTextColor(renderData.theme.textColor)
                typeface = renderData.typeface

                val c = record.a.toCalendar()
                // Builds the heading as "<label> - <day name> <formatted date>" from
                // record.a.toCalendar().
                text = context.getString(R.string.pollen_forecast_for_day) + " - " + WeatherUtilities.getDayName(c.get(Calendar.DAY_OF_WEEK), renderData.activity) + " " + dateFormat.format(c.time)
            }

            // alder
            view?.findViewById<PollenInfoView>(R.id.layAlder)?.run {
                // The icon tint and description both come from the level. For example, b=2 and
                // h=12.5 give the description for level 2 followed by " (" and aqi_value filled
                // with "12.5", then ")".
                setTextColors(renderData.theme.textColor)
                setIconTint(
                    GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(record.b), context)
                )
                setIconResource(R.drawable.ic_pollen_alder)
                setTypeface(renderData.typeface)
                setLevelText(context.getString(PollenUtils.getPollenTypeDescription(record.b))
                            + " (" + context.getString(R.string.aqi_value, decimalFormat.format(record.h)) + ")"
                )
                text.text = context.getString(R.string.pollen_allergen_alder)
                invalidate()
            }

            // birch
            view?.findViewById<PollenInfoView>(R.id.layBirch)?.run {
                // Same pattern as alder, using level c and value i.
                setTextColors(renderData.theme.textColor)

                setIconTint(
                    GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(record.c), context)
                )
                setIconResource(R.drawable.ic_pollen_birch)
                setTypeface(renderData.typeface)
                setLevelText(context.getString(PollenUtils.getPollenTypeDescription(record.c))
                            + " (" + context.getString(R.string.aqi_value, decimalFormat.format(record.i)) + ")"
                )
                text.text = context.getString(R.string.pollen_allergen_birch)
                invalidate()
            }

            // grass
            view?.findViewById<PollenInfoView>(R.id.layGrass)?.run {
                // Same pattern, using level d and value j.
                setTextColors(renderData.theme.textColor)
                setIconTint(
                    GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(record.d), context)
                )
                setTypeface(renderData.typeface)
                setIconResource(R.drawable.ic_pollen_grass)
                setLevelText(context.getString(PollenUtils.getPollenTypeDescription(record.d))
                            + " (" + context.getString(R.string.aqi_value, decimalFormat.format(record.j)) + ")"
                )
                text.text = context.getString(R.string.pollen_allergen_grass)
                invalidate()
            }

            // mugwort
            view?.findViewById<PollenInfoView>(R.id.layMugwort)?.run {
                // Same pattern, using level e and value k.
                setTextColors(renderData.theme.textColor)
                setIconTint(
                    GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(record.e), context)
                )
                setTypeface(renderData.typeface)
                setIconResource(R.drawable.ic_pollen_mugwort)
                setLevelText(context.getString(PollenUtils.getPollenTypeDescription(record.e))
                            + " (" + context.getString(R.string.aqi_value, decimalFormat.format(record.k)) + ")"
                )
                text.text = context.getString(R.string.pollen_allergen_mugwort)
                invalidate()
            }


            // olive
            view?.findViewById<PollenInfoView>(R.id.layOlive)?.run {
                // Olive uses level f for tint and description and value l for the number.
                setTextColors(renderData.theme.textColor)
                setIconTint(
                    GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(record.f), context)
                )
                setIconResource(R.drawable.ic_pollen_olive)
                setTypeface(renderData.typeface)
                setLevelText(
                    context.getString(
                        PollenUtils.getPollenTypeDescription(record.f)
                    ) + " (" + context.getString(
                        R.string.aqi_value, decimalFormat.format(record.l) + ")"
                    )
                )
                text.text = context.getString(R.string.pollen_allergen_olive)
                invalidate()
            }


            // ragweed
            view?.findViewById<PollenInfoView>(R.id.layRagweed)?.run {
                // Ragweed uses level g for tint and description and value m for the number.
                setTextColors(renderData.theme.textColor)
                setIconTint(
                    GraphicsUtils.getColor(PollenUtils.getPollenColorByValue(record.g), context)
                )
                setIconResource(R.drawable.ic_pollen_ragweed)
                setTypeface(renderData.typeface)
                setLevelText(
                    context.getString(
                        PollenUtils.getPollenTypeDescription(record.g)
                    ) + " (" + context.getString(
                        R.string.aqi_value, decimalFormat.format(record.m) + ")"
                    )
                )
                text.text = context.getString(R.string.pollen_allergen_ragweed)
                invalidate()
            }
        }
    }

    /**
     * true shows only the progress layout and hides every content view; false does the reverse. It
     * is called with true before collecting starts and with false on each emission. Only the
     * progress lookup is null-checked.
     */
    private fun setLayoutVisibility(visible: Boolean) {
        val view = this.view ?: return
        view.findViewById<View>(R.id.layProgressBar)?.run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.linearLayout3).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.linearLayout4).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.pollen_levels).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.graphPollen).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.pollen_legend).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        // This makes the tooltip visible along with the rest of the content. bindPollenRecord then
        // runs later in the same emission and applies the preference, so its setting wins.
        view.findViewById<View>(R.id.tooltip).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.view4).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.view3).run {
            visibility = if (!visible) View.VISIBLE else View.GONE
        }
    }
}
