/*
 * Base for the icon-theme selection activity, using the same once-only injection as the background
 * screen. The constructor registers a context-available listener whose callback calls inject().
 * The injected flag stops a second run, and the first run casts generatedComponent() to the
 * icon-theme injector to inject this instance.
 */
package com.zalrotra.skinning.weathericons;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zalrotra.ActivityBase;

public abstract class Hilt_WeatherIconsThemeSelectionActivity extends ActivityBase {

    /**
     * Guards inject() so the injector runs once even if both the listener and another caller
     * invoke it.
     */
    public boolean injected = false;

    public Hilt_WeatherIconsThemeSelectionActivity() {
        _initHiIt();
    }

    private void _initHiIt() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final void inject() {
        // The flag is set before the injector call, so a repeated call returns early.
        if (!injected) {
            injected = true;
            WeatherIconsThemeSelectionActivity_GeneratedInjector injector =
                    (WeatherIconsThemeSelectionActivity_GeneratedInjector) generatedComponent();
            injector.inject((WeatherIconsThemeSelectionActivity) this);
        }
    }
}
