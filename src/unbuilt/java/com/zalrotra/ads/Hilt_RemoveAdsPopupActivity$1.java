/*
 * Injects a RemoveAdsPopupActivity when its context becomes available, using the activity's
 * injected flag so that later callbacks return early.
 */
package com.zalrotra.ads;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

class Hilt_RemoveAdsPopupActivity$1 implements OnContextAvailableListener {
    public final Hilt_RemoveAdsPopupActivity activity;

    public Hilt_RemoveAdsPopupActivity$1(RemoveAdsPopupActivity removeAdsPopupActivity) {
        this.activity = removeAdsPopupActivity;
    }

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        Hilt_RemoveAdsPopupActivity activity = this.activity;
        if (activity.injected) {
            return;
        }
        // The flag is set before injecting, so a callback that arrives during injection returns
        // early.
        activity.injected = true;
        ((RemoveAdsPopupActivity_GeneratedInjector) activity.generatedComponent()).injectActivity();
    }
}
