package app.callbacks

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.navigation.NavDirections
import androidx.navigation.Navigation

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.zalrotra.ActivityBase
import com.zalrotra.AppConfig
import com.zalrotra.apputilities.SettingsSelectionAdapter
import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.common.weather.forecast.moon.MoonPhaseAdapter
import com.zalrotra.news.ui.article.ActivityNewsArticle
import com.zalrotra.news.ui.feed.ActivityNewsFeed
import com.zalrotra.senseflipclockweather.preferences.PreferencesActivity
import com.zalrotra.setup.location.AutoDetectLocationActivity
import com.zalrotra.skinning.weatherlayout.WeatherLayoutSelectionActivity
import com.zalrotra.tomorrow.ui.FragmentTomorrowForecast
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity
import com.zalrotra.weatherinterface.managelocations.ManageLocationsActivity
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity
import com.zalrotra.widgets.TooltipLayout
import com.zalrotra.widgets.WidgetsPreviewActivity
import com.google.android.material.datepicker.MaterialDatePicker
import com.yandex.div.internal.widget.SelectView
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity

/**
 * One click listener for many views, chosen by kind. Each target is cast only when a click
 * arrives.
 */
class SwitchClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> Navigation.b(target as NavDirections, v)
            1 -> MaxNativeAdView.b(target as MaxNativeAd, v)
            2 -> {
                val activity = target as ActivityBase
                if (activity.finishOnClick) {
                    activity.finish()
                }
            }
            3 -> {
                val adapter = target as SettingsSelectionAdapter
                // The tag must be a String or null, or this cast throws on click.
                val cityId = v.tag as String?
                if (v.id == R.id.label) {
                    try {
                        adapter.showConfirmDialog(adapter.context, cityId)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    v.id
                }
            }
            4 -> {
                val fragment = target as FragmentMoonForecast
                // The trial screen needs both the remote flag and trial availability. Otherwise
                // the premium screen opens.
                if (fragment.rcHelper.isTrialEnabled() && fragment.getPremiumHelper().isTrialAvailable()) {
                    val intent = Intent(fragment.activity, TryPremiumActivity::class.java)
                    intent.putExtra("trial_type", "once")
                    intent.putExtra("source_action", "moon_phases")
                    // The launcher must be registered before this click, or `!!` throws.
                    fragment.activityResultLauncher!!.launch(intent)
                } else {
                    try {
                        val intent = Intent(fragment.activity, PremiumActivity::class.java)
                        intent.putExtra("source_action", "moon_phases")
                        fragment.startActivity(intent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            5 -> {
                val adapter = target as MoonPhaseAdapter
                adapter.clickListener.onClick(v)
            }
            // A null target makes the click a no-op.
            6 -> (target as AppConfig.MainActivityCallback?)?.onStopped()
            7 -> {
                val activity = target as ActivityNewsArticle
                activity.finish()
            }
            8 -> {
                val activity = target as ActivityNewsFeed
                activity.finish()
            }
            9 -> {
                val activity = target as PreferencesActivity
                activity.navigateBack()
            }
            10 -> {
                val activity = target as AutoDetectLocationActivity
                // 0 is View.VISIBLE and 8 is View.GONE. Progress shows before detection starts,
                // and the buttons hide so they cannot be pressed again.
                activity.initScreenBinding.progressLayout.setVisibility(0)
                activity.initScreenBinding.buttonsLayout.setVisibility(8)
                activity.startLocationDetection()
            }
            11 -> (target as WeatherLayoutSelectionActivity).finish()
            12 -> {
                val fragment = target as FragmentTomorrowForecast
                val intent = Intent(fragment.requireContext(), PremiumActivity::class.java)
                intent.putExtra("source_action", "tomorrow_forecast")
                fragment.startActivity(intent)
            }
            13 -> AddLocationAutocompleteActivity.onCloseClick(target as AddLocationAutocompleteActivity)
            14 -> {
                val activity = target as ManageLocationsActivity
                activity.finish()
            }
            15 -> {
                val activity = target as MyLocationActivity
                activity.finish()
            }
            16 -> {
                val layout = target as TooltipLayout
                // 8 is View.GONE, so the tooltip also gives up its layout space.
                layout.visibility = 8
            }
            17 -> {
                val activity = target as WidgetsPreviewActivity
                activity.finish()
            }
            18 -> MaterialDatePicker.c(target as MaterialDatePicker<*>, v)
            19 -> SelectView.k(target as SelectView)
            20 -> {
                val wrapper = target as OverflowMenuWrapper
                // The popup is anchored to the clicked view, with wrapper.c as the gravity
                // argument.
                val popup = PopupMenu(v.context, v, wrapper.c)
                // wrapper.d gets the popup before show() and is called again after it. With a null
                // d, the popup still shows unchanged.
                wrapper.d?.a(popup)
                popup.show()
                wrapper.d?.b()
            }
            else -> IntegrationInspectorActivity.d(target as IntegrationInspectorActivity, v)
        }
    }
}
