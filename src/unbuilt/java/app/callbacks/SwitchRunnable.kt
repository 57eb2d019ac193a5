/*
 * Runs one of many fixed actions, chosen by kind, against a single target object given at
 * construction. Each branch first casts target to the type its kind expects, so pairing a kind
 * with the wrong target throws ClassCastException when run, not when built. Because target and
 * kind never change, running the same instance again repeats the same action. Several analytics
 * branches share one pattern: they skip the work when CrashShieldHandler.b returns true for the
 * owning class, and they hand any Throwable to CrashShieldHandler.a instead of letting it escape
 * run.
 */
package app.callbacks

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.helper.widget.Carousel
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.impl.communicator.MessagingServiceImpl
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.zalrotra.graphs.FragmentWeatherGraphsDaily
import com.zalrotra.graphs.FragmentWeatherGraphsHourly
import com.zalrotra.utilities.AudioUtilities
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.appevents.codeless.CodelessMatcher
import com.facebook.appevents.codeless.internal.SensitiveUserDataUtils
import com.facebook.appevents.internal.AppEventUtility
import com.facebook.appevents.suggestedevents.SuggestedEventViewHierarchy
import com.facebook.appevents.suggestedevents.ViewObserver
import com.facebook.appevents.suggestedevents.ViewOnClickListener
import com.facebook.internal.AttributionIdentifiers
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.FileLruCache
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.installations.FirebaseInstallations
import com.vungle.ads.AnalyticsClient
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor

import java.util.Locale

import kotlinx.coroutines.Job

import org.json.JSONArray

