/*
 * Tracks whether the app is in the foreground through activity lifecycle callbacks. Starting any
 * activity marks it foreground, and each activity stop rechecks the process importance. Only the
 * start and stop callbacks do work; the rest are empty and final. When the state flips and
 * listening is true, the overridable onForegroundChanged hook runs first, then the listener if one
 * is set.
 */
package com.iab.omid.library.amazon.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

/**
 * Class for start/stop events of an Application.
 */

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public boolean foreground = false;

    /**
     * The state still changes while this is false; only the notifications are held back.
     */
    public boolean listening = false;

    public ForegroundListener listener;

    /**
     * Simple interface with a single event for changed state
     */
    public interface ForegroundListener {
        void onForegroundChanged(boolean inForeground);
    }

    public void onForegroundChanged(boolean inForeground) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (!foreground) {
            foreground = true;
            if (listening) {
                onForegroundChanged(true);
                if (listener != null) {
                    listener.onForegroundChanged(true);
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        boolean nowStopped = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || isForegroundProcess();
        // Example: the last activity stops, importance falls below IMPORTANCE_FOREGROUND and
        // isForegroundProcess is false, so a true state becomes false and the listeners are told
        // false.
        if (foreground != nowStopped) {
            foreground = nowStopped;
            if (listening) {
                onForegroundChanged(nowStopped);
                if (listener != null) {
                    listener.onForegroundChanged(nowStopped);
                }
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    /**
     * Always false here, so the importance check alone decides the state unless a subclass
     * overrides this.
     */
    public boolean isForegroundProcess() {
        return false;
    }
}
