/*
 * Implements the Div parser's ValueValidator with one numeric bound chosen by kind at
 * construction: non-negative longs, positive longs, doubles from 0 to 1, or longs from 1 to 100.
 * Each instance holds only its final kind and keeps no other state, so one instance can check any
 * number of values.
 */
package app.callbacks;

import com.yandex.div.internal.parser.ValueValidator;

public final class DivValidator implements ValueValidator {
    /**
     * Selects the rule in isValid and never changes after construction; any value outside 0 to 28
     * gets the default 1 to 100 rule.
     */
    public final int kind;

    public DivValidator(int kind) {
        this.kind = kind;
    }

    /**
     * The caller must pass a Long for every kind except 7, 16 and 17, which need a Double; a
     * different box such as Integer throws ClassCastException, and null throws
     * NullPointerException on unboxing.
     */
    @Override
    public final boolean isValid(Object value) {
        // valid starts true and branches only clear it, so a value passes unless its check fails.
        boolean valid = true;
        // Kind groups: 0, 1, 4 to 6, 8, 9, 18 to 23 and 25 to 28 need a long of at least 0; 2, 3
        // and 10 to 15 need a long above 0; 7, 16 and 17 need a double from 0 to 1; 24 and the
        // default need a long from 1 to 100.
        switch (this.kind) {
            case 0:
                // Non-negative check: -1 fails, while 0 and Long.MAX_VALUE pass.
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 1:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 2:
                // Strictly positive: unlike kind 0, here 0 fails and 1 passes.
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 3:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 4:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 5:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 6:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 7:
                double doubleValue = ((Double) value).doubleValue();
                // Both ends are inclusive, so 0.0 and 1.0 pass and 1.01 fails; NaN makes both
                // comparisons false and is rejected.
                if (!(0.0d <= doubleValue && doubleValue <= 1.0d)) {
                    valid = false;
                }
                return valid;
            case 8:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 9:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 10:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 11:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 12:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 13:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 14:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 15:
                if (((Long) value).longValue() <= 0) {
                    valid = false;
                }
                return valid;
            case 16:
                double doubleValue2 = ((Double) value).doubleValue();
                if (!(0.0d <= doubleValue2 && doubleValue2 <= 1.0d)) {
                    valid = false;
                }
                return valid;
            case 17:
                double doubleValue3 = ((Double) value).doubleValue();
                if (!(0.0d <= doubleValue3 && doubleValue3 <= 1.0d)) {
                    valid = false;
                }
                return valid;
            case 18:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 19:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 20:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 21:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 22:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 23:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 24:
                // Accepts 1 through 100 inclusive: 0 and 101 fail, and 100 passes.
                if (((Long) value).longValue() <= 0 || ((Long) value).longValue() > 100) {
                    valid = false;
                }
                return valid;
            case 25:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 26:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 27:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            case 28:
                if (((Long) value).longValue() < 0) {
                    valid = false;
                }
                return valid;
            default:
                // Same 1 to 100 rule as kind 24, reached by kinds 29 and above and by negative
                // kinds.
                if (((Long) value).longValue() <= 0 || ((Long) value).longValue() > 100) {
                    valid = false;
                }
                return valid;
        }
    }
}
