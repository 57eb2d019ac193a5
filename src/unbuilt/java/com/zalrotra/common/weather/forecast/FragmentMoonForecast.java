/*
 * Shows moon data for the forecast's timestamp: phase name and matching image, illumination, age,
 * next new and full moon dates, and a four-column grid filled by MoonAdapter. The view arrives by
 * one of two paths. Without deferral, onCreateView inflates the layout and onViewCreated stores it
 * and refreshes. With deferral, the base class's view is returned and onDeferredViewCreated does
 * the same setup. refreshData does nothing until getForecast() is non-null, then updateMoonViews
 * reads the timestamp and hemisphere from getConfig(). Creating a view clears the screen-active
 * preference and destroying it sets the preference again, alongside the viewDestroyed flag.
 */
package com.zalrotra.common.weather.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.senseflipclockweather.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import core.AppLogger;
import core.AppPreferences;
import core.CalendarUtils;
import core.FontLoader;
import core.MoonAdapter;
import core.MoonPosition;
import core.MoonTimes;
import core.SeparatorDecoration;

public class FragmentMoonForecast extends BaseForecastFragment
        implements View.OnClickListener {

    private View moonView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // In deferred mode the base class's view is returned unchanged, and setup waits for
        // onDeferredViewCreated.
        if (deferred) return super.onCreateView(inflater, container, savedInstanceState);

        // The base call still runs, but its returned view is ignored in favour of the
        // forecast_moon layout inflated below.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.forecast_moon, container, false);
        // Every newly created view starts again at forecast index 0 with no retries counted.
        forecastIndex = 0;
        retryCount = 0;

        // getActivity() is null while detached, so the flag and the preference are only changed
        // when an activity exists; onDestroyView does the reverse under the same check.
        if (getActivity() != null) {
            viewDestroyed = false;
            AppPreferences.setScreenActive(getActivity(), false);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The deferred path refreshes from onDeferredViewCreated instead, so the data is not
        // loaded twice.
        if (deferred) return;

        moonView = view;
        refreshData();
    }

    @Override
    protected final void onDeferredViewCreated(View view) {

        // Only the deferred path acts here, because the normal path already stored the view and
        // refreshed in onViewCreated.
        if (!deferred) return;

        moonView = view;
        forecastIndex = 0;
        retryCount = 0;

        if (getActivity() != null) {
            viewDestroyed = false;
            AppPreferences.setScreenActive(getActivity(), false);
        }

        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppLogger.log(getActivity(), "[wfa] fragment.onDestroyView " + getDebugState());

        if (getActivity() != null) {
            viewDestroyed = true;
            AppPreferences.setScreenActive(getActivity(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the current wall-clock time to MoonTimes on every resume.
        MoonTimes.setCurrentDate(getActivity(), Calendar.getInstance().getTime());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(final View view) {

    }

    @Override
    public final void refreshData() {
        try {
            // Without a forecast there is nothing to show; a later refreshData call fills the
            // views.
            if (getForecast() == null) {
                return;
            }

            updateMoonViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void updateMoonViews() {

        try {
            // moonView is only set in onViewCreated or onDeferredViewCreated, so a refresh before
            // either of them does nothing.
            if (moonView == null) return;

            TextView tvPhase = moonView.findViewById(R.id.mpMoonPhase);
            TextView tvAge = moonView.findViewById(R.id.mpMoonAge);
            TextView tvIlluminationTitle = moonView.findViewById(R.id.mpMoonIlluminationLabel);
            TextView tvIlluminationValue = moonView.findViewById(R.id.mpMoonIllumination);
            TextView tvNextNewMoonTitle = moonView.findViewById(R.id.mpNextNewMoonLabel);
            TextView tvNextNewMoonValue = moonView.findViewById(R.id.mpNextNewMoon);
            TextView tvNextFullMoonTitle = moonView.findViewById(R.id.mpNextFullMoonLabel);
            TextView tvNextFullMoonValue = moonView.findViewById(R.id.mpNextFullMoon);
            ImageView imgMoon = moonView.findViewById(R.id.imgMoon);

            final Context c = getActivity().getApplicationContext();
            tvPhase.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvAge.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvIlluminationTitle.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvIlluminationValue.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvNextNewMoonTitle.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvNextNewMoonValue.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvNextFullMoonTitle.setTypeface(FontLoader.load("roboto-regular.ttf", c));
            tvNextFullMoonValue.setTypeface(FontLoader.load("roboto-regular.ttf", c));

            // The phase below is computed from its own Calendar built from the same config
            // timestamp.
            Calendar calendar = CalendarUtils.toCalendar(getConfig().timestamp);
            MoonPosition moonPosition = new MoonPosition(calendar);

            // phase index
            int phaseId = MoonTimes.getPhase(getActivity(), CalendarUtils.toCalendar(getConfig().timestamp));

            // update the image based on phase
            int moonImageResource = MoonTimes.getMoonImage(R.drawable.moon_p_00, phaseId, getConfig().hemisphere);
            imgMoon.setImageResource(moonImageResource);
            imgMoon.setVisibility(View.VISIBLE);

            // populate data
            // phase
            tvPhase.setText(MoonTimes.getPhaseName(getActivity(), phaseId));
            // Absolute value with one decimal place, so an illumination of -45.27 shows as
            // "45.3%".
            tvIlluminationValue.setText(new DecimalFormat("0.0").format(Math.abs(moonPosition.illumination)) + "%");
            String dateFormat = AppPreferences.getDateFormat(getActivity());
            // The date pattern comes from preferences, and the date is the next new moon after the
            // config timestamp.
            tvNextNewMoonValue.setText(new SimpleDateFormat(dateFormat).format(MoonTimes.getNextNewMoon(getActivity(), getConfig().timestamp)));
            dateFormat = AppPreferences.getDateFormat(getActivity());
            tvNextFullMoonValue.setText(new SimpleDateFormat(dateFormat).format(MoonTimes.getNextFullMoon(getActivity(), getConfig().timestamp)));
            // Age is rounded to one decimal, for example 12.46 becomes "12.5", and is placed into
            // the moon_age string.
            tvAge.setText(getResources().getString(R.string.moon_age,
                    new DecimalFormat("0.0").format(Double.valueOf(moonPosition.age))));

            // The grid is set up again on every refresh that reaches this point.
            setupRecyclerView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {

        if (moonView == null) return;

        RecyclerView recyclerView = moonView.findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            return;
        }

        recyclerView.setHasFixedSize(true);

        // The adapter uses the same timestamp and hemisphere as the views above, so the grid and
        // the header describe the same moment.
        MoonAdapter adapter = new MoonAdapter(getActivity(), getConfig().timestamp, getConfig().hemisphere);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SeparatorDecoration(getActivity(), ContextCompat.getColor(getActivity(), R.color.wfListSeparator)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected final int getLayout() {
        // This is the same layout that onCreateView inflates on the non-deferred path.
        return R.layout.forecast_moon;
    }

}
