/*
 * Captures a listener, host, request and response so that a later run() makes one static call on
 * ce.a with all four. mode picks the call: 0 goes to e, 1 to d, and any other value to c. The
 * fields are final, so each run repeats the same call.
 */
package app.callbacks;

import com.applovin.impl.ce;

public final class AdTaskRunnable implements Runnable {
  private final int mode;
  private final ce.a listener;
  private final ce host;
  private final com.applovin.impl.nc request;
  private final com.applovin.impl.ud response;

  public AdTaskRunnable(ce.a listener, ce host, com.applovin.impl.nc request, com.applovin.impl.ud response, int mode) {
    this.mode = mode;
    this.listener = listener;
    this.host = host;
    this.request = request;
    this.response = response;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    ce host = this.host;
    ce.a listener = this.listener;
    com.applovin.impl.ud response = this.response;
    com.applovin.impl.nc request = this.request;

    switch (mode) {
      case 0:
        ce.a.e(listener, host, request, response);
        break;
      case 1:
        ce.a.d(listener, host, request, response);
        break;
      default:
        ce.a.c(listener, host, request, response);
    }
  }
}
