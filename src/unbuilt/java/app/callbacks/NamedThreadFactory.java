/*
 * Makes threads from a name and a daemon flag fixed at construction. Mode 0 passes the name, flag
 * and runnable to zx1.c, and every other mode passes the same three to Util.a. Each newThread call
 * delegates again.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.zx1;

import java.util.concurrent.ThreadFactory;

import okhttp3.internal.Util;

public final class NamedThreadFactory implements ThreadFactory {

  private final int mode;
  private final String threadName;
  private final boolean daemon;

  public NamedThreadFactory(int mode, String threadName, boolean daemon) {
    this.mode = mode;
    this.threadName = threadName;
    this.daemon = daemon;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    int mode = this.mode;
    boolean daemon = this.daemon;
    String threadName = this.threadName;

    switch (mode) {
      case 0:
        return zx1.c(threadName, daemon, runnable);
    }

    return Util.a(threadName, daemon, runnable);
  }
}
