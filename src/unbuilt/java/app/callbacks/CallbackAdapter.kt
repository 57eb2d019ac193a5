package app.callbacks

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.arch.core.util.Function
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.Fragment

import com.amazon.aps.ads.ApsAdView
import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.amazon.aps.shared.APSAnalytics
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import com.amazon.device.ads.DTBAdMRAIDController
import com.amazon.device.ads.DTBAdView
import com.amazon.device.ads.DTBMRAIDCloseButtonListener
import com.amazon.device.ads.DtbOmSdkSessionManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.appnext.R
import com.zalrotra.billing.BillingClientManagerImpl
import com.zalrotra.billing.OfferPurchase
import com.zalrotra.common.weather.forecast.moon.FragmentMoonForecast
import com.zalrotra.common.weather.forecast.moon.MoonForecastViewModel
import com.zalrotra.indices.details.IndicesDetailsActivity
import com.zalrotra.indices.details.IndicesDetailsFragment
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import com.zalrotra.weatherinterface.managelocations.LocationsFragment
import com.zalrotra.weatherinterface.managelocations.ManageLocationsActivity
import com.zalrotra.weatherinterface.mylocation.MyLocationActivity
import com.zalrotra.weatherinterface.purchases.ui.PremiumActivity
import com.zalrotra.weatherinterface.purchases.ui.buttons.PremiumButtonsAdapter
import com.zalrotra.weatherinterface.radar.ui.AnimatedRadarActivity
import com.zalrotra.weatherinterface.trypremiumdialog.domain.PremiumPreviewAlarmClockManager
import com.zalrotra.widgets.WidgetSkinPreview
import com.zalrotra.widgets.WidgetsPreviewActivity
import com.zalrotra.widgets.WidgetsPreviewFragment
import com.zalrotra.widgets.WidgetsPreviewPagerAdapter
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.CrashlyticsWorker
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.iab.omid.library.amazon.adsession.FriendlyObstructionPurpose

import java.lang.ref.Reference
import java.util.Calendar
import java.util.concurrent.CountDownLatch

import timber.log.Timber

