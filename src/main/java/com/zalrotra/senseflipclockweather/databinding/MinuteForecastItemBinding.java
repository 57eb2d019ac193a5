/*
 * Inflates one row of the minute forecast and caches its background, minutes text, weather and
 * precipitation icons and precipitation text, so a row can be refilled without repeated lookups.
 */
package com.zalrotra.senseflipclockweather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalrotra.senseflipclockweather.R;

/** The views of one minute of the minute forecast (layout minute_forecast_item). */
public final class MinuteForecastItemBinding implements ViewBinding {
    private final View rootView;
    public final View background;
    public final TextView minutesFromNow;
    public final ImageView weatherIcon;
    public final ImageView precipRainIcon;
    public final ImageView precipSnowIcon;
    public final TextView precipText;

    /**
     * Lookups run once here; a field whose id is absent from rootView's subtree stays null.
     */
    private MinuteForecastItemBinding(View rootView) {
        this.rootView = rootView;
        background = rootView.findViewById(R.id.background);
        minutesFromNow = rootView.findViewById(R.id.minutesFromNow);
        weatherIcon = rootView.findViewById(R.id.weatherIcon);
        precipRainIcon = rootView.findViewById(R.id.precipRainIcon);
        precipSnowIcon = rootView.findViewById(R.id.precipSnowIcon);
        precipText = rootView.findViewById(R.id.precipText);
    }

    @NonNull
    public static MinuteForecastItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent true and a non-null parent, inflate returns the parent, so rootView
        // and every lookup would belong to the parent; pass false where the parent attaches rows
        // itself, as RecyclerView does.
        return new MinuteForecastItemBinding(inflater.inflate(R.layout.minute_forecast_item, parent, attachToParent));
    }

    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
