/*
 * Draws the daily forecast as bitmaps in side-by-side scroll columns, one row each for the day
 * header, temperature, wind, precipitation quantity and percentage, humidity and pressure.
 * setupViews looks up the views, reads the forecast config from preferences, hides the rows the
 * config turns off and registers a GraphLayoutListener. Once a forecast exists, refreshData sends
 * a PopulateGraphsTask to the UI thread, and the static populateGraphs then sets the titles,
 * creates graph objects lazily, sizes them to the number of days and draws each one into its
 * ImageView. Graph objects outlive a single refresh. They are released on pause, released and
 * nulled when the view is destroyed, and rebuilt when the forecast object changes.
 */
package com.zalrotra.common.weather.forecast;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrotra.senseflipclockweather.R;

import core.AppPreferences;
import core.ChartDefaults;
import core.ColorUtils;
import core.DayHeaderGraph;
import core.ForecastConfig;
import core.ForecastFormatter;
import core.FontLoader;
import core.GraphLayoutListener;
import core.HumidityGraph;
import core.LocationStore;
import core.PopulateGraphsTask;
import core.PrecipitationGraph;
import core.PressureGraph;
import core.TemperatureGraph;
import core.UnitLabels;
import core.WindGraph;

public class FragmentWeatherGraphsDaily extends BaseForecastFragment
        implements android.view.View.OnClickListener {

    /**
     * Image views that receive each graph's bitmap; they are assigned in setupViews and resized in
     * populateGraphs.
     */
    ImageView daysHeaderView = null;
    ImageView temperatureView = null;
    ImageView humidityView = null;
    ImageView windView = null;
    ImageView precipitationQuantityView = null;
    ImageView precipitationPercentageView = null;
    ImageView pressureView = null;
    /**
     * These are the titles column and the graphs column; setupViews turns off over-scroll on both.
     */
    public ScrollView titlesScrollView = null;
    public ScrollView graphsScrollView = null;

    /**
     * Read once in setupViews. It decides which rows are hidden and whether a pressure graph is
     * built and drawn.
     */
    private ForecastConfig.ForecastConfigEntry unitSettings;

    /**
     * Graph objects are created in populateGraphs only when null and keep the forecast they were
     * built with.
     */
    DayHeaderGraph dayHeaderGraph;
    TemperatureGraph temperatureGraph;
    HumidityGraph humidityGraph;
    WindGraph windGraph;
    PrecipitationGraph precipitationQuantityGraph;
    PrecipitationGraph precipitationPercentageGraph;
    PressureGraph pressureGraph;

    /**
     * Filled from resources in setupViews and shown by updateTitle.
     */
    private String title = "";

    /**
     * Set from the inflated layout in onCreateView and from the created view in onViewCreated or
     * onDeferredViewCreated.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In deferred mode the base class's view is returned, and setupViews runs later from
        // onDeferredViewCreated.
        if (deferred) return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.forecast_graphs_daily, container, false);

        // setupViews reads from rootView, so it can only run after inflation.
        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The deferred path refreshes from onDeferredViewCreated instead.
        if (deferred) return;

        rootView = view;
        refreshData();
    }

    @Override
    protected final void onDeferredViewCreated(View view) {

        // Only the deferred path acts here, because the normal path ran setupViews in onCreateView
        // and refreshed in onViewCreated.
        if (!deferred) return;

        rootView = view;
        setupViews();
        refreshData();
    }

    private void setupViews() {

        // Kept in unitSettings for the visibility checks below and the pressure checks in
        // populateGraphs.
        unitSettings = AppPreferences.getForecastConfig(getActivity());

        forecastIndex = 0;
        retryCount = 0;

        title = getResources().getString(R.string.forecast_dailyForecast);

        daysHeaderView = rootView.findViewById(R.id.graphDaysHeader);
        temperatureView = rootView.findViewById(R.id.graphTemperature);
        humidityView = rootView.findViewById(R.id.graphHumidity);
        windView = rootView.findViewById(R.id.graphWind);
        precipitationQuantityView = rootView.findViewById(R.id.graphPrecipitationQuantity);
        precipitationPercentageView = rootView.findViewById(R.id.graphPrecipitationPercentage);
        pressureView = rootView.findViewById(R.id.graphPressure);

        titlesScrollView = rootView.findViewById(R.id.verticalScrollViewTitles);
        graphsScrollView = rootView.findViewById(R.id.verticalScrollViewGraphs);

        // If any of these scroll views is missing, the exception is printed and the rest of
        // setupViews still runs.
        try {
            titlesScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            graphsScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            rootView.findViewById(R.id.horizontalScrollView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A disabled row hides both its title layout and its graph layout.
        if (!ForecastFormatter.showPrecipitationPercentage(unitSettings)) {
            rootView.findViewById(R.id.layoutTitlePrecipitationPercentage).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutPrecipitationPercentage).setVisibility(View.GONE);
        }

        if (!ForecastFormatter.showPrecipitationQuantity(unitSettings)) {
            rootView.findViewById(R.id.layoutTitlePrecipitationQuantity).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutPrecipitationQuantity).setVisibility(View.GONE);
        }

        if (!ForecastFormatter.showPressure(unitSettings)) {
            rootView.findViewById(R.id.layoutTitlePressure).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutPressure).setVisibility(View.GONE);
        }

        // A new listener, holding this fragment, is added every time setupViews runs.
        graphsScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new GraphLayoutListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases the graphs but keeps the objects, so the next populateGraphs reuses
        // them.
        releaseGraphs(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the view also nulls the graphs, so populateGraphs builds new ones for the
        // next view.
        releaseGraphs(true);
    }

    /**
     * Calls release() on every non-null graph; when removing is true it also nulls each field so
     * it is created again. It is called with false from onPause, and with true from onDestroyView
     * and from populateGraphs when the forecast changes.
     */
    private void releaseGraphs(boolean removing) {
        if (dayHeaderGraph != null) {
            dayHeaderGraph.release();
            if (removing) {
                dayHeaderGraph = null;
            }
        }

        if (temperatureGraph != null) {
            temperatureGraph.release();
            if (removing) {
                temperatureGraph = null;
            }
        }

        if (precipitationQuantityGraph != null) {
            precipitationQuantityGraph.release();
            if (removing) {
                precipitationQuantityGraph = null;
            }
        }

        if (precipitationPercentageGraph != null) {
            precipitationPercentageGraph.release();
            if (removing) {
                precipitationPercentageGraph = null;
            }
        }

        if (windGraph != null) {
            windGraph.release();
            if (removing) {
                windGraph = null;
            }
        }

        if (humidityGraph != null) {
            humidityGraph.release();
            if (removing) {
                humidityGraph = null;
            }
        }

        if (pressureGraph != null) {
            pressureGraph.release();
            if (removing) {
                pressureGraph = null;
            }
        }
    }

    @Override
    public void onClick(final View view) {

    }

    @Override
    public final void refreshData() {

        // Without a forecast nothing is sent; a later refreshData call draws the graphs.
        if (getForecast() == null) {
            return;
        }

        try {
            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // posts it.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new PopulateGraphsTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the fccTitle text to the title read in setupViews. It returns early when the fragment
     * is not added, has no root view, or its activity is gone or finishing.
     */
    public static void updateTitle(FragmentWeatherGraphsDaily fragment) {

        try {
            if (!fragment.isAdded()) {
                return;
            }

            if (fragment.rootView == null) return;

            TextView t;
            t = fragment.rootView.findViewById(R.id.fccTitle);

            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            t.setTypeface(FontLoader.load("roboto-regular.ttf", fragment.getActivity().getApplicationContext()));
            t.setText(fragment.title);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the drawing for PopulateGraphsTask. It returns without changes when there is no root
     * view or the activity is gone or finishing, and any exception after that is printed and
     * swallowed.
     */
    public static void populateGraphs(FragmentWeatherGraphsDaily fragment) {

        try {
            if (fragment.rootView == null) {
                return;
            }

            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            TextView titleTemperature = fragment.rootView.findViewById(R.id.titleTemperature);
            TextView titleTemperatureCurrentValue = fragment.rootView.findViewById(R.id.titleTemperatureCurrentValue);
            TextView titlePrecipitationQuantity = fragment.rootView.findViewById(R.id.titlePrecipitationQuantity);
            TextView titlePrecipitationPercentage = fragment.rootView.findViewById(R.id.titlePrecipitationPercentage);
            TextView titlePressure = fragment.rootView.findViewById(R.id.titlePressure);
            TextView titleWind = fragment.rootView.findViewById(R.id.titleWind);
            TextView titleHumidity = fragment.rootView.findViewById(R.id.titleHumidity);

            titleTemperature.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));
            titleTemperatureCurrentValue.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));
            titlePrecipitationQuantity.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));
            titlePrecipitationPercentage.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));
            titlePressure.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));
            titleWind.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));
            titleHumidity.setTypeface(FontLoader.load("roboto-medium.ttf", fragment.getActivity()));

            titleTemperature.setText(fragment.getActivity().getResources().getString(R.string.fc_temperature) +
                    " (" + UnitLabels.getTemperatureLabel(fragment.getActivity(),
                    AppPreferences.getTemperatureUnit(fragment.getActivity())) + ")");
            // Today's high and low come from the first day of location 0's daily forecast and are
            // converted to the display unit. They only reach TemperatureGraph when that graph is
            // constructed, so a reused graph keeps the values it was built with.
            int todayHi = ForecastFormatter.toDisplayValue(LocationStore.getInstance(fragment.getActivity()).getLocation(0).dailyForecast.getDay(0).highTemp, AppPreferences.getTemperatureUnitCode(fragment.getActivity()));
            int todayLow = ForecastFormatter.toDisplayValue(LocationStore.getInstance(fragment.getActivity()).getLocation(0).dailyForecast.getDay(0).lowTemp, AppPreferences.getTemperatureUnitCode(fragment.getActivity()));
            // The current-value title is hidden in this daily view.
            titleTemperatureCurrentValue.setVisibility(View.GONE);

            titlePrecipitationPercentage.setText(fragment.getActivity().getResources().getString(R.string.fc_precipitation) + " (%)");
            titlePrecipitationQuantity.setText(fragment.getActivity().getResources().getString(R.string.fc_precipitation) + " (" + UnitLabels.getPrecipitationLabel(fragment.getActivity(),
                    AppPreferences.getPrecipitationUnit(fragment.getActivity())) + ")");
            titlePressure.setText(fragment.getActivity().getResources().getString(R.string.fc_pressure) + " (" + UnitLabels.getPressureLabel(fragment.getActivity(),
                    AppPreferences.getPressureUnit(fragment.getActivity())) + ")");

            titleWind.setText(fragment.getActivity().getResources().getString(R.string.fc_wind) +
                    " (" + UnitLabels.getWindLabel(fragment.getActivity(),
                    AppPreferences.getWindUnit(fragment.getActivity())) + ")");

            titleHumidity.setText(fragment.getActivity().getResources().getString(R.string.fc_humidity) + " (%)");

            // Each graph keeps the forecast it was built with and draws that forecast
            // (graph.forecast below), so graphs built from an earlier forecast are dropped and rebuilt.
            if (fragment.dayHeaderGraph != null && fragment.dayHeaderGraph.forecast != fragment.getForecast()) {
                // Nulls all seven graphs so that each is built again below. Only the day header's
                // forecast is compared.
                fragment.releaseGraphs(true);
            }
            if (fragment.dayHeaderGraph == null) {
                fragment.dayHeaderGraph = new DayHeaderGraph(fragment.getActivity(), fragment.getForecast());
            }
            if (fragment.temperatureGraph == null) {
                fragment.temperatureGraph = new TemperatureGraph(fragment.getActivity(), fragment.getForecast(), todayHi, todayLow);
            }
            if (fragment.windGraph == null) {
                fragment.windGraph = new WindGraph(fragment.getActivity(), fragment.getForecast());
            }
            if (fragment.precipitationQuantityGraph == null) {
                fragment.precipitationQuantityGraph = new PrecipitationGraph(fragment.getActivity(), fragment.getForecast(), false);
            }
            if (fragment.precipitationPercentageGraph == null) {
                fragment.precipitationPercentageGraph = new PrecipitationGraph(fragment.getActivity(), fragment.getForecast(), true);
            }
            if (fragment.humidityGraph == null) {
                fragment.humidityGraph = new HumidityGraph(fragment.getActivity(), fragment.getForecast());
            }
            // The pressure graph is only created when the config shows pressure; otherwise it
            // stays null and its drawing below is skipped under the same check.
            if (ForecastFormatter.showPressure(fragment.unitSettings)) {
                if (fragment.pressureGraph == null) {
                    fragment.pressureGraph = new PressureGraph(fragment.getActivity(), fragment.getForecast());
                }
            }

            // Width per day is the hourly-width dimension divided by HOUR_WIDTH_DIVISOR and
            // truncated to int, then multiplied by the day count. For example, a 960 px dimension
            // and a divisor of 4 give 240 px a day, so 7 days give 1680 px.
            int graphWidth = (int) (fragment.getResources().getDimension(R.dimen.graph_hourly_width)
                    / ChartDefaults.HOUR_WIDTH_DIVISOR);
            graphWidth *= fragment.getForecast().getDays().size();

            // stretch the graphs to at least the screen width
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                // The graph is widened to at least the screen width minus both left margins. For
                // example, a 1080 px screen with a 16 px margin gives 1048, so 5 days at 200 px
                // (1000) become 1048. The comparison doubles the float margin, but the assignment
                // doubles it after truncating to int.
                if (graphWidth < ColorUtils.getScreenWidth(fragment.getActivity()) - fragment.getResources().getDimension(R.dimen.graph_title_leftMargin) * 2) {
                    graphWidth = ColorUtils.getScreenWidth(fragment.getActivity()) - (int) fragment.getResources().getDimension(R.dimen.graph_title_leftMargin) * 2;
                }
            }

            // All seven views get the same width, including those in hidden rows, so the columns
            // line up.
            fragment.daysHeaderView.getLayoutParams().width = graphWidth;
            fragment.temperatureView.getLayoutParams().width = graphWidth;
            fragment.precipitationQuantityView.getLayoutParams().width = graphWidth;
            fragment.precipitationPercentageView.getLayoutParams().width = graphWidth;
            fragment.windView.getLayoutParams().width = graphWidth;
            fragment.humidityView.getLayoutParams().width = graphWidth;
            fragment.pressureView.getLayoutParams().width = graphWidth;

            // FIT_XY stretches each bitmap to fill its view exactly.
            fragment.daysHeaderView.setScaleType(ImageView.ScaleType.FIT_XY);
            fragment.temperatureView.setScaleType(ImageView.ScaleType.FIT_XY);
            fragment.windView.setScaleType(ImageView.ScaleType.FIT_XY);
            fragment.precipitationQuantityView.setScaleType(ImageView.ScaleType.FIT_XY);
            fragment.precipitationPercentageView.setScaleType(ImageView.ScaleType.FIT_XY);
            fragment.humidityView.setScaleType(ImageView.ScaleType.FIT_XY);
            fragment.pressureView.setScaleType(ImageView.ScaleType.FIT_XY);

            fragment.daysHeaderView.setAdjustViewBounds(true);
            fragment.temperatureView.setAdjustViewBounds(true);
            fragment.windView.setAdjustViewBounds(true);
            fragment.precipitationQuantityView.setAdjustViewBounds(true);
            fragment.precipitationPercentageView.setAdjustViewBounds(true);
            fragment.humidityView.setAdjustViewBounds(true);
            fragment.pressureView.setAdjustViewBounds(true);

            // day header
            DayHeaderGraph dayHeaderGraph = fragment.dayHeaderGraph;
            int graphHeight = (int) fragment.getResources().getDimension(R.dimen.graph_daily_day_height);
            // Each Paint is only built when its field is null, so a graph object that is reused
            // keeps the paints it already has.
            if (dayHeaderGraph.dayPaint == null) {
                dayHeaderGraph.dayPaint = new Paint();
                dayHeaderGraph.dayPaint.setAntiAlias(true);
                dayHeaderGraph.dayPaint.setTextAlign(Paint.Align.CENTER);
                dayHeaderGraph.dayPaint.setTextSize(dayHeaderGraph.textSize);
                dayHeaderGraph.dayPaint.setStyle(Paint.Style.FILL);
                dayHeaderGraph.dayPaint.setColor(ChartDefaults.headerTextColor);
                dayHeaderGraph.dayPaint.setTypeface(Typeface.create(FontLoader.load(ChartDefaults.headerFontName, dayHeaderGraph.context), Typeface.BOLD));
            }
            if (dayHeaderGraph.weekendBackPaint == null) {
                dayHeaderGraph.weekendBackPaint = new Paint();
                dayHeaderGraph.weekendBackPaint.setAntiAlias(true);
                dayHeaderGraph.weekendBackPaint.setStyle(Paint.Style.FILL);
                dayHeaderGraph.weekendBackPaint.setTextAlign(Paint.Align.CENTER);
                dayHeaderGraph.weekendBackPaint.setTextSize(dayHeaderGraph.textSize);
                dayHeaderGraph.weekendBackPaint.setColor(ContextCompat.getColor(dayHeaderGraph.context, R.color.wcv_weekend_back_color));
            }
            if (dayHeaderGraph.weekendTextPaint == null) {
                dayHeaderGraph.weekendTextPaint = new Paint();
                dayHeaderGraph.weekendTextPaint.setAntiAlias(true);
                dayHeaderGraph.weekendTextPaint.setTextAlign(Paint.Align.CENTER);
                dayHeaderGraph.weekendTextPaint.setTextSize(dayHeaderGraph.textSize);
                dayHeaderGraph.weekendTextPaint.setStyle(Paint.Style.FILL);
                dayHeaderGraph.weekendTextPaint.setColor(ContextCompat.getColor(dayHeaderGraph.context, R.color.wcv_weekend_text_color));
                dayHeaderGraph.weekendTextPaint.setTypeface(Typeface.create(FontLoader.load(ChartDefaults.headerFontName, dayHeaderGraph.context), Typeface.BOLD));
            }
            // Order for each graph: prepare, allocate a bitmap at the computed size, set the
            // colours, draw the forecast stored in the graph, then hand the bitmap to its view.
            dayHeaderGraph.prepare();
            dayHeaderGraph.createBitmap(graphWidth, graphHeight);
            dayHeaderGraph.backgroundColor = dayHeaderGraph.resolveColor(dayHeaderGraph.themeProvider.getTheme().dayBackgroundColor);
            dayHeaderGraph.textColor = dayHeaderGraph.resolveTextColor(dayHeaderGraph.themeProvider.getTheme().dayTextColor);
            dayHeaderGraph.draw(dayHeaderGraph.forecast);
            fragment.daysHeaderView.setImageBitmap(dayHeaderGraph.bitmap);

            // temperature
            TemperatureGraph temperatureGraph = fragment.temperatureGraph;
            graphHeight = (int) fragment.getResources().getDimension(R.dimen.graph_daily_temp_height);
            if (temperatureGraph.temperaturePaint == null) {
                temperatureGraph.temperaturePaint = new Paint();
                temperatureGraph.temperaturePaint.setAntiAlias(true);
                temperatureGraph.temperaturePaint.setTextAlign(Paint.Align.CENTER);
                temperatureGraph.temperaturePaint.setTextSize(ChartDefaults.temperatureTextSize);
                temperatureGraph.temperaturePaint.setStyle(Paint.Style.FILL);
                // a temperature color of 0 means the default header color
                temperatureGraph.temperaturePaint.setColor(temperatureGraph.temperatureColor == 0 ? ChartDefaults.headerTextColor : temperatureGraph.temperatureColor);
                temperatureGraph.temperaturePaint.setTypeface(Typeface.create(FontLoader.load(ChartDefaults.headerFontName, temperatureGraph.context), Typeface.BOLD));
            }
            if (temperatureGraph.labelPaint == null) {
                temperatureGraph.labelPaint = new Paint();
                temperatureGraph.labelPaint.setAntiAlias(true);
                temperatureGraph.labelPaint.setTextAlign(Paint.Align.CENTER);
                temperatureGraph.labelPaint.setTextSize(ChartDefaults.textSize);
                temperatureGraph.labelPaint.setStyle(Paint.Style.FILL);
                temperatureGraph.labelPaint.setColor(ChartDefaults.textColor);
                temperatureGraph.labelPaint.setTypeface(FontLoader.load(ChartDefaults.fontName, temperatureGraph.context));
            }
            // The unit is read from preferences on every redraw, so a change of unit takes effect
            // without rebuilding the graph.
            temperatureGraph.temperatureUnit = AppPreferences.getTemperatureUnitCode(temperatureGraph.context);
            temperatureGraph.dailyMode = true;
            temperatureGraph.prepare();
            temperatureGraph.createBitmap(graphWidth, graphHeight);
            // The start index and the selection, highlight and marker indices are reset on every
            // redraw.
            temperatureGraph.startIndex = 0;
            temperatureGraph.selectedIndex = -1;
            temperatureGraph.highlightIndex = -1;
            temperatureGraph.markerIndex = -1;
            temperatureGraph.draw(temperatureGraph.forecast);
            fragment.temperatureView.setImageBitmap(temperatureGraph.bitmap);

            // wind
            WindGraph windGraph = fragment.windGraph;
            // Wind, humidity and pressure use the shared graph_daily_height; the header and
            // temperature rows have their own heights.
            graphHeight = (int) fragment.getResources().getDimension(R.dimen.graph_daily_height);
            if (windGraph.textPaint == null) {
                windGraph.textPaint = new Paint();
                windGraph.textPaint.setAntiAlias(true);
                windGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                windGraph.textPaint.setTextSize(ChartDefaults.textSize);
                windGraph.textPaint.setStyle(Paint.Style.FILL);
                windGraph.textPaint.setColor(ChartDefaults.textColor);
                windGraph.textPaint.setTypeface(FontLoader.load(ChartDefaults.fontName, windGraph.context));
            }
            windGraph.prepare();
            windGraph.createBitmap(graphWidth, graphHeight);
            windGraph.startIndex = 0;
            windGraph.selectedIndex = -1;
            windGraph.highlightIndex = -1;
            windGraph.draw(windGraph.forecast);
            fragment.windView.setImageBitmap(windGraph.bitmap);

            // precipitation
            fragment.precipitationQuantityGraph.render(fragment.precipitationQuantityView, graphWidth,
                    (int) fragment.getResources().getDimension(R.dimen.graph_daily_height));

            // The config is read again from preferences here, unlike the pressure check, which
            // uses unitSettings from setupViews.
            if (ForecastFormatter.showPrecipitationPercentage(AppPreferences.getForecastConfig(fragment.getActivity()))) {
                fragment.precipitationPercentageGraph.render(fragment.precipitationPercentageView, graphWidth,
                        (int) fragment.getResources().getDimension(R.dimen.graph_daily_height));
            }

            // humidity
            HumidityGraph humidityGraph = fragment.humidityGraph;
            graphHeight = (int) fragment.getResources().getDimension(R.dimen.graph_daily_height);
            if (humidityGraph.textPaint == null) {
                humidityGraph.textPaint = new Paint();
                humidityGraph.textPaint.setAntiAlias(true);
                humidityGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                humidityGraph.textPaint.setTextSize(ChartDefaults.textSize);
                humidityGraph.textPaint.setStyle(Paint.Style.FILL);
                humidityGraph.textPaint.setColor(ChartDefaults.textColor);
                humidityGraph.textPaint.setTypeface(FontLoader.load(ChartDefaults.fontName, humidityGraph.context));
            }
            humidityGraph.prepare();
            humidityGraph.createBitmap(graphWidth, graphHeight);
            humidityGraph.startIndex = 0;
            humidityGraph.selectedIndex = -1;
            humidityGraph.highlightIndex = -1;
            humidityGraph.draw(humidityGraph.forecast);
            fragment.humidityView.setImageBitmap(humidityGraph.bitmap);

            // pressure
            if (ForecastFormatter.showPressure(fragment.unitSettings)) {
                PressureGraph pressureGraph = fragment.pressureGraph;
                graphHeight = (int) fragment.getResources().getDimension(R.dimen.graph_daily_height);
                pressureGraph.prepare();
                pressureGraph.createBitmap(graphWidth, graphHeight);
                pressureGraph.startIndex = 0;
                pressureGraph.selectedIndex = -1;
                pressureGraph.highlightIndex = -1;
                pressureGraph.draw(pressureGraph.forecast);
                fragment.pressureView.setImageBitmap(pressureGraph.bitmap);
            }

        } catch (Exception e) {
            // A failure part-way leaves the graphs drawn before it in place and the rest
            // unchanged.
            e.printStackTrace();
        }
    }

    @Override
    protected final int getLayout() {
        // This is the same layout that onCreateView inflates on the non-deferred path.
        return R.layout.forecast_graphs_daily;
    }

}
