/*
 * Job service that, while running, listens for connectivity changes. On Android O and later it
 * registers a ConnectivityManager NetworkCallback; on earlier versions it registers a receiver for
 * CONNECTIVITY_ACTION. Both listeners are built with this service. refreshConnectivity is the
 * static entry that runs three UpdateManager steps for a given instance.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import com.firebase.jobdispatcher.JobService;

import common.UpdateManager;
import common.ConnectivityReceiver;
import common.ConnectivityNetworkCallback;
import common.AppLog;

public class ConnectivityJobService extends JobService {
    private BroadcastReceiver connectivityReceiver;
    private ConnectivityManager connectivityManager;
    /**
     * Created along with the instance, so it is set whenever the O branch registers or unregisters
     * it.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityNetworkCallback(this);

    @Override
    public final boolean do__3() {
        AppLog.log(getApplicationContext(), "[conn] job created");

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // listen for connectivity changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } else {
            connectivityReceiver = new ConnectivityReceiver(this);
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        AppLog.log(getApplicationContext(), "[conn] done with onStartJob");
        return true;
    }

    @Override
    public final boolean if__2() {
        // Because networkCallback is always set, this follows the same API split as registration.
        // On older devices the receiver is unregistered only if it was created.
        if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } else {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        }

        return true;
    }

    /**
     * The change is handled first, then an update is requested, then the widgets are refreshed,
     * each with the application context.
     */
    public static void refreshConnectivity(ConnectivityJobService connectivityJobService) {
        UpdateManager.handleConnectivityChange(connectivityJobService.getApplicationContext());
        UpdateManager.requestUpdate(connectivityJobService.getApplicationContext(), null, "conn mgr");
        UpdateManager.refreshWidgets(connectivityJobService.getApplicationContext(), "conn");
    }
}
