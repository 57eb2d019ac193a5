/*
 * Callback that, when its a() method fires, passes the owner and the captured data to one of two
 * static g5 methods. The method is chosen by a mode fixed at construction, and each call repeats
 * the same choice.
 */
package app.callbacks;

import com.yandex.mobile.ads.impl.e5;
import com.yandex.mobile.ads.impl.g5;
import com.yandex.mobile.ads.impl.oh0;

public final class YandexAdCallback implements e5.a {
  private final int mode; // 0 -> g5.c, otherwise g5.d
  private final g5 owner;
  private final oh0 data;

  public YandexAdCallback(g5 owner, oh0 data, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.data = data;
  }

  @Override
  public final void a() {
    int mode = this.mode;
    oh0 data = this.data;
    g5 owner = this.owner;

    switch (mode) {
      case 0:
        g5.c(owner, data);
        break;
      default:
        g5.d(owner, data);
    }
  }
}
