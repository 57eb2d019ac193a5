/*
 * Keeps the widget clock alarm alive: each start checks it through WidgetHelper and restarts it if
 * it is down. START_STICKY asks the system to restart the service after it is killed.
 */
package com.zalrotra.senseflipclockweather.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalrotra.senseflipclockweather.WidgetHelper;
import com.zalrotra.senseflipclockweather.utilities.DebugLogger;

public class ClockService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.log("[csvc] create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.log("[csvc] destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service, which is why both uses
        // check for it.
        String txt = (intent != null? intent.toString() : "no intent");
        DebugLogger.log("[csvc] " + txt);
        if (intent != null) {
            // Releases the wake lock held for this intent if a WakefulBroadcastReceiver started
            // the service; otherwise the call has no effect.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }

        DebugLogger.log("[csvc] checking alarm");
        if (!WidgetHelper.isClockAlarmRunning(this)) {
            DebugLogger.log("[csvc] alarm is down. starting...");
            WidgetHelper.startClockAlarm(this);
        } else {
            DebugLogger.log("[csvc] alarm is up");
        }

        return START_STICKY;
    }
}
