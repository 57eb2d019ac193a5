/*
 * Interstitial ad wrapper. The constructor registers a load runnable with the
 * LifecycleRegistryHelper, init creates the MoPubInterstitial with this object as its listener,
 * and show displays it only when it is ready. After each dismissal the ad loads again. The
 * lifecycle-bound methods forward resume, pause and stop to MoPub, and on destroy they unregister
 * the runnable and destroy the interstitial. init must run before the registered runnable fires,
 * because that runnable loads the interstitial field directly.
 */
package net.elrilin.ads.mopub;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import net.elrilin.ads.share.BaseInterstitialAd;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import o.AdConfig;
import o.AdContext;
import o.AdLog;
import o.LifecycleRegistryHelper;

public class MoPubInterstitialAd extends BaseInterstitialAd implements MoPubInterstitial.InterstitialAdListener {
    private MoPubInterstitial interstitial;
    private LifecycleRegistryHelper lifecycleRegistry;
    /**
     * Held in a field so the same instance can be passed to removeListener in onDestroy.
     */
    private Runnable loadRunnable;

    public MoPubInterstitialAd(AdContext adsContext, AdConfig adUnitId, LifecycleRegistryHelper lifecycleListener) {
        super(adsContext, adUnitId);
        this.loadRunnable = () -> MoPubInterstitialAd.this.loadInterstitial();
        lifecycleListener.addListener(loadRunnable);
        lifecycleRegistry = lifecycleListener;
    }

    /**
     * Called through loadRunnable; it relies on init having created the interstitial.
     */
    private void loadInterstitial() {
        interstitial.load();
    }

    @Override
    public final void init(Activity context, String adUnitId, boolean testMode) {
        String mopubInterstitialTestUnit = "24534e1901884e398f1253216226017e";
        // In test mode the fixed test unit replaces the given id.
        interstitial = new MoPubInterstitial(context, testMode ? mopubInterstitialTestUnit : adUnitId);
        interstitial.setInterstitialAdListener(this);
    }

    @Override
    public final void show() {
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
            // The base show runs only after an actual show, so an ad that is not ready leaves the
            // base state untouched.
            super.show();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        AdLog.debug("Interstitial has been loaded");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdLog.error("Interstitial Failed To Load error code: %s", errorCode);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Loading right after dismissal keeps a fresh ad ready for the next show call.
        if (this.interstitial != null) {
            this.interstitial.load();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        MoPub.onResume(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onPause() {
        MoPub.onPause(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        MoPub.onStop(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (interstitial != null) {
            // Unregistering first stops the helper from calling loadInterstitial on the field that
            // is set to null below.
            lifecycleRegistry.removeListener(loadRunnable);
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
            interstitial = null;
        }
    }

    // Unused
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }
}
