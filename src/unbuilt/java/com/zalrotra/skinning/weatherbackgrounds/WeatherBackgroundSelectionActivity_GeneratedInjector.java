/*
 * Hilt entry point installed in the activity component; the base activity casts its generated
 * component to this interface to inject the background-selection activity's members.
 */
package com.zalrotra.skinning.weatherbackgrounds;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
@OriginatingElement(
        topLevelClass = WeatherBackgroundSelectionActivity.class
)
public interface WeatherBackgroundSelectionActivity_GeneratedInjector {
    void inject(WeatherBackgroundSelectionActivity activity);
}
