/*
 * ValueValidator whose d receives a boxed value and reports whether it is acceptable. The kind
 * fixes both the comparison applied and the div class whose static field is read. Kinds 0 to 5
 * read DivTabsTemplate, 6 to 15 its title-style template, 16 to 22 DivText, 23 DivText.Image and
 * 24 to 28 DivText.Range. All other kinds read DivTextRangeBorder. Nothing is stored beyond the
 * kind, so an instance can be reused for any number of checks.
 */
package app.callbacks;

import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div2.DivAnimation;
import com.yandex.div2.DivFixedSize;
import com.yandex.div2.DivTabsTemplate;
import com.yandex.div2.DivText;
import com.yandex.div2.DivTextRangeBorder;

// Value checks for div properties: Long values must be non-negative (positive for kind 24),
// kind 16 takes a Double in [0, 1]. Each case also reads a static field of a div class,
// so that class is initialized.
public final class RangeValidator implements ValueValidator {
    /**
     * Any int is accepted; values outside 0 to 28, negatives included, fall to the default case.
     */
    public final int kind;

    public RangeValidator(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean d(Object r) {
        switch (this.kind) {
            // Example for kinds 0 to 15: -1 fails, while 0 and Long.MAX_VALUE pass.
            case 0: { long value = (Long) r; Expression tabsDefault = DivTabsTemplate.M; return value >= 0L; }
            case 1: { long value = (Long) r; Expression tabsDefault = DivTabsTemplate.M; return value >= 0L; }
            case 2: { long value = (Long) r; Expression tabsDefault = DivTabsTemplate.M; return value >= 0L; }
            case 3: { long value = (Long) r; Expression tabsDefault = DivTabsTemplate.M; return value >= 0L; }
            case 4: { long value = (Long) r; Expression tabsDefault = DivTabsTemplate.M; return value >= 0L; }
            case 5: { long value = (Long) r; Expression tabsDefault = DivTabsTemplate.M; return value >= 0L; }
            case 6: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 7: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 8: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 9: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 10: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 11: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 12: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 13: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 14: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            case 15: { long value = (Long) r; Expression titleStyleDefault = DivTabsTemplate.TabTitleStyleTemplate.s; return value >= 0L; }
            // Both bounds are inclusive: 0.0 and 1.0 pass, -0.01 and 1.01 fail, and NaN fails
            // because every comparison with it is false.
            case 16: { double value = (Double) r; DivAnimation textAnimation = DivText.e0; return value >= 0.0 && value <= 1.0; }
            case 17: { long value = (Long) r; DivAnimation textAnimation = DivText.e0; return value >= 0L; }
            case 18: { long value = (Long) r; DivAnimation textAnimation = DivText.e0; return value >= 0L; }
            case 19: { long value = (Long) r; DivAnimation textAnimation = DivText.e0; return value >= 0L; }
            case 20: { long value = (Long) r; DivAnimation textAnimation = DivText.e0; return value >= 0L; }
            case 21: { long value = (Long) r; DivAnimation textAnimation = DivText.e0; return value >= 0L; }
            case 22: { long value = (Long) r; DivAnimation textAnimation = DivText.e0; return value >= 0L; }
            case 23: { long value = (Long) r; DivFixedSize imageSize = DivText.Image.i; return value >= 0L; }
            // The only strict check: 0 fails here though it passes for every other Long kind, and
            // 1 is the smallest accepted value.
            case 24: { long value = (Long) r; Expression rangeDefault = DivText.Range.s; return value > 0L; }
            case 25: { long value = (Long) r; Expression rangeDefault = DivText.Range.s; return value >= 0L; }
            case 26: { long value = (Long) r; Expression rangeDefault = DivText.Range.s; return value >= 0L; }
            case 27: { long value = (Long) r; Expression rangeDefault = DivText.Range.s; return value >= 0L; }
            case 28: { long value = (Long) r; Expression rangeDefault = DivText.Range.s; return value >= 0L; }
            // Example: kind 29 or -1 lands here and, like most Long kinds, accepts 0.
            default: { long value = (Long) r; RangeValidator borderValidator = DivTextRangeBorder.d; return value >= 0L; }
        }
    }
}
