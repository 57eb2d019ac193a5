/*
 * Wraps one deferred call as a Runnable: a boolean flag, up to three untyped parameters and an
 * action code that picks the branch in run. Secondary constructors fix the action code and
 * parameter order for their callers. Codes 0 to 5 can only be built through the primary
 * constructor. Actions 0 to 6 and the fallback pass the stored values on to static methods
 * elsewhere. Action 7 writes a weather card's time and last-update text. The casts in run are
 * unchecked, so a parameter of the wrong type fails only when it runs.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import com.appnext.R
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdExpirationListener
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.zalrotra.common.weather.forecast.current.CardCurrentConditions
import com.zalrotra.utilities.WeatherUtilities
import com.zalrotra.weather.WeatherConditions
import com.zalrotra.weather.base.TimezoneUtilities
import com.vungle.ads.internal.presenter.MRAIDPresenter
import java.util.Calendar

/**
 * The types stored in param1 to param3 must match what the branch chosen by `action` casts them
 * to.
 */
class ActionRunnable(val mIsOnUiThread: Boolean, val param1: Any?, val param2: Any?,
    val param3: Any?,
    val action: Int
) :
    Runnable {


    /**
     * The flag is fixed to false, so action 7 shows the time string without the timezone name.
     */
    constructor(weatherView: View, card: CardCurrentConditions, timeString: String) : this(
        false,
        weatherView,
        card,
        timeString,
        7
    )

    /**
     * The flag, passed last here, is stored first and handed back as the last argument in action
     * 6.
     */
    constructor(eventService: EventServiceImpl?, event: com.applovin.impl.v7?, parameters: Map<*, *>?, flag: Boolean) : this(
        flag,
        eventService,
        event,
        parameters,
        6
    )

    /**
     * Code 8 has no case of its own, so it reaches the fallback branch, which calls
     * MRAIDPresenter.g.
     */
    constructor(presenter: MRAIDPresenter?, flag: Boolean, firstValue: String?, secondValue: String?) : this(
        flag,
        presenter,
        firstValue,
        secondValue,
        8
    )

    /**
     * The ad is stored in param2 and the view in param3, the reverse of the argument order. Case 2
     * casts them back in that layout.
     */
    constructor(flag: Boolean, listener: MaxNativeAdListener?, adView: MaxNativeAdView?, ad: MaxAd?) : this(
        flag,
        listener,
        ad,
        adView,
        2
    )

    /**
     * The suppression covers the cast to Map<String, *>, which cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (action) {
            0 -> com.applovin.impl.gc.H(mIsOnUiThread, param1 as MaxAdExpirationListener?, param2 as MaxAd?, param3 as MaxAd?)
            1 -> com.applovin.impl.gc.q(mIsOnUiThread, param1 as MaxAdListener?, param2 as MaxAd?, param3 as MaxError?)
            2 -> com.applovin.impl.gc.P(mIsOnUiThread, param1 as MaxNativeAdListener?, param3 as MaxNativeAdView?, param2 as MaxAd?)
            3 -> com.applovin.impl.gc.k(mIsOnUiThread, param1 as MaxAdListener?, param2 as String?, param3 as MaxError?)
            4 -> com.applovin.impl.gc.w(mIsOnUiThread, param1 as MaxAdListener?, param2 as MaxAd?, param3 as MaxReward?)
            5 -> com.applovin.impl.gc.r(mIsOnUiThread, param1 as MaxNativeAdListener?, param2 as String?, param3 as MaxError?)
            6 -> EventServiceImpl.a(param1 as EventServiceImpl?, param2 as com.applovin.impl.v7?, param3 as Map<String, *>?, mIsOnUiThread)
            7 -> {
                val weatherView = param1 as View
                val card = param2 as CardCurrentConditions
                val timeString = param3 as String
                // If the time view is missing, nothing is written, including the update label.
                val timeTextView = weatherView.findViewById<TextView>(R.id.card_background_time)
                if (timeTextView != null) {
                    val updateTextView = weatherView.findViewById<TextView>(R.id.card_background_update)
                    val trd = card.renderData
                    // set last updated time
                    if (updateTextView != null) {
                        val c = trd.context
                        // Needs the card's weather data to be set before this runs.
                        val updateTime = trd.weatherData!!.lastUpdate.timeInMillis
                        val now = Calendar.getInstance().timeInMillis
                        var updateString = ""
                        try {
                            // Splits the elapsed milliseconds into whole hours and leftover
                            // minutes. For example, 7,500,000 ms gives 2 hours, leaving 300,000
                            // ms, which is 5 minutes.
                            var diff = now - updateTime
                            val hours = diff / (60 * 60 * 1000)
                            diff -= hours * 60 * 60 * 1000
                            val minutes = diff / (60 * 1000)

                            // Under an hour, entry 7 of widgetLabels is used as a format template
                            // for the minutes text.
                            if (hours == 0L) {
                                updateString = "" + WeatherUtilities.formatMinutes(minutes)
                                updateString = String.format(
                                    c.resources.getStringArray(R.array.widgetLabels)[7],
                                    updateString
                                )
                            } else {
                                val strHours = "$hours"
                                val strMinutes = "" + WeatherUtilities.formatMinutes(minutes)
                                // From an hour up, the hours and minutes strings go to forecast
                                // text type 6.
                                updateString = WeatherConditions.getWeatherForecastText(c, 6, strHours, strMinutes)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            updateString = ""
                        }

                        updateTextView.text = updateString
                    }

                    // When the flag is true, the timezone name is added in parentheses after the
                    // time.
                    if (mIsOnUiThread) {
                        timeTextView.text = "$timeString (${TimezoneUtilities.getTimezoneName(trd.location.timezone)})"
                    } else {
                        timeTextView.text = timeString
                    }
                }
            }

            else -> MRAIDPresenter.g(param1 as MRAIDPresenter?, mIsOnUiThread, param2 as String?, param3 as String?)
        }
    }
}
