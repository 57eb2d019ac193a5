/*
 * Abstract base for a wearable listener service whose first onCreate sets the injected flag and
 * takes a separate branch; super.onCreate is reached only once that flag is already set.
 */
package com.zalrotra.wearable;

import com.google.android.gms.wearable.WearableListenerService;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

abstract class Hilt_WearableService extends WearableListenerService implements GeneratedComponentManagerHolder
{
    public boolean injected;
    @Override
    public final Object e()
    {
        throw null;
    }
    @Override
    public final void onCreate() {
        if (!this.injected) {
            this.injected = true;
            throw null;
        }
        super.onCreate();
    }
}
