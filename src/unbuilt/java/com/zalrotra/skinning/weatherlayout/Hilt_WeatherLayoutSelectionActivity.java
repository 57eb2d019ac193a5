/*
 * Base activity that runs Dagger Hilt member injection once, when its context first becomes
 * available; the cast in inject requires the instance to be a WeatherLayoutSelectionActivity.
 */
package com.zalrotra.skinning.weatherlayout;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zalrotra.ActivityBase;

public abstract class Hilt_WeatherLayoutSelectionActivity extends ActivityBase {
    public boolean injected = false;

    public Hilt_WeatherLayoutSelectionActivity() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final void inject() {
        // The injected flag makes repeat calls do nothing, so a second context callback does not
        // inject twice.
        if (!injected) {
            injected = true;
            ((WeatherLayoutSelectionActivity_GeneratedInjector) generatedComponent()).injectWeatherLayoutSelectionActivity((WeatherLayoutSelectionActivity) this);
        }
    }
}