// Shared callback implementation; `kind` selects which target and action a callback dispatches to.
class CallbackAdapter(
    val target: Any,
    val kind: Int
) : Interpolator,
        InputConnectionCompat.OnCommitContentListener,
        DTBMRAIDCloseButtonListener,
        Function<Any?, Any?>,
        PurchasesUpdatedListener,
        ActivityResultCallback<Any?>,
        PremiumButtonsAdapter.OnItemClickListener,
        TabLayoutMediator.TabConfigurationStrategy,
        SynchronizationGuard.CriticalSection<Any?>,
        BinarySearchSeeker.SeekTimestampConverter,
        TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        VideoFrameReleaseHelper.DisplayHelper.Listener,
        AccessibilityViewCommand,
        CanvasCompat.CanvasOperation,
        Deferred.DeferredHandler<Any?>,
        Continuation<Any?, Any?> {

    /**
     * Multiplies before dividing so sub-second precision is kept. For example, timeUs 2,000,000
     * with e 44,100 gives 88,200. The bounds passed are 0 and j - 1.
     */
    override fun a(timeUs: Long): Long {
        return Util.l(timeUs * (target as FlacStreamMetadata).e / 1000000L, 0L, (target as FlacStreamMetadata).j - 1L)
    }

    override fun apply(input: Any?): Any? {
        return com.applovin.impl.sdk.ad.b.z(target as Function<*, *>, input as com.applovin.impl.tl)
    }

    override fun onItemClick(purchase: OfferPurchase?) {
        (target as PremiumActivity).apply {
            // A null purchase is ignored without feedback.
            if (purchase != null) {
                viewModel.launchPurchase(this@apply, purchase.productId, purchase.offerToken)
            }
        }
    }

    override fun execute(): Any? {
        // The meaning of `kind` depends on which interface method is called. A target of the wrong
        // type for the given kind throws ClassCastException at the cast.
        return when (kind) {
            14 -> {
                (target as Uploader).i.a()
                null
            }

            15 -> {
                (target as ClientHealthMetricsStore).c()
            }

            16 -> {
                (target as EventStore).q()
            }

            else -> {
                // Any kind other than 14, 15 or 16 is treated as a WorkInitializer. Each
                // TransportContext returned is passed on with the argument 1.
                val initializer = target as WorkInitializer
                for (context in initializer.b.s() as Iterable<TransportContext>) {
                    initializer.c.a(context, 1)
                }
                null
            }
        }
    }

    override fun getInterpolation(n: Float): Float {
        return Transition.f(n, target as String)
    }

    override fun handle(provider: Provider<Any?>?) {
        // Kind 24 uses the native component proxy. Every other kind is treated as the remote
        // config listener.
        when (kind) {
            24 -> {
                CrashlyticsNativeComponentDeferredProxy.a(
                    target as CrashlyticsNativeComponentDeferredProxy, provider)
            }

            else -> {
                RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
            }
        }
    }

    override fun onActivityResult(output: Any?) {
        when (kind) {
            5 -> {
                (target as FragmentMoonForecast).apply {
                    val result = output as ActivityResult
                    // The trial starts only for RESULT_OK with a "user_action" extra equal to
                    // "watch_ad". A null intent or any other action leaves the screen unchanged.
                    if (result.resultCode == Activity.RESULT_OK && result.data?.hasExtra("user_action") == true && result.data?.getStringExtra("user_action") == "watch_ad") {
                        (viewModelLazy.value as MoonForecastViewModel?)?.forecastDays = 30
                        (viewModelLazy.value as MoonForecastViewModel?)?.loadData()
                        // Redraws only after the view model has been set to 30 days and reloaded.
                        // A null view model skips both calls, but the draw still runs.
                        drawMoonForecast()
                    }
                }
            }

            6 -> {
                (target as IndicesDetailsFragment).apply {
                    val result = output as ActivityResult
                    if (result.resultCode == Activity.RESULT_OK && result.data?.hasExtra("user_action") == true && result.data?.getStringExtra("user_action") == "watch_ad") {
                        Timber.m("[pit]")
                        Timber.a("Enable premium background trial period")

                        val calendar = Calendar.getInstance()
                        val previewDurationHours =
                            (rcHelper.configProvider.getLong("activities_trial_period_hours") ?: 48L).toInt()
                        calendar.add(Calendar.HOUR, previewDurationHours)

                        val previewPremiumPreviewAlarmClockManager =
                            PremiumPreviewAlarmClockManager(
                                requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager,
                                requireContext(),
                                appConfig
                            )
                        previewPremiumPreviewAlarmClockManager.scheduleAlarm(
                            calendar.timeInMillis,
                            "ACTIVITIES"
                        )
                        // Stores the same end-of-trial instant that was passed to the alarm, not
                        // the current time.
                        prefManager.setLong(calendar.timeInMillis, "preview_premium_activities_start_millis")
                        prefManager.setBoolean("preview_premium_activities", true)
                        // The counter starts from 0 when unset, so the first trial stores 1.
                        val curPreviewTrials = prefManager.getInt(0, "preview_premium_activities_trials")
                        prefManager.setInt(curPreviewTrials + 1, "preview_premium_activities_trials")

                        // Update all fragments
                        val fragments: List<Fragment> =
                            (requireActivity() as IndicesDetailsActivity).supportFragmentManager.fragments
                        // Every IndicesDetailsFragment attached to the activity is unlocked, not
                        // only this one, so sibling pages agree with the stored trial state. This
                        // assumes the host activity is IndicesDetailsActivity; any other host
                        // throws at the cast.
                        for (fragment in fragments) {
                            if (fragment is IndicesDetailsFragment) {
                                fragment.apply {
                                    // The config is re-read after the trial flags are written, so
                                    // the layout sees the unlocked state.
                                    binding.includedLayout.config = rcHelper.currentConfig()
                                    viewModel.setUnlocked(true)

                                    binding.btnWatchVideo.visibility = View.GONE
                                    binding.unlockView.visibility = View.GONE

                                    binding.recycler.visibility = View.VISIBLE
                                    binding.txtDetailLabel.visibility = View.VISIBLE
                                    binding.overviewLabel.visibility = View.VISIBLE
                                    binding.overviewLayout.visibility = View.VISIBLE
                                    binding.unlockView.visibility = View.GONE
                                    binding.txtActivityName.visibility = View.VISIBLE
                                    binding.image.visibility = View.VISIBLE

                                    binding.goPremiumLayout.visibility = View.GONE
                                    binding.premiumLayout.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }

            7 -> {
                (target as LauncherActivity).apply {
                    // The result value is ignored, and launch always continues with false.
                    continueLaunch(false)
                }
            }

            8 -> {
                (target as ManageLocationsActivity).apply {
                    // Replaces whatever fragment occupies the content container with a new
                    // LocationsFragment. The output value is not read.
                    this.supportFragmentManager.beginTransaction()
                        .replace(R.id.content, LocationsFragment())
                        .commit()
                }
            }

            9 -> {
                (target as MyLocationActivity).apply {
                    val permissions = output as Map<*, *>
                    var permissionLocationGranted = false
                    // Fine and coarse entries both write the same flag, so the result is whichever
                    // location entry the map yields last. A granted coarse entry followed by a
                    // denied fine entry ends as false. A map with no location entries leaves it
                    // false.
                    for ((key, value) in permissions) {
                        val permission = key as String
                        val granted = value as Boolean
                        if (permission == Manifest.permission.ACCESS_FINE_LOCATION ||
                            permission == Manifest.permission.ACCESS_COARSE_LOCATION
                        ) {
                            permissionLocationGranted = granted
                        }
                    }

                    // Logs a yes or no event. Only a grant continues into the location flow.
                    if (permissionLocationGranted) {
                        gaHelper.logEvent("permissions", "action", "permission_location_yes")
                        onLocationPermissionGranted()
                    } else {
                        gaHelper.logEvent("permissions", "action", "permission_location_no")
                    }
                }
            }

            11 -> {
                AnimatedRadarActivity.handleSettingsResult(
                    (target as AnimatedRadarActivity),
                    output as ActivityResult)
            }

            else -> {
                (target as WidgetsPreviewFragment).apply {
                    val result = output as ActivityResult
                    if (result.resultCode == Activity.RESULT_OK && result.data?.hasExtra("user_action") == true && result.data?.getStringExtra("user_action") == "watch_ad") {
                        Timber.m("[pit]")
                        Timber.a("Enable premium widgets trial period")

                        val calendar = Calendar.getInstance()
                        // The widgets trial length comes from widgetsTrialHours() rather than a
                        // local default, unlike the activities trial.
                        calendar.add(Calendar.HOUR, rcHelper.widgetsTrialHours())

                        val previewPremiumPreviewAlarmClockManager =
                            PremiumPreviewAlarmClockManager(
                                requireActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager,
                                requireContext(),
                                appConfig
                            )
                        previewPremiumPreviewAlarmClockManager.scheduleAlarm(
                            calendar.timeInMillis,
                            "WIDGETS"
                        )
                        // The end-of-trial instant is stored under the widgets keys, and the alarm
                        // is tagged "WIDGETS", keeping it apart from the activities trial.
                        prefManager.setLong(calendar.timeInMillis, "preview_premium_widgets_start_millis")
                        prefManager.setBoolean("preview_premium_widgets", true)
                        val curPreviewTrials = prefManager.getInt(0, "preview_premium_widgets_trials")
                        prefManager.setInt(curPreviewTrials + 1, "preview_premium_widgets_trials")

                        // Trial flags and the counter are written before the intent is inspected,
                        // so the trial stays active even when no dialog follows.
                        result.data?.let { intent ->
                            var themeId = 0
                            // A missing extra and an explicit 0 are treated alike. Only a nonzero
                            // theme id triggers the skin prompt.
                            if (intent.hasExtra("themeId")) {
                                themeId = intent.getIntExtra(
                                    "themeId",
                                    0
                                )
                            }

                            if (themeId != 0) {
                                // Only the first skin whose theme id matches gets a dialog.
                                for (skin in adapter.currentList) {
                                    if ((skin as WidgetSkinPreview).getThemeId()
                                            .toInt() == themeId
                                    ) {
                                        // ask to use this skin
                                        val builder = AlertDialog.Builder(requireContext())
                                        builder.setTitle(2131953143)
                                            .setMessage(
                                                ("\n            " + getString(2131952393) +
                                                    "\n            \n            " + getString(2131952392) +
                                                    "\n            ").trimIndent()
                                            )
                                            .setPositiveButton(
                                                2131951978,
                                                PreviewDialogClickListener(
                                                    this,
                                                    skin,
                                                    1
                                                )
                                            )
                                            .setNegativeButton(
                                                2131951977,
                                                NegativeClickListener(3)
                                            )
                                        builder.create().show()
                                        // Returning here stops the search, so at most one dialog
                                        // is shown per result.
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCommitContent(
        inputContentInfoCompat: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        return InputConnectionCompat.a(target as View, inputContentInfoCompat, flags, opts)
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // `position` indexes TAB_TITLES directly. A tab position beyond its size throws, and each
        // entry must be a Number holding a string resource id.
        tab.setText(with(target as WidgetsPreviewActivity) {
            getString((with(
                WidgetsPreviewPagerAdapter.TAB_TITLES) {
                get(position)
            } as Number).toInt())
        })
    }

    /**
     * Only OK triggers a purchase refresh. The other listed codes only log, and any unlisted code
     * produces just the first log line. A null purchases list is never read here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        with(target as BillingClientManagerImpl) {
            billingResult.a.let { responseCode ->
                billingResult.b.let { debugMessage ->
                    Timber.m("BILLING")
                    Timber.a("[bcm] [iab] onPurchasesUpdated: $responseCode $debugMessage")
                    when (responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            refreshPurchases(purchaseUpdateListener)
                        }

                        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                            Timber.m("BILLING")
                            Timber.c("[iab] onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.")
                        }

                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            Timber.m("BILLING")
                            Timber.a("[bcm] [iab] onPurchasesUpdated: User canceled the purchase")
                        }

                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            Timber.m("BILLING")
                            Timber.a("[iab] onPurchasesUpdated: The user already owns this item")
                        }
                    }
                }
            }
        }
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        return BottomSheetDragHandleView.m(target as BottomSheetDragHandleView, view, arguments)
    }

    override fun run(canvas: Canvas) {
        // Kind 22 draws through MaskableFrameLayout. Any other kind expects a NavigationView
        // target.
        when (kind) {
            22 -> {
                MaskableFrameLayout.a((target as MaskableFrameLayout),
                    canvas)
            }

            else -> {
                NavigationView.a((target as NavigationView),
                    canvas)
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // Kinds 25, 27 and 28 each expect a specific target type. Every other kind expects the
        // target to be a Task.
        return when (kind) {
            25 -> {
                CrashlyticsWorker.a(target as Runnable, task)
            }

            27 -> {
                SessionReportingCoordinator.a(target as SessionReportingCoordinator, task)
            }

            28 -> {
                Utils.c(target as CountDownLatch, task)
            }

            else -> {
                FirebaseRemoteConfig.h(target as Task<*>, task)
            }
        }
    }

    override fun useCustomButtonUpdated() {
        (target as ApsInterstitialActivity).apply {
            // The posted runnable runs on a later main-loop pass, after the rest of this method
            // finishes, even when called on the main thread.
            Handler(Looper.getMainLooper()).post(DispatchRunnable(this, 5))
            // A RuntimeException from registering the obstruction is reported to analytics as
            // FATAL instead of propagating out of the listener.
            try {
                if (!c()) {
                    // Every link from the reference to the session manager is null-checked. A
                    // cleared reference or a missing controller or session just skips the
                    // registration.
                    val reference: Reference<*>? = c
                    if (reference != null) {
                        val view: DTBAdView? = reference.get() as ApsAdView?
                        if (view != null) {
                            val controller: DTBAdMRAIDController? = view.controller
                            if (controller != null) {
                                val sessionManager: DtbOmSdkSessionManager? = controller.dtbOmSdkSessionManager
                                sessionManager?.addFriendlyObstruction(
                                    findViewById(2131363202),
                                    FriendlyObstructionPurpose.CLOSE_AD
                                )
                            }
                        }
                    }
                }
            } catch (e: RuntimeException) {
                APSAnalytics.b(
                    APSEventSeverity.FATAL,
                    APSEventType.EXCEPTION,
                    " OMSDK : Unable to add close icon as friendly obstruction on geometry change",
                    e
                )
            }
        }
    }
}
