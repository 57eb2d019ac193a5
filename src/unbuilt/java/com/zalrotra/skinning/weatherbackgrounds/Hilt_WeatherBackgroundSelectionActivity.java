/*
 * Base for the background-selection activity that runs member injection once a context becomes
 * available. The constructor registers the listener, and its callback calls inject(). The injected
 * flag ensures the injector, taken by casting generatedComponent(), runs at most once per
 * instance, even if inject() is called again.
 */
package com.zalrotra.skinning.weatherbackgrounds;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zalrotra.ActivityBase;

public abstract class Hilt_WeatherBackgroundSelectionActivity extends ActivityBase {
    /**
     * Set before injecting, so any later call to inject() returns without doing anything.
     */
    public boolean injected = false;

    public Hilt_WeatherBackgroundSelectionActivity() {
        _initHiIt();
    }

    // Registra su listener para inyectar la Activity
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
        // The instance is cast to the concrete activity type, which the generated injector
        // expects.
        if (!injected) {
            injected = true;
            WeatherBackgroundSelectionActivity_GeneratedInjector injector =
                    (WeatherBackgroundSelectionActivity_GeneratedInjector) generatedComponent();
            injector.inject((WeatherBackgroundSelectionActivity) this);
        }
    }
}
