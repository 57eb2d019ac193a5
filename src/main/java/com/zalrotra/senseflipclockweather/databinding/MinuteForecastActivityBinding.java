/*
 * Inflates the minute forecast layout and looks up its toolbar, header texts, play/pause button,
 * progress bar, error and content panels and list once, keeping them in final fields. Callers get
 * an instance only through inflate, then show getRoot and use the fields directly.
 */
package com.zalrotra.senseflipclockweather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zalrotra.senseflipclockweather.R;

/** The views of the minute forecast screen (layout minute_forecast_activity). */
public final class MinuteForecastActivityBinding implements ViewBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final ImageView backLayout;
    public final View headerLayout;
    public final TextView txtLocation;
    public final TextView txtTitle;
    public final ImageButton playPauseButton;
    public final ProgressBar progressBar;
    public final View errorLayout;
    public final View contentLayout;
    public final RecyclerView recyclerView;

    /**
     * Each lookup searches rootView's subtree by id; an id missing from the layout leaves its
     * field null rather than failing here.
     */
    private MinuteForecastActivityBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        backLayout = rootView.findViewById(R.id.backLayout);
        headerLayout = rootView.findViewById(R.id.headerLayout);
        txtLocation = rootView.findViewById(R.id.txtLocation);
        txtTitle = rootView.findViewById(R.id.txtTitle);
        playPauseButton = rootView.findViewById(R.id.playPauseButton);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @NonNull
    public static MinuteForecastActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and unattached, so the root's layout_ attributes have no parent
        // to apply to; the caller must attach getRoot itself, for example as an activity's content
        // view.
        return new MinuteForecastActivityBinding(inflater.inflate(R.layout.minute_forecast_activity, null, false));
    }

    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
