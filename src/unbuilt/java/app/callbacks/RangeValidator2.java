/*
 * Implements the Div parser's ValueValidator with a rule picked by kind. Most kinds accept longs
 * of at least 0, a few need a long above 0, and kinds 2 and 7 need a double from 0 to 1. Kind
 * numbers here do not line up with DivValidator: kind 2 checks a fraction here but a positive long
 * there.
 */
package app.callbacks;

import com.yandex.div.internal.parser.ValueValidator;

public final class RangeValidator2 implements ValueValidator {
    public final int kind;

    public RangeValidator2(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean isValid(Object value) {
        // Kinds 18 and 19, and the default for 29 and above or negative kinds, require a value
        // above 0, while every other kind except 2 and 7 accepts 0. A Double given to a long kind,
        // or a Long given to kind 2 or 7, throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ((Long) value).longValue() >= 0;
            case 1:
                return ((Long) value).longValue() >= 0;
            case 2:
                double doubleValue = ((Double) value).doubleValue();
                // Inclusive on both ends: 0.0 and 1.0 pass, -0.5 fails, and NaN fails because both
                // comparisons are false.
                return 0.0d <= doubleValue && doubleValue <= 1.0d;
            case 3:
                return ((Long) value).longValue() >= 0;
            case 4:
                return ((Long) value).longValue() >= 0;
            case 5:
                return ((Long) value).longValue() >= 0;
            case 6:
                return ((Long) value).longValue() >= 0;
            case 7:
                double doubleValue2 = ((Double) value).doubleValue();
                return 0.0d <= doubleValue2 && doubleValue2 <= 1.0d;
            case 8:
                return ((Long) value).longValue() >= 0;
            case 9:
                return ((Long) value).longValue() >= 0;
            case 10:
                return ((Long) value).longValue() >= 0;
            case 11:
                return ((Long) value).longValue() >= 0;
            case 12:
                return ((Long) value).longValue() >= 0;
            case 13:
                return ((Long) value).longValue() >= 0;
            case 14:
                return ((Long) value).longValue() >= 0;
            case 15:
                return ((Long) value).longValue() >= 0;
            case 16:
                return ((Long) value).longValue() >= 0;
            case 17:
                return ((Long) value).longValue() >= 0;
            case 18:
                // Here 0 is rejected and 1 passes, unlike the neighbouring kinds.
                return ((Long) value).longValue() > 0;
            case 19:
                return ((Long) value).longValue() > 0;
            case 20:
                return ((Long) value).longValue() >= 0;
            case 21:
                return ((Long) value).longValue() >= 0;
            case 22:
                return ((Long) value).longValue() >= 0;
            case 23:
                return ((Long) value).longValue() >= 0;
            case 24:
                return ((Long) value).longValue() >= 0;
            case 25:
                return ((Long) value).longValue() >= 0;
            case 26:
                return ((Long) value).longValue() >= 0;
            case 27:
                return ((Long) value).longValue() >= 0;
            case 28:
                return ((Long) value).longValue() >= 0;
            default:
                return ((Long) value).longValue() > 0;
        }
    }
}