class SwitchRunnable(
    val target: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        // There is no branch for 25: it, negative kinds and kinds above 28 all reach else, which
        // needs a VungleThreadPoolExecutor target.
        when (kind) {
            0 -> Carousel.a(target as Carousel)
            1 -> InvalidationTracker.a(target as InvalidationTracker)
            2 -> CoroutineWorker.a(target as CoroutineWorker)
            3 -> ConstraintTrackingWorker.c(target as ConstraintTrackingWorker)
            // Unlike kind 3, the target here must be a Job, which is handed to the
            // ConstraintTrackingWorker helper.
            4 -> ConstraintTrackingWorker.a(target as Job)
            5 -> {
                val activity = target as ApsInterstitialActivity
                val root = activity.findViewById<android.view.View>(R.id.root_view)
                // INVISIBLE rather than GONE, so the root view keeps its layout space while
                // hidden; it is shown again whenever activity.c() returns false.
                root.visibility = if (activity.c()) View.INVISIBLE else View.VISIBLE
            }
            6 -> AppLovinFullscreenActivity.a(target as AppLovinFullscreenActivity)
            7 -> com.applovin.exoplayer2.ui.b.b(target as com.applovin.exoplayer2.ui.b)
            8 -> MessagingServiceImpl.b(target as AppLovinCommunicatorMessage)
            9 -> MaxNativeAdView.c(target as MaxNativeAdView)
            10 -> MaxAdPlacer.b(target as MaxAdPlacer)
            11 -> {
                val context = target as Context
                try {
                    // MediaPlayer.create can return null when the sound cannot be prepared, and
                    // that null goes straight to playSound; any exception is printed and dropped,
                    // so this branch never throws out of run.
                    AudioUtilities.playSound(context, MediaPlayer.create(context, R.raw.slide))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            12 -> FragmentWeatherGraphsDaily.bindWeatherData(target as FragmentWeatherGraphsDaily)
            13 -> FragmentWeatherGraphsHourly.bindWeatherData(target as FragmentWeatherGraphsHourly)
            14 -> {
                val reason = target as FlushReason
                // Flushing is skipped entirely when the check returns true; otherwise a Throwable
                // from AppEventQueue.d is reported for AppEventQueue and swallowed.
                if (!CrashShieldHandler.b(AppEventQueue::class.java)) {
                    try {
                        AppEventQueue.d(reason)
                    } catch (th: Throwable) {
                        CrashShieldHandler.a(AppEventQueue::class.java, th)
                    }
                }
            }
            15 -> AppEventsConversionsAPITransformerWebRequests.a(target as GraphRequest)
            16 -> {
                val eventsApplicationId = target as String
                if (!CrashShieldHandler.b(CodelessManager::class.java)) {
                    try {
                        val params = Bundle()
                        val identifiers = AttributionIdentifiers.Companion.a(FacebookSdk.a())
                        // extinfo is a five-entry JSON array in fixed order: model, identifier or
                        // empty string, a constant "0", "1" or "0" from AppEventUtility.c(), and
                        // then language_country.
                        val arr = JSONArray()
                        arr.put(Build.MODEL ?: "")
                        arr.put(identifiers?.a() ?: "")
                        arr.put("0")
                        arr.put(if (AppEventUtility.c()) "1" else "0")
                        var locale: Locale? = null
                        // Reading the locale from the SDK context's configuration may throw; any
                        // exception leaves locale null, so the default locale is used. English in
                        // the United States gives "en_US", and a locale with no country gives
                        // "en_".
                        try {
                            locale = FacebookSdk.a().resources.configuration.locale
                        } catch (e: Exception) {}
                        if (locale == null) {
                            locale = Locale.getDefault()
                        }
                        arr.put(locale.language + "_" + locale.country)
                        val systemAttributes: String = arr.toString()
                        // The device session id from CodelessManager.a() is sent with extinfo in
                        // the same POST parameters.
                        params.putString("device_session_id", CodelessManager.a())
                        params.putString("extinfo", systemAttributes)
                        // With an application id of "123", the path becomes
                        // "123/app_indexing_session"; Locale.US keeps the formatting independent
                        // of the device locale.
                        val formattedEventsIndexingRequest = String.format(
                            Locale.US, "%s/app_indexing_session", *java.util.Arrays.copyOf(arrayOf<Any?>(eventsApplicationId), 1)
                        )
                        val response = GraphRequest(null, formattedEventsIndexingRequest, params, HttpMethod.POST, null).c().b
                        val appIndexingEnabled = CodelessManager.g
                        // The flag is true only when a response came back and its
                        // is_app_indexing_enabled value is true; a null response or a missing key
                        // leaves it false.
                        appIndexingEnabled.set(response != null && response.optBoolean("is_app_indexing_enabled", false))
                        // When indexing is disabled, CodelessManager.e is cleared; when it is
                        // enabled, d.c() is called only if d is non-null.
                        if (!appIndexingEnabled.get()) {
                            CodelessManager.e = null
                        } else {
                            CodelessManager.d?.c()
                        }
                        // h is reset only after the request and the flag update finish without a
                        // Throwable.
                        CodelessManager.h = false
                    } catch (th: Throwable) {
                        CrashShieldHandler.a(CodelessManager::class.java, th)
                    }
                }
            }
            17 -> {
                val matcher = target as CodelessMatcher
                if (!CrashShieldHandler.b(CodelessMatcher::class.java)) {
                    try {
                        matcher.b()
                    } catch (th: Throwable) {
                        CrashShieldHandler.a(CodelessMatcher::class.java, th)
                    }
                }
            }
            18 -> {
                val observer = target as ViewObserver
                if (!CrashShieldHandler.b(ViewObserver::class.java)) {
                    try {
                        val ref = observer.b
                        // The inner catch silently drops any Exception thrown while walking the
                        // hierarchy, so only Errors and other non-Exception Throwables reach
                        // CrashShieldHandler.a below.
                        try {
                            // ref.get() is read twice, so both the root view and the activity are
                            // null-checked before the walk starts.
                            val rootView = AppEventUtility.b(ref.get())
                            val activity = ref.get()
                            if (rootView != null && activity != null) {
                                val paths = SuggestedEventViewHierarchy.a(rootView)
                                for (path in paths) {
                                    // Paths flagged by SensitiveUserDataUtils.a are skipped, and
                                    // only text of 1 to 300 characters is passed on: an empty
                                    // label or one of 301 characters is ignored.
                                    if (SensitiveUserDataUtils.a(path)) { continue }
                                    val textValue = SuggestedEventViewHierarchy.d(path)
                                    if (textValue.length > 0 && textValue.length <= 300) {
                                        ViewOnClickListener.Companion.b(path, rootView, activity.localClassName)
                                    }
                                }
                            }
                        } catch (ignored: Exception) {}
                    } catch (th2: Throwable) {
                        CrashShieldHandler.a(ViewObserver::class.java, th2)
                    }
                }
            }
            19 -> (target as FetchedAppGateKeepersManager.Callback).a()
            20 -> (target as FetchedAppSettingsManager.FetchedAppSettingsCallback).onError()
            21 -> FileLruCache.a(target as FileLruCache)
            22 -> {
                val initializer = target as WorkInitializer
                // The same initializer is wrapped again in a CallbackAdapter with kind 17 and
                // handed to initializer.d.b.
                initializer.d.b(CallbackAdapter(initializer, 17))
            }
            23 -> (target as SsMediaSource).G()
            24 -> CarouselLayoutManager.a(target as CarouselLayoutManager)
            26 -> (target as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            27 -> FirebaseInstallations.b(target as FirebaseInstallations)
            28 -> com.monetization.ads.mediation.banner.e.b(target as com.monetization.ads.mediation.banner.d)
            else -> AnalyticsClient.c(target as VungleThreadPoolExecutor)
        }
    }
}
