/*
 * Captures an sg target and a mode so that run() later makes one static sg call on it. Modes 0 to
 * 9 each pick a separate method, and any other value, negatives included, goes to n. The fields
 * are final, so each run repeats the same call.
 */
package app.callbacks;

public final class SgTaskRunnable implements Runnable {
  private final int mode;
  private final com.applovin.impl.sg target;

  public SgTaskRunnable(com.applovin.impl.sg target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    com.applovin.impl.sg target = this.target;

    switch (mode) {
      case 0:
        com.applovin.impl.sg.u(target);
        break;
      case 1:
        com.applovin.impl.sg.p(target);
        break;
      case 2:
        com.applovin.impl.sg.q(target);
        break;
      case 3:
        com.applovin.impl.sg.s(target);
        break;
      case 4:
        com.applovin.impl.sg.j(target);
        break;
      case 5:
        com.applovin.impl.sg.t(target);
        break;
      case 6:
        com.applovin.impl.sg.m(target);
        break;
      case 7:
        com.applovin.impl.sg.o(target);
        break;
      case 8:
        com.applovin.impl.sg.l(target);
        break;
      case 9:
        com.applovin.impl.sg.k(target);
        break;
      default:
        com.applovin.impl.sg.n(target);
    }
  }
}
