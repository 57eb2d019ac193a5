/*
 * Native ad loader that fetches MoPub native ads into the base class's store and renders them as
 * views for list positions. initialize creates the MoPubNative object and registers three
 * renderers, for the static MoPub, Google Play Services and Facebook formats, each bound to the
 * layout from NativeViewIds and mostly shared view ids. requestAds asks for title, text, call to
 * action, main image, icon and star rating. Each loaded ad reaches addAd through onNativeLoad, and
 * getView renders the ad stored for a position. The constructor registers a runnable with the
 * LifecycleRegistryHelper that reruns requestAds, and destroyAds unregisters it.
 */
package net.elrilin.ads.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

import net.elrilin.ads.share.BaseNativeAdLoader;

import o.AdConfig;
import o.AdContext;
import o.AdLog;
import o.AdResources;
import o.LifecycleRegistryHelper;
import o.NativeViewIds;
import o.NativeViewListener;

public class MoPubNativeAdLoader extends BaseNativeAdLoader<NativeAd>
        implements MoPubNative.MoPubNativeNetworkListener {

    private MoPubNative nativeLoader;
    private NativeViewListener viewCallback;
    private LifecycleRegistryHelper lifecycleRegistry;
    /**
     * Kept as a field so destroyAds can unregister the same instance that was registered.
     */
    private Runnable loadRunnable = () -> MoPubNativeAdLoader.this.reloadAds();
    private AdapterHelper adapterHelper;

    /**
     * Registration happens before initialize. If the runnable fires earlier, it reaches
     * requestAds, which does nothing while nativeLoader is null.
     */
    public MoPubNativeAdLoader(AdContext adsContext, AdConfig adUnitId, LifecycleRegistryHelper lifecycleRegistry) {
        super(adsContext, adUnitId);
        this.lifecycleRegistry = lifecycleRegistry;
        lifecycleRegistry.addListener(loadRunnable);
    }

    @Override
    public final void initialize(Context context, String moPubNativeUnitId, boolean testMode,
                                 NativeViewListener viewCallback, String layout) {
        this.viewCallback = viewCallback;

        String testUnit = "11a17b188668469fb0412708c3d16813";
        // In test mode the fixed test unit replaces the given id.
        String adUnitId = testMode ? testUnit : moPubNativeUnitId;

        nativeLoader = new MoPubNative(context, adUnitId, this);

        // The renderers map assets onto view ids inside the layout from
        // NativeViewIds.forLayout(layout); title, text and call-to-action ids are the same in all
        // three.
        MoPubStaticNativeAdRenderer nativeNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(NativeViewIds.forLayout(layout))
                        .mainImageId(AdResources.id.mopub_native_media_layout)
                        .iconImageId(AdResources.id.mopub_native_icon_image)
                        .titleId(AdResources.id.native_title)
                        .textId(AdResources.id.native_text)
                        .callToActionId(AdResources.id.native_cta)
                        .privacyInformationIconImageId(AdResources.id.mopub_native_privacy_information_icon)
                        .build());
        nativeLoader.registerAdRenderer(nativeNativeAdRenderer);

        GooglePlayServicesAdRenderer admobNativeAdRenderer = new GooglePlayServicesAdRenderer(
                new MediaViewBinder.Builder(NativeViewIds.forLayout(layout))
                        .mediaLayoutId(AdResources.id.admob_native_media_layout)
                        .iconImageId(AdResources.id.mopub_native_icon_image)
                        .titleId(AdResources.id.native_title)
                        .textId(AdResources.id.native_text)
                        .callToActionId(AdResources.id.native_cta)
                        .privacyInformationIconImageId(AdResources.id.mopub_native_privacy_information_icon)
                        .build());
        nativeLoader.registerAdRenderer(admobNativeAdRenderer);

        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
                new FacebookAdRenderer.FacebookViewBinder.Builder(NativeViewIds.forLayout(layout))
                        .titleId(AdResources.id.native_title)
                        .textId(AdResources.id.native_text)
                        .mediaViewId(AdResources.id.facebook_native_media_layout)
                        .adIconViewId(AdResources.id.facebook_native_icon_image)
                        .adChoicesRelativeLayoutId(AdResources.id.facebook_native_privacy_information_icon)
                        .advertiserNameId(AdResources.id.native_title)
                        .callToActionId(AdResources.id.native_cta)
                        .build());
        nativeLoader.registerAdRenderer(facebookAdRenderer);

        // Created last; getView uses it, so getView must not run before initialize.
        adapterHelper = new AdapterHelper(context, 0, 3);
    }

    /**
     * Target of loadRunnable; it only forwards to requestAds.
     */
    private void reloadAds() {
        requestAds();
    }

    @Override
    public final void requestAds() {
        // Before initialize, or after destroyAds, the request is skipped.
        if (nativeLoader != null) {
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(EnumSet.of(
                            RequestParameters.NativeAdAsset.TITLE,
                            RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                            RequestParameters.NativeAdAsset.ICON_IMAGE,
                            RequestParameters.NativeAdAsset.STAR_RATING
                    )).build();

            nativeLoader.makeRequest(requestParameters);
        }
    }

    /**
     * Nulling nativeLoader makes later requestAds calls and a second destroyAds call no-ops, so
     * the lifecycle runnable is unregistered only on the first call.
     */
    @Override
    public void destroyAds() {
        if (nativeLoader != null) {
            nativeLoader.destroy();
            nativeLoader = null;
            lifecycleRegistry.removeListener(loadRunnable);
        }
    }

    @Override
    public void onNativeLoad(NativeAd ad) {
        // Each successful load adds one ad to the base store, where getView later finds it by
        // position; a failure is only logged.
        addAd(ad);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        AdLog.error("Native ad failed to load with error: %s ", errorCode.toString());
    }

    @Override
    public final View getView(ViewGroup group, int position) {
        NativeAd nativeAd = getAd(position);
        // Null when the base store has no ad for this position.
        if (nativeAd == null) {
            return null;
        }

        // A new view is built on every call, since null is passed as the view to reuse, with a
        // ViewBinder for layout 0.
        View convertView = adapterHelper.getAdView(null, group, nativeAd, new ViewBinder.Builder(0).build());
        if (viewCallback != null) {
            // The callback sees the view before the ad's content is rendered into it.
            viewCallback.onViewCreated(convertView);
        }

        // The assets are rendered first, then prepare is called on the same view.
        nativeAd.renderAdView(convertView);
        nativeAd.prepare(convertView);
        return convertView;
    }

}
