/*
 * Sets up the measurement framework once per process from any context. It takes the application
 * context, builds the volume monitor, stores display and UI-mode services in static holders and
 * registers lifecycle callbacks. All of this state lives in shared static objects, and the
 * activated flag in status makes repeat calls do nothing. Foreground tracking starts only if the
 * AppStateMonitor has not started yet. Its first state is read directly from the process
 * importance instead of waiting for a lifecycle event.
 */
package com.iab.omid.library.amazon;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import com.iab.omid.library.amazon.devicevolume.DeviceVolumeMonitor;
import com.iab.omid.library.amazon.devicevolume.VolumeProvider;
import com.iab.omid.library.amazon.internal.ActivityTracker;
import com.iab.omid.library.amazon.internal.AppStateMonitor;
import com.iab.omid.library.amazon.internal.ContextHolder;
import com.iab.omid.library.amazon.internal.ForegroundTracker;
import com.iab.omid.library.amazon.internal.OmidInternals;
import com.iab.omid.library.amazon.utils.ArgumentValidator;
import com.iab.omid.library.amazon.utils.ContextUtils;
import com.iab.omid.library.amazon.utils.DisplayUtils;
import com.iab.omid.library.amazon.utils.UiModeHolder;

/**
 * Performs the Omid framework configuration
 */
public final class Omid {
    public static final OmidStatus status = new OmidStatus();

    /**
     * Performs the framework initialization once, using the application context of the given
     * context.
     *
     * @param context any context of the application
     */
    public static void initialize(Context context) {
        OmidStatus currentStatus = status;
        // Called before the null check, so a null context fails here rather than with the message
        // below.
        Context applicationContext = context.getApplicationContext();
        ArgumentValidator.checkNotNull(applicationContext, "Application Context cannot be null");
        if (!currentStatus.activated) {
            // Set before any setup work, so a second call returns at once even if this one throws
            // partway through.
            currentStatus.activated = true;
            OmidInternals internals = OmidInternals.getInstance();
            VolumeProvider volumeProvider = new VolumeProvider();
            Handler handler = new Handler();
            internals.deviceVolumeMonitor = new DeviceVolumeMonitor(handler, applicationContext, volumeProvider, internals);
            ActivityTracker activityTracker = ActivityTracker.instance;
            // Lifecycle callbacks can only be registered on an Application. Other context types
            // skip both registrations but still get the rest of the setup.
            boolean isApplication = applicationContext instanceof Application;
            if (isApplication) {
                ((Application) applicationContext).registerActivityLifecycleCallbacks(activityTracker);
            }
            // The string names used here are the values of Context.UI_MODE_SERVICE and
            // Context.WINDOW_SERVICE.
            UiModeHolder.uiModeManager = (UiModeManager) applicationContext.getSystemService("uimode");
            WindowManager previousWindowManager = DisplayUtils.windowManager;
            DisplayUtils.density = applicationContext.getResources().getDisplayMetrics().density;
            DisplayUtils.windowManager = (WindowManager) applicationContext.getSystemService("window");
            ContextUtils.init(applicationContext);
            ContextHolder.instance.context = applicationContext.getApplicationContext();
            AppStateMonitor appStateMonitor = AppStateMonitor.instance;
            if (!appStateMonitor.started) {
                ForegroundTracker tracker = appStateMonitor.foregroundTracker;
                if (isApplication) {
                    ((Application) applicationContext).registerActivityLifecycleCallbacks(tracker);
                }
                tracker.listener = appStateMonitor;
                // The listener and the listening flag are set before the first state is computed,
                // so later lifecycle events reach the monitor.
                tracker.listening = true;
                ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appProcessInfo);
                boolean inForeground = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || tracker.isForegroundProcess();
                tracker.foreground = inForeground;
                // Only the tracker's own hook runs here, not the listener, which is why the next
                // lines copy the foreground value into the monitor directly.
                tracker.onForegroundChanged(inForeground);
                appStateMonitor.foreground = tracker.foreground;
                appStateMonitor.started = true;
            }
        }
    }
}
