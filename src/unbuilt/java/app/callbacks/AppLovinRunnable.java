/*
 * Defers one static call on a captured j2 target until run(). The mode, fixed at construction,
 * picks one of two calls, and each run repeats it.
 */
package app.callbacks;

public final class AppLovinRunnable implements Runnable {
  private final int mode; // 0 -> j2.j, otherwise j2.i
  private final com.applovin.impl.j2 target;

  public AppLovinRunnable(com.applovin.impl.j2 target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    com.applovin.impl.j2 target = this.target;

    switch (mode) {
      case 0:
        com.applovin.impl.j2.j(target);
        break;
      default:
        com.applovin.impl.j2.i(target);
    }
  }
}
