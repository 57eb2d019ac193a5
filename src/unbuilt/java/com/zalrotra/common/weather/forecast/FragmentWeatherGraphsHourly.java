/*
 * Shows an hourly forecast as a column of graph rows: a condition header, then temperature,
 * precipitation, wind, humidity, dew point and pressure, each drawn into a bitmap and set on an
 * ImageView. A fresh view is inflated and wired in onCreateView and onViewCreated; a retained view
 * goes through attachView instead, and the viewRetained flag makes each path skip the other. Both
 * paths end in refreshData, which sets the header title and posts a UiUpdateRunnable for this
 * fragment to the UI thread. The static drawGraphs method rebuilds every graph object from the
 * current forecast and start index. The graph objects are shared fields: onPause recycles them,
 * and onDestroyView recycles and drops them.
 */
package com.zalrotra.common.weather.forecast;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrotra.senseflipclockweather.R;

import util.AppLogger;
import util.AppPreferences;
import util.ChartDefaults;
import util.ConditionGraph;
import util.DewPointGraph;
import util.ForecastConfig;
import util.ForecastFormatter;
import util.FontLoader;
import util.GraphLayoutListener;
import util.HumidityGraph;
import util.LocationStore;
import util.PrecipitationGraph;
import util.PressureGraph;
import util.TemperatureGraph;
import util.UiUpdateRunnable;
import util.UnitLabels;
import util.WindGraph;

/**
 * Also registered as a click listener, but onClick does nothing, so clicks on this fragment have
 * no effect.
 */
public class FragmentWeatherGraphsHourly extends BaseForecastFragment implements View.OnClickListener {
    /**
     * Forecast settings read in initViews. They decide whether the precipitation-percentage and
     * precipitation-quantity rows stay visible, and drawGraphs reads them again before drawing the
     * percentage graph.
     */
    private ForecastConfig.ForecastConfigEntry settings;
    /**
     * Root of the graph layout. It is assigned in onCreateView, onViewCreated or attachView, and
     * it can be null before those run, which is why updateTitle and drawGraphs check it first.
     */
    private View rootView;

    /**
     * Graph objects are created lazily in drawGraphs. onPause recycles them but keeps them, and
     * onDestroyView recycles them and sets them to null, so any of them may be null between those
     * points.
     */
    ConditionGraph conditionGraph;
    TemperatureGraph temperatureGraph;
    PrecipitationGraph precipitationQuantityGraph;
    PrecipitationGraph precipitationPercentageGraph;
    WindGraph windGraph;
    HumidityGraph humidityGraph;
    DewPointGraph dewPointGraph;
    PressureGraph pressureGraph;

    /**
     * Header text for the fcc title view, loaded from resources in both onCreateView and
     * initViews. The second load means a retained view entering through attachView still gets it.
     */
    private String title = "";
    /**
     * Targets for the graph bitmaps, looked up in initViews. drawGraphs sets each graph's bitmap
     * on the matching view.
     */
    ImageView conditionHeaderView = null;
    ImageView temperatureView = null;
    ImageView humidityView = null;
    ImageView dewPointView = null;
    ImageView windView = null;
    ImageView precipitationQuantityView = null;
    ImageView precipitationPercentageView = null;
    ImageView pressureView = null;

    /**
     * Title column and graph column scroll views, found in initViews. Over-scroll is turned off on
     * both, and on the horizontal scroll view too.
     */
    public ScrollView titlesScrollView = null;
    public ScrollView graphsScrollView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is reused as it stands. The base class result is returned, and the
        // reset, inflation and lookups below are skipped; attachView does that work for this case.
        if (viewRetained) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // The base result is ignored here because this method inflates its own layout, the same
        // one named by getLayoutId.
        super.onCreateView(inflater, container, savedInstanceState);

        // A fresh view starts at the first hour and the first page.
        selectedHour = 0;
        currentPage = 0;

