/*
 * Inflates the radar screen and holds its toolbar, toolbar content, legend image and progress bar,
 * plus a nested ControlPanel that groups the playback controls found inside the controlPanel view.
 * Obtain it through inflate, then show getRoot.
 */
package com.zalrotra.senseflipclockweather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalrotra.senseflipclockweather.R;

/** The views of the radar screen (layout radar_activity). */
public final class RadarActivityBinding implements ViewBinding {

    /** The play/pause buttons, the frame seek bar and the frame's time. */
    public static final class ControlPanel {
        public final View btnPlay;
        public final View btnPause;
        public final SeekBar seekBar;
        public final TextView txtTime;

        /**
         * root is the controlPanel view, so the four lookups search only its subtree; a null root
         * throws NullPointerException here.
         */
        ControlPanel(View root) {
            btnPlay = root.findViewById(R.id.btnPlay);
            btnPause = root.findViewById(R.id.btnPause);
            seekBar = root.findViewById(R.id.seekBar);
            txtTime = root.findViewById(R.id.txtTime);
        }
    }

    private final View rootView;
    public final Toolbar toolbar;
    public final View toolbarContent;
    public final ImageView imgLegend;
    public final ProgressBar progressBar;
    public final ControlPanel controlPanel;

    private RadarActivityBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbarContent = rootView.findViewById(R.id.toolbarContent);
        imgLegend = rootView.findViewById(R.id.imgLegend);
        progressBar = rootView.findViewById(R.id.progressBar);
        // The control panel must exist in radar_activity; otherwise findViewById returns null and
        // constructing ControlPanel fails, so inflate throws.
        controlPanel = new ControlPanel(rootView.findViewById(R.id.controlPanel));
    }

    @NonNull
    public static RadarActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached; the caller attaches getRoot, for example by
        // setting it as the content view.
        return new RadarActivityBinding(inflater.inflate(R.layout.radar_activity, null, false));
    }

    @NonNull
    @Override
    public final View getRoot() {
        return rootView;
    }
}
