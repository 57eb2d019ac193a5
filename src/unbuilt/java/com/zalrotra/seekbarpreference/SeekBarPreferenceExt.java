/*
 * Shows an integer preference as a dialog with a SeekBar, a live value label and min and max
 * captions, reading its range and labels from XML attributes. Opening the dialog loads the
 * persisted value, and moving the bar updates currentValue and the label. Only a positive close
 * writes currentValue back and refreshes the preference. The summary string is used as a format
 * pattern filled with the stored value.
 */
package com.zalrotra.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import common.R;

public final class SeekBarPreferenceExt extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private String valueSuffix = "";

    private TextView currentValueView;
    private SeekBar seekBar;

    private final int minValue;
    private final int maxValue;
    private int currentValue;
    private final int defaultValue;

    private String minValueLabel;
    private final String maxValueLabel;

    public SeekBarPreferenceExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The android:text attribute is reused as a suffix appended to the shown value; when
        // absent it becomes empty, so the label shows just the number.
        valueSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        if (valueSuffix == null) {
            valueSuffix = "";
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekbarPreference);

        // The range defaults to 0..100 when these attributes are absent.
        minValue = a.getInt(R.styleable.SeekbarPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.SeekbarPreference_maxValue, 100);

        minValueLabel = a.getString(R.styleable.SeekbarPreference_minValueDesc);
        maxValueLabel = a.getString(R.styleable.SeekbarPreference_maxValueDesc);

        a.recycle();

        // This is the raw android:defaultValue, with 50 as the fallback, used whenever nothing has
        // been persisted yet.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    }

    @Override
    protected final View onCreateDialogView() {
        // Reloaded each time the dialog opens, so a drag from an earlier cancelled dialog doesn't
        // carry over.
        currentValue = getPersistedInt(defaultValue);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_slider, null);

        TextView minValueText = dialogView.findViewById(R.id.min_value);
        minValueText.setText(minValueLabel);

        TextView maxValueText = dialogView.findViewById(R.id.max_value);
        maxValueText.setText(maxValueLabel);

        seekBar = dialogView.findViewById(R.id.seek_bar);
        // SeekBar progress starts at 0, so the range is shifted by minValue: with min 10 and max
        // 60 the bar max is 50, and a stored 30 shows as progress 20.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        currentValueView = dialogView.findViewById(R.id.current_value);
        currentValueView.setText(Integer.toString(currentValue) + valueSuffix);

        return dialogView;
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A cancelled dialog leaves the stored value untouched.
        if (!positiveResult) {
            return;
        }

        if (shouldPersist()) {
            persistInt(currentValue);
        }

        // Triggers a refresh so the summary shows the new value.
        notifyChanged();
    }

    @Override
    public final CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (summary == null) {
            return null;
        }
        // Formats with the persisted value, not currentValue; with "%d%%" as the summary and 30
        // stored, the result is "30%".
        return String.format(summary.toString(), getPersistedInt(defaultValue));
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Reverses the shift: progress 20 with min 10 gives 30.
        currentValue = newValue + minValue;
        currentValueView.setText(Integer.toString(currentValue) + valueSuffix);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
    }
}
