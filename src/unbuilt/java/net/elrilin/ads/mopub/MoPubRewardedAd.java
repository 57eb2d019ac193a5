/*
 * Rewarded video ad that initializes the MoPub SDK with its ad unit and loads a rewarded video
 * once initialization completes. MoPub callbacks are relayed to the inherited listener when one is
 * set: load success, load failure, playback error, close and completion. A closed video triggers
 * the next load. The lifecycle-bound methods forward each activity event to MoPub, and on destroy
 * the static rewarded listener is cleared.
 */
package net.elrilin.ads.mopub;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

import net.elrilin.ads.share.BaseRewardedAd;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import o.AdConfig;
import o.AdContext;
import o.AdLog;

public class MoPubRewardedAd extends BaseRewardedAd implements MoPubRewardedVideoListener {

    public MoPubRewardedAd(AdContext adsContext, AdConfig adUnitId) {
        super(adsContext, adUnitId);
    }

    @Override
    public final void init(boolean testMode) {
        if (testMode) {
            // Overwrites the inherited adUnitId, so the SDK configuration, loads and show all use
            // the test unit from then on.
            adUnitId = "15173ac6d3e54c9389b9a5ddca69b34b";
        }
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adUnitId).withLegitimateInterestAllowed(false);
        SdkConfiguration sdkConfiguration = configBuilder.build();
        // The video is loaded in the initialization callback, so no load is attempted before the
        // SDK reports it is ready.
        MoPub.initializeSdk(activity, sdkConfiguration, () -> MoPubRewardedAd.this.loadVideo());
        // The listener is registered statically on MoPubRewardedVideos after initializeSdk
        // returns, and it stays until onDestroy sets it to null.
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    private void loadVideo() {
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        if (listener != null) {
            listener.onLoaded();
        }
        AdLog.debug("on Rewarded Video Ad Loaded");
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        if (listener != null) {
            listener.onFailed();
        }
        AdLog.error("Rewarded Video Failed To Load error code: %s", errorCode);
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        AdLog.debug("on Rewarded Video Started");
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        // A playback error reports onFailed, the same as a failed load.
        if (listener != null) {
            listener.onFailed();
        }
        AdLog.error("Rewarded Video Ad Failed To Load");
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        // Reloads with the unit id given by the callback, which shadows the field, before telling
        // the listener.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        if (listener != null) {
            listener.onClosed();
        }
        AdLog.debug("Rewarded Video Ad Closed");
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        // Completion is reported to the listener without passing on the reward object.
        if (listener != null) {
            listener.onCompleted();
        }
        AdLog.debug("on Rewarded Video Completed");
    }

    @Override
    public final void show() {
        // Shows the video for the field's unit id; nothing here checks that one has loaded.
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        MoPub.onCreate(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        MoPub.onPause(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        MoPub.onResume(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        MoPub.onStart(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        MoPub.onStop(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The static listener is cleared before MoPub.onDestroy, so later callbacks no longer
        // reach this object.
        MoPubRewardedVideos.setRewardedVideoListener(null);
        MoPub.onDestroy(activity);
    }

}
