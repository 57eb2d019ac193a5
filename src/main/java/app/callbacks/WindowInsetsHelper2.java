package app.callbacks;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * These platform calls exist only from API level 30.
 */
public abstract class WindowInsetsHelper2 {
    public static void applyInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    /**
     * If the mask includes the IME type, the platform throws IllegalArgumentException.
     */
    public static void applyIgnoringVisibilityInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsetsIgnoringVisibility(typeMask, insets);
    }

    public static void applyVisibility(WindowInsets.Builder builder, int typeMask, boolean visible) {
        builder.setVisible(typeMask, visible);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Only bits in the mask change. 16 is the light navigation bar flag, and a value of 0
        // clears it.
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // Same rule with 8, the light status bar flag.
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    public static void resetSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 8 | 16);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // Value and mask 8 set the light status bar flag and leave the rest alone.
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }
}
