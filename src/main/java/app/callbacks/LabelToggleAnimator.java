/*
 * Animator update listener that slides a LabelToggle's knob sideways and redraws the toggle on
 * each animation frame. Every kind value runs the same code, so kind does not change the result.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import com.zalrotra.widgets.labeledswitch.LabelToggle;

public final class LabelToggleAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final LabelToggle toggle;

    public LabelToggleAnimator(LabelToggle labelToggle, int kind) {
        this.kind = kind;
        this.toggle = labelToggle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int kind = this.kind;
        LabelToggle labelToggle = this.toggle;
        switch (kind) {
            case 0:
                // The animated value must be a Float, as produced by ValueAnimator.ofFloat; an
                // animator built with ints throws ClassCastException here.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                RectF rectF = labelToggle.knobBounds;
                // The value becomes the knob's left edge and the right edge is that plus
                // knobWidth, so the width stays fixed: for value 12 and width 30 the knob spans 12
                // to 42, with top and bottom unchanged.
                rectF.set(floatValue, rectF.top, labelToggle.knobWidth + floatValue, rectF.bottom);
                // Without invalidate, the changed bounds would not be drawn until something else
                // triggers a redraw.
                labelToggle.invalidate();
                return;
            case 1:
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                RectF rectF2 = labelToggle.knobBounds;
                rectF2.set(floatValue2, rectF2.top, labelToggle.knobWidth + floatValue2, rectF2.bottom);
                labelToggle.invalidate();
                return;
            case 2:
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                RectF rectF3 = labelToggle.knobBounds;
                rectF3.set(floatValue3, rectF3.top, labelToggle.knobWidth + floatValue3, rectF3.bottom);
                labelToggle.invalidate();
                return;
            default:
                float floatValue4 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                RectF rectF4 = labelToggle.knobBounds;
                rectF4.set(floatValue4, rectF4.top, labelToggle.knobWidth + floatValue4, rectF4.bottom);
                labelToggle.invalidate();
                return;
        }
    }
}
