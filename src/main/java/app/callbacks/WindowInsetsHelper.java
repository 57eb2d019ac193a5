package app.callbacks;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

  public static void setLightSystemBars(WindowInsetsController windowInsetsController, int appearance) {
    // The mask limits the change to the light status-bar and navigation-bar flags. For example, an
    // appearance of 0 clears both flags and leaves all others alone.
    windowInsetsController.setSystemBarsAppearance(
        appearance,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }

  public static void doNothing() {
  }

  public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
    return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
  }

  /**
   * types is a WindowInsets.Type bitmask, and the duration is in milliseconds.
   */
  public static WindowInsetsAnimation createInsetsAnimation(int types, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(types, interpolator, durationMillis);
  }
}
