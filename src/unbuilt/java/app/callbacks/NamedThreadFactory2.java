/*
 * Thread names are not made unique, so threads from one factory can't be told apart by name.
 */
package app.callbacks;

import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.ThreadFactory;

/** ThreadFactory that gives every new thread the same name. */
public final class NamedThreadFactory2 implements ThreadFactory {
    public final String threadName;

    public NamedThreadFactory2(final String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(final Runnable target) {
        // Reading Util.a initializes Util before the thread is created.
        int ignored = Util.a;
        return new Thread(target, this.threadName);
    }
}
