/*
 * Base activity that performs Dagger Hilt member injection of ApplicationSelectionActivity once
 * its context becomes available, through a listener registered in the constructor.
 */
package com.zalrotra.utilities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.zalrotra.ActivityBase;

public abstract class Hilt_ApplicationSelectionActivity extends ActivityBase {
    public boolean injected = false;

    public Hilt_ApplicationSelectionActivity() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public final void inject() {
        // Guarded by injected so only the first call injects; later calls from the listener or
        // elsewhere do nothing.
        if (!injected) {
            injected = true;
            ((ApplicationSelectionActivity_GeneratedInjector) generatedComponent()).injectApplicationSelectionActivity((ApplicationSelectionActivity) this);
        }
    }
}