        title = getResources().getString(R.string.forecast_hourlyForecast);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.forecast_graphs_hourly, container, false);

        // initViews needs rootView to be set, so it must run after the inflate.
        initViews();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With a retained view, attachView has already set rootView and refreshed the data.
        // Returning here also skips the base onViewCreated call.
        if (viewRetained) {
            return;
        }
        rootView = view;
        // The data refresh runs before the base onViewCreated call.
        refreshData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected final void attachView(View rootView) {
        // This only acts for a retained view. A freshly inflated view is handled by onCreateView
        // and onViewCreated, so doing it here too would repeat the setup and the refresh.
        if (!viewRetained) {
            return;
        }
        this.rootView = rootView;
        // The view lookups must run before refreshData so that the title and graphs find their
        // views under the new root.
        initViews();
        refreshData();
    }

    @Override
    protected final int getLayoutId() {
        // Must name the same layout that onCreateView inflates.
        return R.layout.forecast_graphs_hourly;
    }

    private void initViews() {
        // Settings are read again on every initViews call, so a change takes effect each time a
        // view is created or reattached.
        settings = AppPreferences.getForecastSettings(getActivity());

        title = getResources().getString(R.string.forecast_hourlyForecast);

        conditionHeaderView = (ImageView) rootView.findViewById(R.id.graphHourConditionHeader);
        temperatureView = (ImageView) rootView.findViewById(R.id.graphTemperature);
        humidityView = (ImageView) rootView.findViewById(R.id.graphHumidity);
        dewPointView = (ImageView) rootView.findViewById(R.id.graphDewPoint);
        windView = (ImageView) rootView.findViewById(R.id.graphWind);
        precipitationQuantityView = (ImageView) rootView.findViewById(R.id.graphPrecipitationQuantity);
        precipitationPercentageView = (ImageView) rootView.findViewById(R.id.graphPrecipitationPercentage);
        pressureView = (ImageView) rootView.findViewById(R.id.graphPressure);

        titlesScrollView = (ScrollView) rootView.findViewById(R.id.verticalScrollViewTitles);
        graphsScrollView = (ScrollView) rootView.findViewById(R.id.verticalScrollViewGraphs);

        // If any of the three scroll views is missing, the exception is printed and setup
        // continues. The over-scroll calls after the failing one are then skipped.
        try {
            titlesScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            graphsScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rootView.findViewById(R.id.horizontalScrollView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the title row and the graph row are hidden, so the two columns keep the same rows.
        if (!ForecastFormatter.shouldShowPrecipitationPercentage(settings)) {
            rootView.findViewById(R.id.layoutTitlePrecipitationPercentage).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutPrecipitationPercentage).setVisibility(View.GONE);
        }

        if (!ForecastFormatter.shouldShowPrecipitationQuantity(settings)) {
            rootView.findViewById(R.id.layoutTitlePrecipitationQuantity).setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutPrecipitationQuantity).setVisibility(View.GONE);
        }

        // The listener is built with this fragment and attached to the graph column's view tree,
        // which reports each global layout pass of that tree.
        graphsScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new GraphLayoutListener(this));
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause only recycles the graphs and keeps the objects; onDestroyView is the call that
        // drops them.
        releaseGraphs(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so the graph objects are dropped as well as recycled.
        releaseGraphs(true);
    }

    // Recycles every graph; the graph objects themselves are dropped only on a full release.
    private void releaseGraphs(boolean fullRelease) {
        // Each graph is checked for null because drawGraphs creates them lazily. Before the first
        // draw, or after a full release, some or all of them are null, and every block handles
        // that case alone.
        if (conditionGraph != null) {
            conditionGraph.recycle();
            if (fullRelease) {
                conditionGraph = null;
            }
        }

        if (temperatureGraph != null) {
            temperatureGraph.recycle();
            if (fullRelease) {
                temperatureGraph = null;
            }
        }

        if (precipitationQuantityGraph != null) {
            precipitationQuantityGraph.recycle();
            if (fullRelease) {
                precipitationQuantityGraph = null;
            }
        }

        if (precipitationPercentageGraph != null) {
            precipitationPercentageGraph.recycle();
            if (fullRelease) {
                precipitationPercentageGraph = null;
            }
        }

        if (windGraph != null) {
            windGraph.recycle();
            if (fullRelease) {
                windGraph = null;
            }
        }

        if (humidityGraph != null) {
            humidityGraph.recycle();
            if (fullRelease) {
                humidityGraph = null;
            }
        }

        if (dewPointGraph != null) {
            dewPointGraph.recycle();
            if (fullRelease) {
                dewPointGraph = null;
            }
        }

        if (pressureGraph != null) {
            pressureGraph.recycle();
            if (fullRelease) {
                pressureGraph = null;
            }
        }
    }

    @Override
    public final void refreshData() {
        // With no forecast there is nothing to draw, so even the title is left unchanged.
        if (getForecast() == null) {
            return;
        }

        try {
            updateTitle();
            // The UI update is posted only while the activity exists and is not finishing. Any
            // exception is printed instead of thrown, so a failed refresh leaves the screen as it
            // was.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new UiUpdateRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTitle() {
        try {
            // Returns early when the fragment is not attached or has no view yet, for example if
            // refreshData runs before onViewCreated.
            if (!isAdded()) return;
            if (rootView == null) return;
            final TextView headerTitle = (TextView) rootView.findViewById(R.id.fccTitle);
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The font is loaded with the application context, not the activity.
                headerTitle.setTypeface(FontLoader.loadFont("roboto-regular.ttf", getActivity().getApplicationContext()));
                headerTitle.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and reads and writes the fragment's fields through f. It redraws every graph row
     * from the current forecast, and an exception at any step is printed and stops the rows after
     * that step from being drawn.
     */
    public static void drawGraphs(FragmentWeatherGraphsHourly f) {
        try {
            if (f.rootView == null) return;
            // Nothing is drawn while the activity is missing or finishing, because each resource,
            // font and preference below is read through it.
            if (f.getActivity() != null && !f.getActivity().isFinishing()) {
                TextView temperatureTitle = (TextView) f.rootView.findViewById(R.id.titleTemperature);
                TextView temperatureCurrentTitle = (TextView) f.rootView.findViewById(R.id.titleTemperatureCurrentValue);
                TextView precipitationQuantityTitle = (TextView) f.rootView.findViewById(R.id.titlePrecipitationQuantity);
                TextView precipitationPercentageTitle = (TextView) f.rootView.findViewById(R.id.titlePrecipitationPercentage);
                TextView pressureTitle = (TextView) f.rootView.findViewById(R.id.titlePressure);
                TextView windTitle = (TextView) f.rootView.findViewById(R.id.titleWind);
                TextView humidityTitle = (TextView) f.rootView.findViewById(R.id.titleHumidity);
                TextView dewPointTitle = (TextView) f.rootView.findViewById(R.id.titleDewPoint);

                temperatureTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                temperatureCurrentTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                precipitationQuantityTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                precipitationPercentageTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                pressureTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                windTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                humidityTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));
                dewPointTitle.setTypeface(FontLoader.loadFont("roboto-medium.ttf", f.getActivity()));

                // The current temperature comes from config entry 0, converted to the user's
                // temperature scale. The same value labels the current-temperature title and is
                // passed to the temperature graph.
                final int currentTemperature = ForecastFormatter.convertTemperature(ForecastFormatter.getConfigEntry(f.getActivity(), 0).value, AppPreferences.getTemperatureScale(f.getActivity()));
                // When a location other than index 0 is selected, this title shows entry 0's
                // temperature with the name of location 0, for example 21° followed by that name.
                // At index 0 the title is hidden.
                if (f.getSelectedIndex() != 0) {
                    temperatureCurrentTitle.setText(currentTemperature + "° " + LocationStore.getInstance(f.getActivity()).getLocation(0).name);
                    temperatureCurrentTitle.setVisibility(View.VISIBLE);
                } else {
                    temperatureCurrentTitle.setVisibility(View.GONE);
                }

                // start is the first hourly entry passed to each graph. end is the count of
                // entries from start onward, for example 48 entries with start 5 gives 43, and it
                // is only logged.
                final int start = ForecastFormatter.getAvailablePoints(f.getActivity(), f.getForecast(), f.getSelectedIndex());
                final int end = f.getForecast().getHourlyForecast().getEntries().size() - start;
                AppLogger.logInfo(f.getActivity(), "start, avail points = " + start + ", " + end);

                // The forecast and start reach a graph only through its constructor, so the
                // graphs are fully released here and rebuilt with the current values.
                f.releaseGraphs(true);
                // Right after the full release every graph field is null, so each of these null
                // checks builds a new graph here.
                if (f.conditionGraph == null) {
                    f.conditionGraph = new ConditionGraph(f.getActivity(), f.getForecast(), start);
                }
                final ConditionGraph conditionGraph = f.conditionGraph;
                ImageView conditionHeaderView = f.conditionHeaderView;
                int headerWidth = (int) f.getResources().getDimension(R.dimen.graph_hourly_width);
                int headerHeight = (int) f.getResources().getDimension(R.dimen.graph_hourly_time_height);
                // Color -1 is opaque white as an Android int color, and the header text is the
                // bold form of the header font. The paint is built only when the graph has none.
                if (conditionGraph.textPaint == null) {
                    conditionGraph.textPaint = new Paint();
                    conditionGraph.textPaint.setAntiAlias(true);
                    conditionGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                    conditionGraph.textPaint.setTextSize(conditionGraph.textSize);
                    conditionGraph.textPaint.setStyle(Paint.Style.FILL);
                    conditionGraph.textPaint.setColor(-1);
                    conditionGraph.textPaint.setTypeface(Typeface.create(FontLoader.loadFont(ChartDefaults.headerFontName, conditionGraph.context), Typeface.BOLD));
                }
                // The scale is set before prepare so that the temperatures in the header use the
                // user's current unit.
                conditionGraph.temperatureScale = AppPreferences.getTemperatureScale(conditionGraph.context);
                conditionGraph.prepare();
                // The header uses the time-row height, not the graph height that the other rows
                // use. drawGraph draws onto the canvas field, and the view then shows the bitmap
                // field, both read after createBitmap.
                conditionGraph.createBitmap(headerWidth, headerHeight);
                // Sunrise and sunset hours come from the forecast's current condition and are set
                // before drawGraph, which runs next.
                conditionGraph.sunriseHour = conditionGraph.getSunriseHour(conditionGraph.forecast.getCurrentCondition().sunrise);
                conditionGraph.sunsetHour = conditionGraph.getSunsetHour(conditionGraph.forecast.getCurrentCondition().sunset);
                conditionGraph.drawGraph(conditionGraph.canvas);
                conditionHeaderView.setImageBitmap(conditionGraph.bitmap);

                if (f.temperatureGraph == null) {
                    f.temperatureGraph = new TemperatureGraph(f.getActivity(), f.getForecast(), start, currentTemperature);
                }
                if (f.precipitationQuantityGraph == null) {
                    f.precipitationQuantityGraph = new PrecipitationGraph(f.getActivity(), f.getForecast(), start, false);
                }
                if (f.precipitationPercentageGraph == null) {
                    f.precipitationPercentageGraph = new PrecipitationGraph(f.getActivity(), f.getForecast(), start, true);
                }
                if (f.windGraph == null) {
                    f.windGraph = new WindGraph(f.getActivity(), f.getForecast(), start);
                }
                if (f.humidityGraph == null) {
                    f.humidityGraph = new HumidityGraph(f.getActivity(), f.getForecast(), start);
                }
                if (f.dewPointGraph == null) {
                    f.dewPointGraph = new DewPointGraph(f.getActivity(), f.getForecast(), start);
                }
                if (f.pressureGraph == null) {
                    f.pressureGraph = new PressureGraph(f.getActivity(), f.getForecast(), start);
                }

                // The title carries the unit label for the chosen temperature unit, for example
                // Temperature followed by the unit in parentheses.
                temperatureTitle.setText(f.getActivity().getResources().getString(R.string.fc_temperature) + " (" + UnitLabels.getTemperatureLabel(f.getActivity(), AppPreferences.getTemperatureUnit(f.getActivity())) + ")");
                TemperatureGraph temperatureGraph = f.temperatureGraph;
                ImageView temperatureView = f.temperatureView;
                int temperatureWidth = (int) f.getResources().getDimension(R.dimen.graph_hourly_width);
                int temperatureHeight = (int) f.getResources().getDimension(R.dimen.graph_hourly_height);
                // Unlike the wind, humidity, dew point and pressure paints, this one takes its
                // text size from the graph's own textSize, not ChartDefaults.graphTextSize.
                if (temperatureGraph.textPaint == null) {
                    temperatureGraph.textPaint = new Paint();
                    temperatureGraph.textPaint.setAntiAlias(true);
                    temperatureGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                    temperatureGraph.textPaint.setTextSize(temperatureGraph.textSize);
                    temperatureGraph.textPaint.setStyle(Paint.Style.FILL);
                    temperatureGraph.textPaint.setColor(ChartDefaults.graphTextColor);
                    temperatureGraph.textPaint.setTypeface(FontLoader.loadFont(ChartDefaults.graphFontName, temperatureGraph.context));
                }
                // drawLabels is set for the temperature graph only. Offset, minValue, maxValue and
                // highlightIndex are reset to the same values on every draw, before drawGraph
                // runs.
                temperatureGraph.temperatureScale = AppPreferences.getTemperatureScale(temperatureGraph.context);
                temperatureGraph.drawLabels = true;
                temperatureGraph.prepare();
                temperatureGraph.createBitmap(temperatureWidth, temperatureHeight);
                temperatureGraph.offset = 0;
                temperatureGraph.minValue = -1;
                temperatureGraph.maxValue = -1;
                temperatureGraph.highlightIndex = -1;
                temperatureGraph.drawGraph(temperatureGraph.canvas);
                temperatureView.setImageBitmap(temperatureGraph.bitmap);

                precipitationQuantityTitle.setText(f.getActivity().getResources().getString(R.string.fc_precipitation) + " (" + UnitLabels.getPrecipitationLabel(f.getActivity(), AppPreferences.getPrecipitationUnit(f.getActivity())) + ")");
                // The precipitation-quantity graph draws itself into its view through drawIn with
                // the hourly width and height, instead of the step-by-step calls used for the
                // other rows.
                f.precipitationQuantityGraph.drawIn(f.precipitationQuantityView, (int) f.getResources().getDimension(R.dimen.graph_hourly_width), (int) f.getResources().getDimension(R.dimen.graph_hourly_height));

                // The percentage graph is drawn only when the settings show it, the same check
                // initViews used to hide its rows.
                if (ForecastFormatter.shouldShowPrecipitationPercentage(f.settings)) {
                    precipitationPercentageTitle.setText(f.getActivity().getResources().getString(R.string.fc_precipitation) + " (%)");
                    f.precipitationPercentageGraph.drawIn(f.precipitationPercentageView, (int) f.getResources().getDimension(R.dimen.graph_hourly_width), (int) f.getResources().getDimension(R.dimen.graph_hourly_height));
                }

                windTitle.setText(f.getActivity().getResources().getString(R.string.fc_wind) + " (" + UnitLabels.getWindLabel(f.getActivity(), AppPreferences.getWindUnit(f.getActivity())) + ")");
                WindGraph windGraph = f.windGraph;
                ImageView windView = f.windView;
                int windWidth = (int) f.getResources().getDimension(R.dimen.graph_hourly_width);
                int windHeight = (int) f.getResources().getDimension(R.dimen.graph_hourly_height);
                if (windGraph.textPaint == null) {
                    windGraph.textPaint = new Paint();
                    windGraph.textPaint.setAntiAlias(true);
                    windGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                    windGraph.textPaint.setTextSize(ChartDefaults.graphTextSize);
                    windGraph.textPaint.setStyle(Paint.Style.FILL);
                    windGraph.textPaint.setColor(ChartDefaults.graphTextColor);
                    windGraph.textPaint.setTypeface(FontLoader.loadFont(ChartDefaults.graphFontName, windGraph.context));
                }
                windGraph.prepare();
                windGraph.createBitmap(windWidth, windHeight);
                windGraph.offset = 0;
                windGraph.minValue = -1;
                windGraph.maxValue = -1;
                // Wind is the only row drawn through drawGraphFrom, which receives start directly.
                // The other rows were given start only through their constructors.
                windGraph.drawGraphFrom(windGraph.canvas, start);
                windView.setImageBitmap(windGraph.bitmap);

                // Humidity is a percentage, so its title has a fixed (%) suffix and no unit
                // preference.
                humidityTitle.setText(f.getActivity().getResources().getString(R.string.fc_humidity) + " (%)");
                HumidityGraph humidityGraph = f.humidityGraph;
                ImageView humidityView = f.humidityView;
                int humidityWidth = (int) f.getResources().getDimension(R.dimen.graph_hourly_width);
                int humidityHeight = (int) f.getResources().getDimension(R.dimen.graph_hourly_height);
                if (humidityGraph.textPaint == null) {
                    humidityGraph.textPaint = new Paint();
                    humidityGraph.textPaint.setAntiAlias(true);
                    humidityGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                    humidityGraph.textPaint.setTextSize(ChartDefaults.graphTextSize);
                    humidityGraph.textPaint.setStyle(Paint.Style.FILL);
                    humidityGraph.textPaint.setColor(ChartDefaults.graphTextColor);
                    humidityGraph.textPaint.setTypeface(FontLoader.loadFont(ChartDefaults.graphFontName, humidityGraph.context));
                }
                humidityGraph.prepare();
                humidityGraph.createBitmap(humidityWidth, humidityHeight);
                humidityGraph.offset = 0;
                humidityGraph.minValue = -1;
                humidityGraph.maxValue = -1;
                humidityGraph.drawGraph(humidityGraph.canvas);
                humidityView.setImageBitmap(humidityGraph.bitmap);

                // The dew point title has no unit suffix.
                dewPointTitle.setText(f.getActivity().getResources().getString(R.string.fc_dew_point));
                DewPointGraph dewPointGraph = f.dewPointGraph;
                ImageView dewPointView = f.dewPointView;
                int dewPointWidth = (int) f.getResources().getDimension(R.dimen.graph_hourly_width);
                int dewPointHeight = (int) f.getResources().getDimension(R.dimen.graph_hourly_height);
                if (dewPointGraph.textPaint == null) {
                    dewPointGraph.textPaint = new Paint();
                    dewPointGraph.textPaint.setAntiAlias(true);
                    dewPointGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                    dewPointGraph.textPaint.setTextSize(ChartDefaults.graphTextSize);
                    dewPointGraph.textPaint.setStyle(Paint.Style.FILL);
                    dewPointGraph.textPaint.setColor(ChartDefaults.graphTextColor);
                    dewPointGraph.textPaint.setTypeface(FontLoader.loadFont(ChartDefaults.graphFontName, dewPointGraph.context));
                }
                dewPointGraph.prepare();
                dewPointGraph.createBitmap(dewPointWidth, dewPointHeight);
                dewPointGraph.offset = 0;
                dewPointGraph.minValue = -1;
                dewPointGraph.maxValue = -1;
                dewPointGraph.drawGraph(dewPointGraph.canvas);
                dewPointView.setImageBitmap(dewPointGraph.bitmap);

                // The pressure title carries the label for the chosen pressure unit, the same way
                // the temperature and wind titles do.
                pressureTitle.setText(f.getActivity().getResources().getString(R.string.fc_pressure) + " (" + UnitLabels.getPressureLabel(f.getActivity(), AppPreferences.getPressureUnit(f.getActivity())) + ")");
                PressureGraph pressureGraph = f.pressureGraph;
                ImageView pressureView = f.pressureView;
                int pressureWidth = (int) f.getResources().getDimension(R.dimen.graph_hourly_width);
                int pressureHeight = (int) f.getResources().getDimension(R.dimen.graph_hourly_height);
                if (pressureGraph.textPaint == null) {
                    pressureGraph.textPaint = new Paint();
                    pressureGraph.textPaint.setAntiAlias(true);
                    pressureGraph.textPaint.setTextAlign(Paint.Align.CENTER);
                    pressureGraph.textPaint.setTextSize(ChartDefaults.graphTextSize);
                    pressureGraph.textPaint.setStyle(Paint.Style.FILL);
                    pressureGraph.textPaint.setColor(ChartDefaults.graphTextColor);
                    pressureGraph.textPaint.setTypeface(FontLoader.loadFont(ChartDefaults.graphFontName, pressureGraph.context));
                }
                // Same order as the other rows: prepare, create the bitmap, reset offset and
                // range, draw onto the canvas, then set the bitmap on the view.
                pressureGraph.prepare();
                pressureGraph.createBitmap(pressureWidth, pressureHeight);
                pressureGraph.offset = 0;
                pressureGraph.minValue = -1;
                pressureGraph.maxValue = -1;
                pressureGraph.drawGraph(pressureGraph.canvas);
                pressureView.setImageBitmap(pressureGraph.bitmap);
            }
        } catch (Exception e) {
            // A failure anywhere in drawGraphs is printed, and the rows that were not reached keep
            // whatever they showed before.
            e.printStackTrace();
        }
    }
}
