/*
 * Loads and shows one rewarded interstitial ad for the activity in the inherited activityRef, and
 * reports outcomes to the inherited listener. loadAd requests an ad only while the activity is
 * present and not finishing and no ad is held; the load callback then stores the ad or clears it.
 * show installs a full-screen callback and then displays the ad with a reward callback. Dismissal
 * or a failure to show clears the field, so the next loadAd can fetch a fresh ad. Apart from
 * onDestroy, the lifecycle overrides only call the interface defaults.
 */
package net.elrilin.ads.admob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.lang.ref.Reference;

import net.elrilin.ads.share.AdNetwork;
import net.elrilin.ads.share.AdOptions;
import net.elrilin.ads.share.BaseRewardedAdManager;

import app.callbacks.CallbackDispatcher;

public class AdMobRewardedInterstitialAdManager extends BaseRewardedAdManager implements DefaultLifecycleObserver {

  /**
   * Holds at most one loaded ad; null means loadAd may start a new request and show does nothing.
   */
  public RewardedInterstitialAd rewardedInterstitialAd;

  public AdMobRewardedInterstitialAdManager(AdOptions adOptions, AdNetwork adNetwork, boolean isStartApp) {
    super(adOptions, adNetwork, isStartApp);
  }

  @Override
  public final void loadAd(boolean isTest) {
    Reference weakReference = this.activityRef;

    if (weakReference != null && weakReference.get() != null && !((Activity) weakReference.get()).isFinishing()) {
      if (isTest) {
        // This writes the shared field, so every later load from this instance uses it too.
        adUnitId = "0";
      }

      // The activity is checked again because the weak reference can be cleared between reads;
      // while an ad is already held, the call does nothing.
      if (this.rewardedInterstitialAd == null && weakReference.get() != null && !((Activity) weakReference.get()).isFinishing()) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedInterstitialAd.load((Context) weakReference.get(), adUnitId, adRequest,
                new RewardedInterstitialAdLoadCallback() {
                  public final void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Clearing on failure lets the next loadAd try again; with no listener set,
                    // the failure goes unreported.
                    rewardedInterstitialAd = null;

                    if (listener == null) {
                      return;
                    }

                    listener.onRewardedAdFailedToLoad();
                  }

                  public final void onAdLoaded(@NonNull RewardedInterstitialAd loadedAd) {
                    // The field is set before the listener is told, so show works from inside
                    // onRewardedAdLoaded.
                    rewardedInterstitialAd = loadedAd;

                    if (listener == null) {
                      return;
                    }

                    listener.onRewardedAdLoaded();
                  }
                });
      }
    }
  }

  @Override
  public final void onCreate(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onCreate(lifecycleOwner);
  }

  @Override
  public final void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onDestroy(lifecycleOwner);

    // The held ad is dropped only while the activity is still present and not finishing.
    if (this.rewardedInterstitialAd != null) {
      Reference weakReference = this.activityRef;

      if (weakReference != null && weakReference.get() != null && !((Activity) weakReference.get()).isFinishing()) {
        this.rewardedInterstitialAd = null;
      }
    }
  }

  @Override
  public final void onPause(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onPause(lifecycleOwner);
  }

  @Override
  public final void onResume(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onResume(lifecycleOwner);
  }

  @Override
  public final void onStart(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onStart(lifecycleOwner);
  }

  @Override
  public final void onStop(@NonNull LifecycleOwner lifecycleOwner) {
    DefaultLifecycleObserver.super.onStop(lifecycleOwner);
  }

  @Override
  public final void show() {
    RewardedInterstitialAd interstitialAd = this.rewardedInterstitialAd;

    if (interstitialAd == null) {
      return;
    }

    // The callback is set before show so that dismissal and show failures reach it. Both cases
    // clear the ad and report onAdClosed, so listeners see the same event either way.
    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
      public final void onAdDismissedFullScreenContent() {
        rewardedInterstitialAd = null;

        if (listener == null) {
          return;
        }

        listener.onAdClosed();
      }

      public final void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        rewardedInterstitialAd = null;

        if (listener == null) {
          return;
        }

        listener.onAdClosed();
      }

      // Nothing happens when the ad appears; the ad stays held until it is dismissed or fails.
      public final void onAdShowedFullScreenContent() {
      }
    });

    Reference weakReference = this.activityRef;

    if (weakReference != null && weakReference.get() != null && !((Activity) weakReference.get()).isFinishing()) {
      // If the activity is gone or finishing, the ad stays held with its callback set and can be
      // shown later. The CallbackDispatcher built with this manager and 12 receives the reward
      // event.
      this.rewardedInterstitialAd.show((Activity) weakReference.get(), new CallbackDispatcher(this, 12));
    }
  }
}
