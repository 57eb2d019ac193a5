/*
 * Static pass-throughs to the WindowInfoTracker companion: getTracker obtains a tracker through
 * getOrCreate, while setDecorator and resetTracker change the shared decorator that getOrCreate
 * applies.
 */
package app.callbacks;

import android.content.Context;

import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerDecorator;

/** Static access to the WindowInfoTracker companion. */
public abstract class WindowInfoTrackers {
    static {
        // Reading the companion initializes WindowInfoTracker as soon as this class is
        // initialized.
        WindowInfoTracker.Companion companion = WindowInfoTracker.Companion;
    }

    public static WindowInfoTracker getTracker(Context context) {
        return WindowInfoTracker.Companion.getOrCreate(context);
    }

    public static void setDecorator(WindowInfoTrackerDecorator windowInfoTrackerDecorator) {
        WindowInfoTracker.Companion.overrideDecorator(windowInfoTrackerDecorator);
    }

    public static void resetTracker() {
        WindowInfoTracker.Companion.reset();
    }
}
