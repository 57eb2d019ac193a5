/*
 * Executor that hands each submitted runnable straight to qt0.b and holds no state of its own.
 */
package app.callbacks;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.impl.qt0;

import java.util.concurrent.Executor;

public final class PostingExecutor implements Executor {
  @Override
  public final void execute(@NonNull Runnable runnable) {
    qt0.b(runnable);
  }
}
