/*
 * Sends an "update_weather" broadcast whenever a location update finishes, whatever the outcome or
 * the location id.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.Context;
import android.content.Intent;

import o.WorkCallback;

final class LocationUpdateCallback extends WorkCallback {
    @Override
    public final void onUpdateFinished(Context context, int locationId, boolean isSuccessful) {
        context.sendBroadcast(new Intent("update_weather"));
    }
}
