/*
 * Draws the hourly forecast as a stack of chart bitmaps (condition header, temperature,
 * precipitation amount and percentage, wind, humidity, pressure) and shows each in its own
 * ImageView. onCreateView inflates the layout, finds the image and scroll views, turns off
 * overscroll, hides the precipitation-percentage rows when the provider cannot supply them, and
 * attaches a GraphsLayoutListener. onResume loads the title and calls updateGraphs, which creates
 * any missing graph object and redraws every chart. onStop frees the bitmaps but keeps the graph
 * objects. onDestroyView and onForecastUpdated also null the fields, so the next updateGraphs
 * builds them again from the current weather data.
 */
package com.zalrotra.weather.forecast;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrotra.utilities.TypefaceLoader;
import com.zalrotra.weather.GraphPointCounter;
import com.zalrotra.weather.R;
import com.zalrotra.weather.WeatherProvider;
import com.zalrotra.weather.base.UnitFormatter;
import com.zalrotra.weather.base.WeatherSettings;
import com.zalrotra.weather.helpers.ForecastCalculator;
import com.zalrotra.weather.graphs.charts.ConditionHeaderGraph;
import com.zalrotra.weather.graphs.charts.HumidityGraph;
import com.zalrotra.weather.graphs.charts.PrecipitationGraph;
import com.zalrotra.weather.graphs.charts.PressureGraph;
import com.zalrotra.weather.graphs.charts.TemperatureGraph;
import com.zalrotra.weather.graphs.charts.WindGraph;

public class FragmentWeatherGraphsHourly extends BaseForecastFragment implements View.OnClickListener {

    /**
     * Graph objects are created lazily in updateGraphs and reused across resumes; a null field
     * means the next updateGraphs builds that graph from whatever getWeatherData() returns at that
     * moment.
     */
    TemperatureGraph temperatureGraph;
    PrecipitationGraph precipitationQuantityGraph;
    PrecipitationGraph precipitationPercentageGraph;
    ConditionHeaderGraph conditionGraph;
    WindGraph windGraph;
    HumidityGraph humidityGraph;
    PressureGraph pressureGraph;

    boolean isInitialLoad = true;

    private ScrollView scrollView = null;
    /**
     * Stays empty until onResume loads the hourly title string, so updateGraphs only shows a real
     * title once the fragment has resumed.
     */
    private String forecastTitle = "";

    // graph views
    ImageView conditionHeaderImage = null;
    ImageView temperatureImage = null;
    ImageView humidityImage = null;
    ImageView pressureImage = null;
    ImageView precipitationQuantityImage = null;
    ImageView precipitationPercentageImage = null;
    ImageView windImage = null;

    /**
     * Two vertical scroll views, one for the row titles and one for the charts; onCreateView turns
     * off overscroll on both and adds the layout listener to the charts one.
     */
    ScrollView titlesScrollView = null;
    ScrollView graphsScrollView = null;

