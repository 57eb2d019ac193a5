/*
 * Receiver bound to one wallpaper engine. On the package-specific "<package>.update" action it
 * runs that engine's update at once.
 */
package com.zalrotra.senseflipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.senseflipclockweather.services.LiveWallpaperService;

public class LiveWallpaperBroadcastReceiver extends BroadcastReceiver {
    private LiveWallpaperService.WallpaperEngine updater;

    public static String getUpdateAction(Context context) {
        return context.getPackageName() + ".update";
    }

    public LiveWallpaperBroadcastReceiver(LiveWallpaperService.WallpaperEngine updater) {
        this.updater = updater;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) return;
        if (intent.getAction() == null) return;
        if (intent.getAction().equals(getUpdateAction(context))) {
            // The pending updateRunnable is removed before the direct update and posted again
            // afterwards, so the cycle restarts from now without a second copy queued.
            updater.handler.removeCallbacks(updater.updateRunnable);
            updater.update();
            updater.handler.post(updater.updateRunnable);
        }
    }
}
