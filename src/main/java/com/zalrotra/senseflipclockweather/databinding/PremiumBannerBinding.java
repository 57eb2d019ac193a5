/*
 * Implements ViewBinding with no view fields; getRoot always returns null instead of a view.
 */
package com.zalrotra.senseflipclockweather.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class PremiumBannerBinding implements ViewBinding {
    @Override
    public final View getRoot() {
        return null;
    }
}
