package sg.bigo.ads.common.speed;

import app.callbacks.ExpressionHelpers;
import java.text.DecimalFormat;

/**
 * Accepts bytes per second and divides by 1024 per unit step, so 1572864 becomes "1.50mb/s".
 */
final class SpeedFormatter {

    // Formats a byte rate with two decimals and a b/s, kb/s or mb/s unit.
    public static String formatSpeed(float sizePerSecond) {
        String unit;
        if (sizePerSecond >= 1048576.0f) {
            sizePerSecond = (sizePerSecond / 1024.0f) / 1024.0f;
            unit = "mb/s";
        } else if (sizePerSecond >= 1024.0f) {
            sizePerSecond /= 1024.0f;
            unit = "kb/s";
        } else {
            unit = "b/s";
        }
        // DecimalFormat uses the default locale, so the decimal separator can be a comma. There is
        // no space before the unit.
        return ExpressionHelpers.concatTwo(new DecimalFormat("0.00").format(sizePerSecond), unit);
    }
}
