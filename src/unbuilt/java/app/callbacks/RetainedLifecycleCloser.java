/*
 * Closing runs every cleared listener on the wrapped lifecycle after a main-thread check. Nothing
 * records that close already ran, so each call notifies the listeners again.
 */
package app.callbacks;

import android.os.Looper;

import dagger.hilt.android.internal.ThreadUtil;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.lifecycle.RetainedLifecycle;

import java.io.Closeable;
import java.util.HashSet;

// Closeable that notifies the lifecycle's cleared listeners; must be closed on the main thread.
public final class RetainedLifecycleCloser implements Closeable {
    public final RetainedLifecycleImpl lifecycle;

    public RetainedLifecycleCloser(final RetainedLifecycleImpl lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void close() {
        RetainedLifecycleImpl lifecycle = this.lifecycle;
        // Caches the main thread in the shared ThreadUtil.a on first use, and later checks reuse
        // it.
        if (ThreadUtil.a == null) {
            ThreadUtil.a = Looper.getMainLooper().getThread();
        }
        // Throws before any listener runs, so a close off the main thread notifies none of them.
        if (Thread.currentThread() != ThreadUtil.a) {
            throw new IllegalStateException("Must be called on the Main thread.");
        }
        // HashSet iteration order is unspecified, and a listener that adds or removes listeners
        // during this loop makes the iterator throw ConcurrentModificationException.
        for (RetainedLifecycle.OnClearedListener listener : (HashSet<RetainedLifecycle.OnClearedListener>) lifecycle.a) {
            listener.a();
        }
    }
}
