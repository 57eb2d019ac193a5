/*
 * Routes Activity Result API and Play Billing callbacks to one concrete screen or billing manager.
 * For activity results, the integer `kind` decides both how `target` is cast and how `output` is
 * read, so a mismatched pair throws ClassCastException. `onPurchasesUpdated` ignores `kind` and
 * always casts `target` to BillingClientManagerImpl.
 */
package app.callbacks

import android.Manifest
import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.common.weather.forecast.moon.MoonForecastViewModel
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import com.zalrotra.weatherinterface.managelocations.LocationsFragment
import com.zalrotra.weatherinterface.managelocations.ManageLocationsActivity
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import timber.log.Timber

// Shared callback implementation; `kind` selects which target and action a callback dispatches to.
class CallbackAdapter<O>(
    val target: Any,
    val kind: Int
) : ActivityResultCallback<O>,
        PurchasesUpdatedListener {

    /**
     * The type of `output` depends on `kind`: an ActivityResult for 5 and a permission map for 9.
     * Kinds 7 and 8 never read it.
     */
    override fun onActivityResult(output: O) {
        when (kind) {
            5 -> {
                (target as FragmentMoonForecast).apply {
                    val result = output as ActivityResult
                    // The forecast is extended only for a RESULT_OK result whose "user_action"
                    // extra equals "watch_ad". A cancel or a missing extra leaves the screen
                    // unchanged.
                    if (result.resultCode == Activity.RESULT_OK && result.data?.hasExtra("user_action") == true && result.data?.getStringExtra("user_action") == "watch_ad") {
                        (viewModelLazy.value as MoonForecastViewModel?)?.forecastDays = 30
                        (viewModelLazy.value as MoonForecastViewModel?)?.loadData()
                        // `forecastDays` is set before `loadData` so the reload uses 30 days. If
                        // the view model is null, the safe calls skip both steps but the redraw
                        // still runs.
                        drawMoonForecast()
                    }
                }
            }

            9 -> {
                (target as MyLocationActivity).apply {
                    val permissions = output as Map<*, *>
                    var permissionLocationGranted = false
                    // Each location entry overwrites the flag, so the last one in iteration order
                    // wins. For example, fine=false then coarse=true gives true, while the reverse
                    // order gives false.
                    for ((key, value) in permissions) {
                        val permission = key as String
                        val granted = value as Boolean
                        if (permission == Manifest.permission.ACCESS_FINE_LOCATION ||
                            permission == Manifest.permission.ACCESS_COARSE_LOCATION
                        ) {
                            permissionLocationGranted = granted
                        }
                    }

                    // Only a grant calls `onLocationPermissionGranted`; a denial is just logged.
                    if (permissionLocationGranted) {
                        gaHelper.logEvent("permissions", "action", "permission_location_yes")
                        onLocationPermissionGranted()
                    } else {
                        gaHelper.logEvent("permissions", "action", "permission_location_no")
                    }
                }
            }

            7 -> {
                (target as LauncherActivity).apply {
                    // Runs whatever the result was; `output` is not inspected.
                    continueLaunch(false)
                }
            }

            8 -> {
                (target as ManageLocationsActivity).apply {
                    // Whatever the result, this swaps a new LocationsFragment into the content
                    // container and drops the previous fragment there.
                    this.supportFragmentManager.beginTransaction()
                        .replace(R.id.content, LocationsFragment())
                        .commit()
                }
            }

            // Kinds 6, 11 and the widgets trial (any other) stay cut (README: files not in the build).
            else -> {}
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // This cast holds for any `kind`, so only a BillingClientManagerImpl target can receive
        // purchase updates.
        with(target as BillingClientManagerImpl) {
            billingResult.responseCode.let { responseCode ->
                billingResult.debugMessage.let { debugMessage ->
                    Timber.tag("BILLING")
                    // Timber's tag applies only to the next log call, which is why each branch
                    // below sets it again.
                    Timber.d("[bcm] [iab] onPurchasesUpdated: $responseCode $debugMessage")
                    // Codes not listed here, such as ERROR or SERVICE_UNAVAILABLE, produce only
                    // the debug line above.
                    when (responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            // The `purchases` argument is never read. On OK, `refreshPurchases` is
                            // called with the manager's `purchaseUpdateListener` instead.
                            refreshPurchases(purchaseUpdateListener)
                        }

                        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                            Timber.tag("BILLING")
                            Timber.e("[iab] onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.")
                        }

                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            Timber.tag("BILLING")
                            Timber.d("[bcm] [iab] onPurchasesUpdated: User canceled the purchase")
                        }

                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            Timber.tag("BILLING")
                            Timber.d("[iab] onPurchasesUpdated: The user already owns this item")
                        }
                    }
                }
            }
        }
    }
}
