/*
 * Owns one Google API client for the Wearable API and starts weather sends to a watch.
 * sendWeatherToWatch swaps in fresh per-send connection callbacks for location 0 and connects. On
 * connection those callbacks query connected nodes, a NodeResultCallback checks for a watch, and a
 * WearableDataSender puts the data items and disconnects. The client, prefs and context reach
 * those classes through the instance passed along.
 */
package com.zalrotra.wearable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zalrotra.AppConfig;
import com.zalrotra.common.Utilities;
import com.zalrotra.common.location.MyLocation;
import com.zalrotra.common.location.MyManualLocation;
import com.zalrotra.utilities.Prefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;

public class WearableUtilities implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public final GoogleApiClient apiClient;
    public final Prefs prefs;
    /**
     * Set by getInstance on first use; later calls return it and ignore their ctx and prefs.
     */
    public static WearableUtilities instance;
    public final Context context;
    private GoogleApiClient.ConnectionCallbacks watchCallbacks;
    private GoogleApiClient.OnConnectionFailedListener watchFailedListener;

    public WearableUtilities(Context ctx, Prefs prefs) {
        // Falls back to the given ctx only when getApplicationContext returns null.
        context = (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        this.prefs = prefs;
        Utilities.writeLogAsync(context, "[wear] initializing client");
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public static Asset bitmapToAsset(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; a null bitmap throws here, and the
        // shown callers catch it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    public static WearableUtilities getInstance(Context ctx, Prefs prefs) {
        if (instance == null) {
            instance = new WearableUtilities(ctx, prefs);
        }
        return instance;
    }

    /**
     * These handlers do nothing; the work on connection is done by the WatchConnectionCallbacks
     * registered in sendWeatherToWatch.
     */
    @Override
    public final void onConnected(Bundle bundle) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public final void onConnectionSuspended(int result) {

    }

    public final void sendWeatherToWatch(Context ctx, AppConfig config, MyLocation myLocation) {

        try {
            // Only the first saved location is sent.
            final MyManualLocation manualLocation = myLocation.getLocation(0);

            // Removing the previous send's listeners first leaves only the newest location and
            // config reacting to a connection, so repeated calls do not stack callbacks.
            if (watchCallbacks != null) {
                apiClient.unregisterConnectionCallbacks(watchCallbacks);
            }
            if (watchFailedListener != null) {
                apiClient.unregisterConnectionFailedListener(watchFailedListener);
            }
            watchCallbacks = new WatchConnectionCallbacks(this, manualLocation, ctx, myLocation, config);
            apiClient.registerConnectionCallbacks(watchCallbacks);

            watchFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {

                }
            };
            apiClient.registerConnectionFailedListener(watchFailedListener);

            // The work continues in WatchConnectionCallbacks.onConnected once the client connects.
            apiClient.connect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures one send's location and config so the connection event can start the node query
     * with them.
     */
    static final class WatchConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        public final WearableUtilities wearableUtilities;
        final MyManualLocation manualLocation;
        final Context context;
        final MyLocation myLocation;
        final AppConfig config;

        WatchConnectionCallbacks(WearableUtilities wearableUtilities, MyManualLocation manualLocation,
                                 Context ctx, MyLocation myLocation, AppConfig config) {
            this.wearableUtilities = wearableUtilities;
            this.manualLocation = manualLocation;
            this.context = ctx;
            this.myLocation = myLocation;
            this.config = config;
        }

        @Override
        public void onConnected(Bundle bundle) {
            PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(wearableUtilities.apiClient);
            // 12 and 6 are the hourly and daily item counts the sender will put.
            nodes.setResultCallback(new NodeResultCallback(this, manualLocation, context, myLocation, config, 12, 6));
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    }
}
