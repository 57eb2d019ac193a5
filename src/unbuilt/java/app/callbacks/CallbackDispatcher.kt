package app.callbacks

import android.content.Context
import android.view.View
import com.google.android.datatransport.Transformer
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.vungle.ads.BannerView
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleBannerView
import com.vungle.ads.internal.ImpressionTracker
import com.yandex.div.core.view2.divs.widgets.DivPagerView
import com.yandex.div.internal.widget.indicator.PagerIndicatorView
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.impl.qj
import com.yandex.mobile.ads.impl.xg1
import net.elrilin.ads.AbstractBaseAdHelper
import net.elrilin.ads.admob.AdMobRewardedAdManager
import net.elrilin.ads.admob.AdMobRewardedInterstitialAdManager
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util
import timber.log.Timber

/**
 * This class wraps third-party callbacks.
 */

class CallbackDispatcher(private val target: Any, private val type: Int) :
        SuccessContinuation<Any?, Any?>,
        Transformer<Any?, Any?>,
        xg1.b,
        qj.a,
        ImpressionTracker.ImpressionListener,
        DivPagerView.OnItemsUpdatedCallback,
InitializationListener,
    OnUserEarnedRewardListener,
EventListener.Factory,
    com.yandex.mobile.ads.mediation.google.g0 {

    /**
     * Serves as a Transformer by casting target to EventGDTLogger and p0 to SessionEvent, then
     * returning what EventGDTLogger.a gives back.
     */
    override fun apply(p0: Any?): Any? =
        EventGDTLogger.a(target as EventGDTLogger, p0 as SessionEvent)

    /**
     * Reads b from the indicator view and passes it to a only when it is non-null.
     */
    override fun a() {
        val indicatorView = target as PagerIndicatorView
        val stripDrawer = indicatorView.b
        if (stripDrawer != null) {
            indicatorView.a(stripDrawer)
        }
    }

    /**
     * Passes all three long arguments through unchanged to the static helper, with target as the
     * receiver.
     */
    override fun a(p0: Long, p1: Long, p2: Long) {
        com.monetization.ads.exo.offline.e.a(target as com.monetization.ads.exo.offline.e, p0, p1, p2)
    }

    /**
     * Forwards both arguments to c.b with target cast to c; p0 may be null.
     */
    override fun a(p0: xg1?, p1: Int) {
        com.monetization.ads.exo.offline.c.b(target as com.monetization.ads.exo.offline.c, p0, p1)
    }

    /**
     * Type 8 builds the view through d.c with target cast to p1; any other type uses d.b with
     * target cast to o1, so target must match the chosen branch.
     */
    override fun a(context: Context): View = when(type) {
        8 -> com.yandex.mobile.ads.mediation.google.d.c(
            target as com.yandex.mobile.ads.mediation.google.p1,
            context
        )

        else -> com.yandex.mobile.ads.mediation.google.d.b(
            target as com.yandex.mobile.ads.mediation.google.o1,
            context
        )
    }

    /**
     * The continuation casts p0 to a nullable ConfigContainer and the helper's result to Task
     * without checking, so a wrong target type fails only when then runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(p0: Any?): Task<Any?> {
        return ConfigFetchHandler.b(
            target as ConfigFetchHandler.FetchResponse,
            p0 as ConfigContainer?
        ) as Task<Any?>
    }

    /**
     * Marks the ad helper as initialized once the SDK reports that initialization has completed.
     */
    override fun onInitializationCompleted() {
        with(target as AbstractBaseAdHelper) {
            initialized.value = true
        }
    }

    /**
     * Type 4 forwards to BannerView, type 5 to NativeAd and every other type to VungleBannerView;
     * a null view is passed on unchanged.
     */
    override fun onImpression(view: View?) {
        when (type) {
            4 -> BannerView.a(target as BannerView, view)

            5 -> NativeAd.c(target as NativeAd, view)

            else -> VungleBannerView.a(target as VungleBannerView, view)
        }
    }

    /**
     * Type 11 logs and notifies the rewarded ad manager's listener; any other type notifies the
     * rewarded interstitial manager's listener. The reward item is ignored, and a null listener
     * means nothing is notified.
     */
    override fun onUserEarnedReward(p0: RewardItem) {
        when (type) {
            11 -> {
                with(target as AdMobRewardedAdManager) {
                    Timber.a.a("The user earned the reward.")
                    rewardedAdListener?.onRewardedVideoCompleted()
                }
            }

            else -> with(target as AdMobRewardedInterstitialAdManager) {
                rewardedAdListener?.onRewardedVideoCompleted()
            }
        }
    }

    /**
     * Builds a listener for each call through Util.b, using target as the base listener.
     */
    override fun create(call: Call): EventListener
        = Util.b(target as EventListener, call)

}
