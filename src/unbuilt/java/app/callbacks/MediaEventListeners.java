/*
 * Static hooks shaped like media load events: load started, load error, upstream discard, load
 * completed and load canceled. Each takes the listener, window index, media period id and load
 * data. Every body is empty, so calling any of them has no effect and the arguments are never
 * read.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.il0;
import com.yandex.mobile.ads.impl.kp0;
import com.yandex.mobile.ads.impl.up0;
import com.yandex.mobile.ads.impl.vp0;

import java.io.IOException;

public abstract class MediaEventListeners {

  public static void onLoadStarted(vp0 eventListener, int windowIndex, up0.b mediaPeriodId, il0 loadEventInfo, kp0 mediaLoadData) {
  }

  public static void onLoadError(vp0 eventListener, int windowIndex, up0.b mediaPeriodId, il0 loadEventInfo, kp0 mediaLoadData, IOException error, boolean wasCanceled) {
  }

  public static void onUpstreamDiscarded(vp0 eventListener, int windowIndex, up0.b mediaPeriodId, kp0 mediaLoadData) {
  }

  public static void onLoadCompleted(vp0 eventListener, int windowIndex, up0.b mediaPeriodId, il0 loadEventInfo, kp0 mediaLoadData) {
  }

  public static void onLoadCanceled(vp0 eventListener, int windowIndex, up0.b mediaPeriodId, il0 loadEventInfo, kp0 mediaLoadData) {
  }
}
