package app.callbacks

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrotra.AppConfig
import com.zalrotra.ads.RemoveAdsPopupCardsAdapter
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.common.weather.forecast.WeatherBackgroundTheme
import com.zalrotra.common.weather.forecast.current.BaseIndicesCardAdapter
import com.zalrotra.di.AppConfigImpl
import com.zalrotra.indices.notifications.IndicesNotificationsAdapter
import com.zalrotra.news.model.NewsFeed
import com.zalrotra.news.ui.article.ActivityNewsArticle
import com.zalrotra.news.ui.feed.NewsFeedAdapter
import com.zalrotra.platform.text.TimeSeparatorConstants
import com.zalrotra.setup.location.AutoDetectLocationActivity
import com.zalrotra.share.weather.ShareWeatherFragment
import com.zalrotra.skinning.weatherbackgrounds.WeatherBackgroundAdapter
import com.zalrotra.skinning.weathericons.WeatherIconsTheme
import com.zalrotra.skinning.weathericons.WeatherIconsThemeAdapter
import com.zalrotra.skinning.weatherlayout.WeatherLayoutRecyclerListAdapter
import com.zalrotra.weatherinterface.managelocations.LocationRecord
import com.zalrotra.weatherinterface.managelocations.LocationsRecyclerListAdapter
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastAdapter
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastRecord
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.purchases.ui.buttons.PremiumButtonViewHolder
import com.zalrotra.weatherinterface.purchases.ui.cards.PremiumCardsAdapter
import com.zalrotra.weatherinterface.radar.ui.AnimatedRadarActivity
import com.zalrotra.weatherinterface.utilities.WebViewActivity
import com.zalrotra.widgets.WidgetPreviewAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.timepicker.MaterialTimePicker
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One listener class serves many click sites. actionType picks the branch, and target and payload
 * must have the exact types that branch casts to, or the click throws ClassCastException. Generic
 * casts such as MutableStateFlow<String?> and Array<String> cannot be checked at runtime, so their
 * warnings are suppressed.
 */
