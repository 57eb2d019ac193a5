/*
 * Applies optional color overrides to a native ad layout. A Builder collects up to six colors, and
 * the constructor copies them into final fields. applyStyle then paints, in a fixed order, the
 * background, the headline and app name, the price views, the body text and the install button. A
 * color of 0 means unset, so that step is skipped; fully transparent black (0x00000000) therefore
 * cannot be applied.
 */
package net.elrilin.ads;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AdStyleOptions {
    public final int titleColor;
    public final int priceColor;
    public final int secondaryTextColor;
    public final int backgroundColor;
    public final int buttonBackgroundColor;
    public final int buttonTextColor;

    /**
     * Copies the builder's values at construction time, so changing the Builder afterwards does
     * not affect this instance; a null builder throws NullPointerException.
     */
    public AdStyleOptions(Builder builder) {
        titleColor = builder.titleColor;
        priceColor = builder.priceColor;
        secondaryTextColor = builder.secondaryTextColor;
        backgroundColor = builder.backgroundColor;
        buttonBackgroundColor = builder.buttonBackgroundColor;
        buttonTextColor = builder.buttonTextColor;
    }

    // Any failure stops the remaining styling steps.
    public final void applyStyle(View nativeAdView) {
        try {
            if (backgroundColor != 0) {
                nativeAdView.findViewById(R.id.na_body).setBackgroundColor(backgroundColor);
                // Tints whatever drawable is now the background. If na_body is absent,
                // findViewById returns null, the call throws, and the catch below ends styling.
                nativeAdView.findViewById(R.id.na_body).getBackground().setTint(backgroundColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (titleColor != 0) {
                TextView headline = nativeAdView.findViewById(R.id.na_headline);
                if (headline != null) {
                    headline.setTextColor(titleColor);
                }
                TextView appName = nativeAdView.findViewById(R.id.na_app_name);
                if (appName != null) {
                    appName.setTextColor(titleColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (priceColor != 0) {
                TextView priceText = nativeAdView.findViewById(R.id.na_price_text);
                if (priceText != null) {
                    priceText.setTextColor(priceColor);
                }
                // Both price views are colored when present.
                TextView price = nativeAdView.findViewById(R.id.price);
                if (price != null) {
                    price.setTextColor(priceColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (secondaryTextColor != 0) {
                TextView body = nativeAdView.findViewById(R.id.na_body_text);
                if (body != null) {
                    body.setTextColor(secondaryTextColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Declared outside the try so the background step below can reuse the same view.
        View button;
        try {
            button = nativeAdView.findViewById(R.id.na_install_button);
            if (buttonTextColor != 0) {
                // Button extends TextView, so both branches call the same setTextColor; a missing
                // view is null, matches neither branch, and is skipped here.
                if (button instanceof Button) {
                    ((Button) button).setTextColor(buttonTextColor);
                } else if (button instanceof TextView) {
                    ((TextView) button).setTextColor(buttonTextColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // If na_install_button is absent, button is null and this dereference throws; the
            // exception is only logged, since this is the last step. A background with no constant
            // state cannot be copied, so it is left untouched.
            if (buttonBackgroundColor != 0 && button.getBackground().getConstantState() != null) {
                // newDrawable gives a copy of the background, and mutate keeps color changes from
                // reaching other views that share the same drawable state.
                Drawable background = button.getBackground().getConstantState().newDrawable().mutate();
                if (background instanceof ShapeDrawable) {
                    ((ShapeDrawable) background).getPaint().setColor(buttonBackgroundColor);
                    button.setBackground(background);
                } else if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(buttonBackgroundColor);
                    button.setBackground(background);
                } else if (background instanceof ColorDrawable) {
                    ((ColorDrawable) background).setColor(buttonBackgroundColor);
                    button.setBackground(background);
                } else {
                    // Unknown drawable type: fall back to a plain color
                    button.setBackgroundColor(buttonBackgroundColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain mutable holder: set any of the public fields, leave the rest at 0 to skip them, then
     * pass it to the AdStyleOptions constructor.
     */
    public static class Builder {
        public int titleColor = 0;
        public int priceColor = 0;
        public int secondaryTextColor = 0;
        public int backgroundColor = 0;
        public int buttonBackgroundColor = 0;
        public int buttonTextColor = 0;
    }
}
