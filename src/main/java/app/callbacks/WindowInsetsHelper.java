/*
 * Static wrappers over WindowInsetsController, WindowInsets.Builder and WindowInsetsAnimation. The
 * system-bar methods all go through setSystemBarsAppearance(value, mask), which changes only the
 * bits in mask to the matching bits of value. setLightSystemBars masks both light-bar flags, so it
 * sets or clears the status and navigation bars together, and resetSystemBarsAppearance calls it
 * with 0 to make both dark. The builder and animation methods each make one call with their
 * arguments.
 */
package app.callbacks;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

  public static void setLightSystemBars(WindowInsetsController windowInsetsController, int appearance) {
    // Bits of appearance outside the two light flags are ignored; passing only
    // APPEARANCE_LIGHT_STATUS_BARS makes the status bar light and the navigation bar dark.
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

  public static WindowInsetsAnimation createInsetsAnimation(int types, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(types, interpolator, durationMillis);
  }

    public static void applyInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static void applyIgnoringVisibilityInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsetsIgnoringVisibility(typeMask, insets);
    }

    public static void applyVisibility(WindowInsets.Builder builder, int typeMask, boolean visible) {
        builder.setVisible(typeMask, visible);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Only bits in the mask change, and a value of 0 clears the flag.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // Only the status bar flag is cleared; the navigation bar flag stays as it was.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void resetSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        setLightSystemBars(windowInsetsController, 0);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // The flag as value and mask sets it and leaves the rest alone.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