@Suppress("UNCHECKED_CAST")
class DispatchingClickListener(
    val actionType: Int,
    val target: Any,
    val payload: Any?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Any actionType not listed below falls to the else branch, which expects a Snackbar
        // target and a View.OnClickListener payload.
        when (actionType) {

            0 -> {
                val adapter = target as RemoveAdsPopupCardsAdapter
                val offer = payload as OfferPurchase
                adapter.onOfferClick.invoke(offer)
            }

            1 -> {
                val adapter = target as BaseIndicesCardAdapter
                val holder = payload as BaseIndicesCardAdapter.AdapterViewHolder.ItemViewHolder
                // The position is read when the click happens, not when the row was bound, so the
                // item follows any moves since binding.
                val item = adapter.getItem(holder.absoluteAdapterPosition)
                adapter.onItemClick.invoke(item)
            }

            2 -> {
                val appConfig = target as AppConfigImpl
                // With a null callback, the analytics event is still sent but nothing else
                // happens.
                val callback = payload as AppConfig.MainActivityCallback?
                appConfig.gaHelper.sendEvent("subscribe_premium", "source", "sliding menu_header")
                callback?.onSubscribeClick()
            }

            3 -> {
                val adapter = target as IndicesNotificationsAdapter
                val holder = payload as IndicesNotificationsAdapter.AdapterViewHolder.ItemViewHolder
                val item = adapter.getItem(holder.absoluteAdapterPosition)
                adapter.onItemClick.invoke(item)
            }

            4 -> {
                val picker = target as MaterialTimePicker
                val flow = payload as MutableStateFlow<String?>
                // Both parts are zero-padded to two digits, so hour 7 and minute 5 give "07" and
                // "05" around the separator.
                val hour = String.format("%02d", picker.hour)
                val minute = String.format("%02d", picker.minute)
                flow.value = hour + TimeSeparatorConstants.SEPARATOR + minute
            }

            5 -> {
                val article = target as ActivityNewsArticle
                val feed = payload as NewsFeed?
                val intent = Intent(article, WebViewActivity::class.java)
                // When feed is null, both extras are put as null strings.
                intent.putExtra("url", feed?.link)
                intent.putExtra("title", feed?.title)
                view.context.startActivity(intent)
                article.gaHelper.sendEvent("news", "action", "Read full article")
            }

            6 -> {
                val adapter = target as NewsFeedAdapter
                val holder = payload as NewsFeedAdapter.AdapterViewHolder.ItemViewHolder
                val item = adapter.getItem(holder.absoluteAdapterPosition)
                adapter.onItemClick.invoke(item)
            }

            7 -> {
                val activity = target as AutoDetectLocationActivity
                val permissions = payload as Array<String>
                activity.locationPermissionsLauncher.launch(permissions)
            }

            8 -> ShareWeatherFragment.shareScreenshot_lambda_66(target as ShareWeatherFragment, payload as View)

            9 -> {
                val adapter = target as WeatherBackgroundAdapter
                val theme = payload as WeatherBackgroundTheme
                adapter.onItemClickListener.onItemClick(theme)
            }

            10 -> {
                val adapter = target as WeatherIconsThemeAdapter
                val theme = payload as WeatherIconsTheme
                // A listener must be set before this row can be clicked, or the !! throws
                // NullPointerException.
                adapter.onItemClickListener!!.onItemClick(theme)
            }

            11 -> {
                val adapter = target as WeatherLayoutRecyclerListAdapter
                val holder = payload as WeatherLayoutRecyclerListAdapter.ItemViewHolder
                // The cast throws if contextRef.get() returns null.
                val intent = Intent(adapter.contextRef.get() as Context, PremiumActivity::class.java)
                intent.putExtra("source_action", "weather_layout")
                holder.layoutView.context.startActivity(intent)
            }

            12 -> {
                val adapter = target as LocationsRecyclerListAdapter
                val holder = payload as LocationsRecyclerListAdapter.ItemViewHolder
                // position of the clicked location in the list, 0 when it is not found
                val clickedName = holder.locationName.text.toString()
                var index = 0
                val locations = adapter.locations
                if (locations != null) {
                    var position = 0
                    for (location in locations) {
                        // Locations are matched by the displayed name, so with duplicate names the
                        // first match wins, for both the index and the record.
                        if (location.name == clickedName) {
                            index = position
                            break
                        }
                        position++
                    }
                }
                val name = holder.locationName.text.toString()
                var record: LocationRecord? = null
                // Unlike the loop above, this one requires a non-null list. record stays null when
                // no name matches.
                for (location in adapter.locations!!) {
                    if (location.name == name) {
                        record = location
                        break
                    }
                }
                adapter.onLocationClickListener.onLocationClick(index, record)
            }

            13 -> {
                val adapter = target as MinuteForecastAdapter
                val record = payload as MinuteForecastRecord
                val viewModel = adapter.viewModel
                // The animation is stopped first. Then selectedPosition and currentPosition both
                // get the record's position, so the two agree.
                viewModel.stopAnimation()
                val position = record.position
                viewModel.selectedPosition.value = position
                viewModel.currentPosition = position
            }

            14 -> {
                val holder = target as PremiumButtonViewHolder
                val offer = payload as OfferPurchase
                holder.listener.onOfferClick(offer)
            }

            15 -> {
                val adapter = target as PremiumCardsAdapter
                val offer = payload as OfferPurchase
                adapter.onOfferClick.invoke(offer)
            }

            16 -> {
                val button = target as FloatingActionButton
                val activity = payload as AnimatedRadarActivity
                button.context
                // toggle the hurricane tracker and redraw the map layers
                val prefs = activity.prefs
                // The stored flag defaults to true, so with no saved value the first click turns
                // the tracker off.
                val enabled = !prefs.getBoolean("hurricane_tracker", true)
                activity.prefs.putBoolean("hurricane_tracker", enabled)
                val trackerButton = activity.findViewById<FloatingActionButton>(2131362096)
                if (enabled) {
                    trackerButton.setColorFilter(activity.resolveColor(2131100605))
                } else {
                    trackerButton.setColorFilter(activity.resolveColor(android.R.color.darker_gray))
                }
                if (enabled) {
                    activity.drawTropicalCyclones()
                } else {
                    // This clears every polyline and marker on the map, not only the tracker's, so
                    // the location marker is drawn again afterwards.
                    for (polyline in activity.map.polylines) {
                        polyline.remove()
                    }
                    for (marker in activity.map.markers) {
                        marker.remove()
                    }
                    activity.drawLocationMarker()
                    activity.drawTropicalCyclones()
                }
            }

            17 -> {
                val holder = target as WidgetPreviewAdapter.AdapterViewHolder.ItemViewHolder
                val adapter = payload as WidgetPreviewAdapter
                // -1 means the holder has no adapter position, for example while being removed.
                // Such clicks are ignored.
                if (holder.absoluteAdapterPosition != -1) {
                    val item = adapter.getItem(holder.absoluteAdapterPosition)
                    adapter.onItemClick.invoke(item)
                }
            }

            else -> Snackbar.a(target as Snackbar, payload as View.OnClickListener, view)

        }
    }

}
