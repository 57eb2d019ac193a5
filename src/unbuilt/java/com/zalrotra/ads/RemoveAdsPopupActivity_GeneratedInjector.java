/*
 * Entry point installed in the activity component; the listener casts the generated component to
 * it and calls injectActivity once.
 */
package com.zalrotra.ads;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = RemoveAdsPopupActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface RemoveAdsPopupActivity_GeneratedInjector {
    void injectActivity();
}
