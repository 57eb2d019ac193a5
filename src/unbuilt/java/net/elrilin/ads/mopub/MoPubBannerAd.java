/*
 * Banner ad that builds a MoPubView sized from dimension resources, attaches it through the base
 * class, and starts loading with a MoPubBannerListener that wraps this object. onDestroy, bound to
 * the lifecycle destroy event, tears the view down once.
 */
package net.elrilin.ads.mopub;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import net.elrilin.ads.share.BaseBannerAd;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import o.AdConfig;
import o.AdContext;
import o.AdEventListener;
import o.AdResources;
import o.MoPubBannerListener;

public class MoPubBannerAd extends BaseBannerAd {
    private MoPubView mopubView;

    public MoPubBannerAd(AdContext adsContext, AdConfig adUnitId, AdEventListener eventListener) {
        super(adsContext, adUnitId, eventListener);
    }

    @Override
    public final void load(Activity context) {
        mopubView = new MoPubView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(AdResources.dimen.mopub_banner_height));
        mopubView.setLayoutParams(layoutParams);
        mopubView.setMinimumWidth((int) context.getResources().getDimension(AdResources.dimen.mopub_banner_width));
        mopubView.setMinimumHeight((int) context.getResources().getDimension(AdResources.dimen.mopub_banner_height));
        String mopubBannerTestUnit = "b195f8dd8ded45fe847ad89ed1d016da";
        // testMode and adUnitId are inherited; in test mode the fixed test unit replaces the
        // configured one.
        mopubView.setAdUnitId(testMode ? mopubBannerTestUnit : adUnitId);
        mopubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        attachView(mopubView);
        // The listener is set before loadAd so the first load result reaches it.
        mopubView.setBannerAdListener(new MoPubBannerListener(this));
        mopubView.loadAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Nulling the view after destroy and release makes a repeated destroy event a no-op.
        if (mopubView != null) {
            mopubView.destroy();
            release();
            mopubView = null;
        }
    }

}