    public FragmentWeatherGraphsHourly () {

    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base fragment's onCreateView runs first, but its returned view is discarded in
        // favour of the layout inflated below.
        super.onCreateView(inf, container, savedInstanceState);

        // reset offsets kept by the base fragment
        graphOffsetStart = 0;
        graphOffsetEnd = 0;

        View v = inf.inflate(R.layout.forecast_graphs_hourly, container, false);

        // graph views
        conditionHeaderImage = (ImageView) v.findViewById(R.id.graphHourConditionHeader);
        temperatureImage = (ImageView) v.findViewById(R.id.graphTemperature);
        humidityImage = (ImageView) v.findViewById(R.id.graphHumidity);
        windImage = (ImageView) v.findViewById(R.id.graphWind);
        precipitationQuantityImage = (ImageView) v.findViewById(R.id.graphPrecipitationQuantity);
        precipitationPercentageImage = (ImageView) v.findViewById(R.id.graphPrecipitationPercentage);
        pressureImage = (ImageView) v.findViewById(R.id.graphPressure);

        titlesScrollView = (ScrollView) v.findViewById(R.id.verticalScrollViewTitles);
        graphsScrollView = (ScrollView) v.findViewById(R.id.verticalScrollViewGraphs);

        // setOverScrollMode exists only from API level 9. The try block logs any failure here,
        // such as a missing horizontal scroll view, and lets onCreateView carry on.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                titlesScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                graphsScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                HorizontalScrollView s = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView);
                s.setOverScrollMode(View.OVER_SCROLL_NEVER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both the title row and the chart row are hidden so the titles column stays lined up with
        // the charts; updateGraphs skips rendering this chart for the same condition.
        if (!supportsPrecipitationPercentage()) {
            RelativeLayout lp = (RelativeLayout) v.findViewById(R.id.layoutTitlePrecipitationPercentage);
            lp.setVisibility(View.GONE);
            lp = (RelativeLayout) v.findViewById(R.id.layoutPrecipitationPercentage);
            lp.setVisibility(View.GONE);
        }

        // A new listener is added each time the view is created, on the observer of the freshly
        // inflated charts scroll view.
        final ViewTreeObserver observer = graphsScrollView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new GraphsLayoutListener(this));

        // The view was just built from current settings, so the shared refresh flag is cleared.
        WeatherSettings.getInstance().setRefreshNeeded(getActivity(), false);

        isInitialLoad = false;

        return v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is read on every resume, before updateGraphs, which writes it into the title
        // view.
        forecastTitle = getResources().getString(R.string.forecast_hourlyForecast);
        // After onStop has recycled the bitmaps, this redraw gives every kept graph a new bitmap
        // through createBitmap or render.
        updateGraphs();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bitmaps are recycled once the view is no longer visible, but the graph objects are kept,
        // so onResume can redraw them without constructing new ones.
        recycleGraphs(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clears the reference here; the graph objects are released by recycleGraphs(true)
        // below.
        scrollView = null;
        WeatherSettings.getInstance().log(getActivity(), "[bch] destroyView...");

        recycleGraphs(true);
    }

    /**
     * Each non-null graph is recycled and null ones are skipped. With cleanup false the objects
     * survive for the next redraw; with cleanup true the fields are nulled, so updateGraphs must
     * construct new graphs.
     */
    private void recycleGraphs(boolean cleanup) {
        if (conditionGraph != null) {
            conditionGraph.recycle();
            if (cleanup) {
                conditionGraph = null;
            }
        }

        if (temperatureGraph != null) {
            temperatureGraph.recycle();
            if (cleanup) {
                temperatureGraph = null;
            }
        }

        if (precipitationQuantityGraph != null) {
            precipitationQuantityGraph.recycle();
            if (cleanup) {
                precipitationQuantityGraph = null;
            }
        }

        if (precipitationPercentageGraph != null) {
            precipitationPercentageGraph.recycle();
            if (cleanup) {
                precipitationPercentageGraph = null;
            }
        }

        if (windGraph != null) {
            windGraph.recycle();
            if (cleanup) {
                windGraph = null;
            }
        }

        if (humidityGraph != null) {
            humidityGraph.recycle();
            if (cleanup) {
                humidityGraph = null;
            }
        }

        if (pressureGraph != null) {
            pressureGraph.recycle();
            if (cleanup) {
                pressureGraph = null;
            }
        }
    }

    @Override
    public final void onForecastUpdated() {
        // Graphs hold the weather data they were built with, so they are rebuilt from the new data.
        recycleGraphs(true);
        // Because every field was just nulled, updateGraphs constructs all seven graphs, and each
        // takes the new weather data in its constructor.
        updateGraphs();
    }

    @Override
    public final void updateGraphs() {
        // With no weather data yet, nothing is touched: titles keep their old text and any
        // existing bitmaps stay on screen.
        if (getWeatherData() == null) {
            return;
        }

        // A single catch covers every chart, so an exception in one chart (for example
        // temperature) leaves all the charts after it undrawn for this call.
        try {

            // getActivity, getResources and getView need an attached fragment, so the whole redraw
            // is skipped while detached.
            if (isAdded()) {
                TextView t = (TextView) getView().findViewById(R.id.fccTitle);
                t.setTypeface(TypefaceLoader.load("roboto-regular.ttf", getActivity()));
                t.setText(forecastTitle);

                TextView titleTemperature = (TextView) getView().findViewById(R.id.titleTemperature);
                TextView titlePrecipitationQuantity = (TextView) getView().findViewById(R.id.titlePrecipitationQuantity);
                TextView titlePrecipitationPercentage = (TextView) getView().findViewById(R.id.titlePrecipitationPercentage);
                TextView titlePressure = (TextView) getView().findViewById(R.id.titlePressure);
                TextView titleWind = (TextView) getView().findViewById(R.id.titleWind);
                TextView titleHumidity = (TextView) getView().findViewById(R.id.titleHumidity);

                titleTemperature.setTypeface(TypefaceLoader.load("roboto-medium.ttf", getActivity()));
                titlePrecipitationQuantity.setTypeface(TypefaceLoader.load("roboto-medium.ttf", getActivity()));
                titlePrecipitationPercentage.setTypeface(TypefaceLoader.load("roboto-medium.ttf", getActivity()));
                titlePressure.setTypeface(TypefaceLoader.load("roboto-medium.ttf", getActivity()));
                titleWind.setTypeface(TypefaceLoader.load("roboto-medium.ttf", getActivity()));
                titleHumidity.setTypeface(TypefaceLoader.load("roboto-medium.ttf", getActivity()));

                // Each title is the label string followed by the current unit in brackets, for
                // example label "Pressure" and unit "hPa" giving "Pressure (hPa)". The units are
                // read from settings on every redraw, so a changed unit shows on the next resume.
                titleTemperature.setText(getActivity().getResources().getString(R.string.fc_temperature) + " (" + UnitFormatter.getTemperatureUnit(getActivity(),
                        WeatherSettings.getInstance().getTemperatureUnit(getActivity())) + ")");
                titlePrecipitationPercentage.setText(getActivity().getResources().getString(R.string.fc_precipitation) + " (%)");
                titlePrecipitationQuantity.setText(getActivity().getResources().getString(R.string.fc_precipitation) + " (" +
                        UnitFormatter.getPrecipitationUnit(getActivity(), WeatherSettings.getInstance().getPrecipitationUnit(getActivity())) + ")");
                titlePressure.setText(getActivity().getResources().getString(R.string.fc_pressure) + " (" + UnitFormatter.getPressureUnit(getActivity(),
                        WeatherSettings.getInstance().getPressureUnit(getActivity())) + ")");
                titleWind.setText(getActivity().getResources().getString(R.string.fc_wind) + " (" +
                        UnitFormatter.getWindSpeedUnit(getActivity(), WeatherSettings.getInstance().getWindSpeedUnit(getActivity())) + ")");
                titleHumidity.setText(getActivity().getResources().getString(R.string.fc_humidity) + " (%)");

                // pointDifference is the number of hourly items that will not be drawn: 48 hourly
                // items with 24 available points gives 24. It is only logged here.
                int availablePoints = GraphPointCounter.getAvailablePoints(getActivity(), getWeatherData(), locationIndex);
                int pointDifference = getWeatherData().getHourlyForecast().getItems().size() - availablePoints;
                WeatherSettings.getInstance().log(getActivity(), "start, avail points = " + availablePoints + ", " + pointDifference);

                // Each graph keeps the weather data it was built with, so new data reaches the
                // charts only after recycleGraphs(true) nulls these fields, as onForecastUpdated
                // does.
                if (conditionGraph == null)
                    conditionGraph = new ConditionHeaderGraph(getActivity(), getWeatherData());
                if (temperatureGraph == null)
                    temperatureGraph = new TemperatureGraph(getActivity(), getWeatherData());
                if (precipitationQuantityGraph == null)
                    precipitationQuantityGraph = new PrecipitationGraph(getActivity(), getWeatherData(), false);
                if (precipitationPercentageGraph == null)
                    precipitationPercentageGraph = new PrecipitationGraph(getActivity(), getWeatherData(), true);
                if (windGraph == null)
                    windGraph = new WindGraph(getActivity(), getWeatherData());
                if (humidityGraph == null)
                    humidityGraph = new HumidityGraph(getActivity(), getWeatherData());
                if (pressureGraph == null)
                    pressureGraph = new PressureGraph(getActivity(), getWeatherData());

                // BEGIN DRAWING GRAPHS

                int conditionWidth = (int) getResources().getDimension(R.dimen.graph_hourly_width);
                // The condition header shares the chart width but uses the shorter time-row
                // height, so it lines up above the other charts.
                int conditionHeight = (int) getResources().getDimension(R.dimen.graph_hourly_time_height);
                // The style is read from settings on every redraw, so a changed setting applies
                // without rebuilding the graph object.
                conditionGraph.graphStyle = WeatherSettings.getInstance().getGraphStyle(conditionGraph.context);
                conditionGraph.createBitmap(conditionWidth, conditionHeight);
                conditionGraph.sunriseHour = conditionGraph.getSunriseHour(conditionGraph.weatherData.getCurrentCondition().sunrise);
                conditionGraph.sunsetHour = conditionGraph.getSunsetHour(conditionGraph.weatherData.getCurrentCondition().sunset);
                // These fields are reset on every call because a graph object reused from an
                // earlier updateGraphs call could still hold the values left by its previous draw.
                conditionGraph.pointIndex = 0;
                conditionGraph.lastX = -1;
                conditionGraph.lastY = -1;
                conditionGraph.draw(conditionGraph.canvas, availablePoints);
                conditionHeaderImage.setImageBitmap(conditionGraph.bitmap);

                int temperatureWidth = (int) getResources().getDimension(R.dimen.graph_hourly_width);
                int temperatureHeight = (int) getResources().getDimension(R.dimen.graph_hourly_height);
                temperatureGraph.graphStyle = WeatherSettings.getInstance().getGraphStyle(temperatureGraph.context);
                temperatureGraph.createBitmap(temperatureWidth, temperatureHeight);
                temperatureGraph.sunriseHour = temperatureGraph.getSunriseHour(temperatureGraph.weatherData.getCurrentCondition().sunrise);
                temperatureGraph.sunsetHour = temperatureGraph.getSunsetHour(temperatureGraph.weatherData.getCurrentCondition().sunset);
                temperatureGraph.pointIndex = 0;
                temperatureGraph.lastX = -1;
                temperatureGraph.lastY = -1;
                // The temperature graph has one more field, lastLowY, which is reset to -1 along
                // with lastX and lastY.
                temperatureGraph.lastLowY = -1;
                temperatureGraph.draw(temperatureGraph.canvas, availablePoints);
                temperatureImage.setImageBitmap(temperatureGraph.bitmap);

                // The precipitation graphs take one render call with the target view, size and
                // point count, instead of the separate steps used for the other charts.
                precipitationQuantityGraph.render(precipitationQuantityImage,
                        (int) getResources().getDimension(R.dimen.graph_hourly_width),
                        (int) getResources().getDimension(R.dimen.graph_hourly_height), availablePoints);
                // Matches the rows hidden in onCreateView: the percentage chart is drawn only for
                // providers that report it.
                if (supportsPrecipitationPercentage()) {
                    precipitationPercentageGraph.render(precipitationPercentageImage,
                            (int) getResources().getDimension(R.dimen.graph_hourly_width),
                            (int) getResources().getDimension(R.dimen.graph_hourly_height), availablePoints);
                }

                // Wind, humidity and pressure get only a new bitmap and a reset of pointIndex,
                // lastX and lastY; no graph style or sunrise and sunset hours are set on them
                // here.
                windGraph.createBitmap((int) getResources().getDimension(R.dimen.graph_hourly_width),
                        (int) getResources().getDimension(R.dimen.graph_hourly_height));
                windGraph.pointIndex = 0;
                windGraph.lastX = -1;
                windGraph.lastY = -1;
                windGraph.draw(windGraph.canvas, availablePoints);
                windImage.setImageBitmap(windGraph.bitmap);

                humidityGraph.createBitmap((int) getResources().getDimension(R.dimen.graph_hourly_width),
                        (int) getResources().getDimension(R.dimen.graph_hourly_height));
                humidityGraph.pointIndex = 0;
                humidityGraph.lastX = -1;
                humidityGraph.lastY = -1;
                humidityGraph.draw(humidityGraph.canvas, availablePoints);
                humidityImage.setImageBitmap(humidityGraph.bitmap);

                pressureGraph.createBitmap((int) getResources().getDimension(R.dimen.graph_hourly_width),
                        (int) getResources().getDimension(R.dimen.graph_hourly_height));
                pressureGraph.pointIndex = 0;
                pressureGraph.lastX = -1;
                pressureGraph.lastY = -1;
                pressureGraph.draw(pressureGraph.canvas, availablePoints);
                pressureImage.setImageBitmap(pressureGraph.bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getBack10Resource() {
        return R.drawable.back_10;
    }

    @Override
    public final int getBack45Resource() {
        return R.drawable.back_45;
    }

    @Override
    public final int getCurrentPointCount() {
        try {
            return ForecastCalculator.calculate(getActivity(), getWeatherData().getCurrentCondition().conditionId, isDaylight(locationIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True only when the configured provider is WUN or FORECA; both onCreateView and updateGraphs
     * check it to decide whether the percentage chart is shown.
     */
    private boolean supportsPrecipitationPercentage() {
        return (WeatherSettings.getInstance().getWeatherServer(getActivity()) == WeatherProvider.WUN ||
                WeatherSettings.getInstance().getWeatherServer(getActivity()) == WeatherProvider.FORECA);
    }
}
