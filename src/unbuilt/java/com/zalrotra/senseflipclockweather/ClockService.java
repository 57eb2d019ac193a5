/*
 * Keeps the widget's shared static state alive in the background and turns widget taps into
 * actions. onCreate fills any missing Widget fields (preferences, theme, weather service,
 * refresher), starts the weather service, reads the battery level, and asks for a first location
 * and weather fetch. It then registers one receiver for time, battery, screen and media-mount
 * broadcasts. Each start request goes through handleAction, which matches the intent's action
 * string to refresh the widget, open settings, launch a configured app, or run a manual location
 * or weather update. The static helpers rely on appContext, which is only set once onCreate has
 * run.
 */
package com.zalrotra.senseflipclockweather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.IBinder;

import com.zalrotra.senseflipclockweather.skinning.themes.ThemeManager;
import com.zalrotra.senseflipclockweather.update.WeatherFetcher;
import com.zalrotra.senseflipclockweather.utilities.AppPreferences;
import com.zalrotra.senseflipclockweather.utilities.MessageUtils;
import com.zalrotra.senseflipclockweather.utilities.NetworkUtils;
import com.zalrotra.senseflipclockweather.weather.ClockController;
import com.zalrotra.senseflipclockweather.weather.WeatherDataService;

public class ClockService extends Service {

    /**
     * Assigned in onCreate and used by the static helpers and launchComponent, so it stays null
     * until the service has been created.
     */
    public static Context appContext;
    /**
     * Passed to the WeatherDataService that onCreate builds when none exists yet.
     */
    public static ClockController clockController = new DefaultClockController();
    private static int launchCount = 0;
    /**
     * Registered in onCreate with two separate filters and unregistered in onDestroy.
     */
    private BroadcastReceiver timeReceiver;

    // requests a location update when one is pending and updates are possible
    static void updateLocationIfNeeded() {
        if (Widget.needsLocationUpdate && NetworkUtils.isNetworkAvailable(appContext)
                && NetworkUtils.isAutoUpdateAllowed(appContext)) {
            // The preference decides whether the user is told about the update; when the key is
            // unset the update runs silently.
            Widget.weatherService.updateLocation(Widget.prefs.getBoolean("notifyOnLocationUpdates", false));
        }
    }

    // counts ticks, fetches a missing location and refreshes the weather once the refresh period has passed
    static void onTick() {
        Widget.tickCounter++;
        // An empty name at index 0 counts as an unresolved location, so every tick retries the
        // location request until a name arrives; this needs the list to hold at least one entry.
        if (WeatherDataService.locations.get(0).name.equals("")
                && NetworkUtils.isNetworkAvailable(appContext)
                && NetworkUtils.isAutoUpdateAllowed(appContext)) {
            Widget.weatherService.updateLocation(Widget.prefs.getBoolean("notifyOnLocationUpdates", false));
        }
        // refreshPeriod is stored as a string and parsed on every tick, so a non-numeric value
        // throws NumberFormatException. With the default "60", the first fetch comes at counter
        // value 61. The counter is not reset here.
        if (Widget.tickCounter > Integer.parseInt(Widget.prefs.getString("refreshPeriod", "60"))) {
            boolean verbose = Widget.prefs.getBoolean("notifyOnWeatherUpdates", false);
            if (NetworkUtils.isAutoUpdateAllowed(appContext)) {
                WeatherFetcher.fetchWeather(appContext, false, verbose, null, -1);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only acts on start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Built only when absent, so every component shares one preferences instance.
        if (Widget.prefs == null)
            Widget.prefs = new AppPreferences(appContext,
                    "com.zalrotra.senseflipclockweather");

        // The cached theme is tried first. If it is missing, the theme is built from scratch and
        // written back for the next start, but nothing is written when building also returns null.
        Widget.theme = ThemeManager.readThemeFromJsonFile("theme_data_031");
        if (Widget.theme == null) {
            Widget.theme = ThemeManager.initializeTheme(appContext,
                    "com.zalrotra.senseflipclockweather");
            if (Widget.theme != null)
                ThemeManager.writeThemeToJsonFile(Widget.theme,
                        "theme_data_031");
        }

        // Existing instances survive a recreation of the service; only missing ones are built.
        if (Widget.weatherService == null)
            Widget.weatherService = new WeatherDataService(appContext, clockController);

        if (Widget.widgetRefresher == null)
            Widget.widgetRefresher = new WidgetRefresher(appContext);

        // Started before the location and weather requests below, which go through it.
        Widget.weatherService.start();

        Widget.batteryLevel = getBatteryLevel();

        Widget.weatherService.updateLocation(false);

        // First weather fetch at creation, with no notification to the user.
        WeatherFetcher.fetchWeather(appContext, false, false, null, 0);

        // The same receiver handles every broadcast listed in both filters.
        timeReceiver = new TimeTickReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_TICK);
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(timeReceiver, iFilter);
        // Media-mounted intents carry a file data URI, and a filter without a data scheme would
        // not match them, so this action gets its own filter.
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addDataScheme("file");
        registerReceiver(timeReceiver, mediaFilter);
    }

    @Override
    public void onDestroy() {
        // Both filters were registered with this one receiver, so a single unregister removes
        // both.
        unregisterReceiver(timeReceiver);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Both the legacy onStart and onStartCommand route to handleAction, so each start request
        // is handled once, whichever entry point the platform calls.
        handleAction(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleAction(intent, startId);

        // START_STICKY makes the system recreate the service after it is killed, and it may then
        // deliver a null intent.
        return Service.START_STICKY;
    }

    private void handleAction(Intent actionIntent, int startId) {
        try {

            super.onStart(actionIntent, startId);

            String action = "";
            try {
                // A null intent, possible after a sticky restart, throws here. The exception is
                // caught and action stays "", which matches no branch.
                action = actionIntent.getAction();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (action != null) {
                if (action.equals("com.zalrotra.senseflipclockweather.UPDATE")) {

                    Widget.widgetRefresher.refresh(false, false);

                } else if (action.equals("com.zalrotra.senseflipclockweather.CONFIGURE")) {

                    openSettings();

                } else if (action.equals("com.zalrotra.senseflipclockweather.HOURS_CLICKED")) {

                    // use default hour action behaviour
                    if (Widget.prefs.getBoolean("useDefaultAlarmApplication", true)) {
                        final Context ctx = appContext;
                        PackageManager pm = ctx.getPackageManager();
                        final Intent main = new Intent(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER);

                        // Each row holds a label, a package and an activity class; only the
                        // package and class are read.
                        String[][] alarmApps = {
                                {"HTC Alarm Clock", "com.htc.android.worldclock",
                                        "com.htc.android.worldclock.WorldClockTabControl"},
                                {"Standar Alarm Clock",
                                        "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                                {"Samsung Alarm Clock",
                                        "com.sec.android.app.clockpackage",
                                        "com.sec.android.app.clockpackage.ClockPackage"},
                                {"Froyo Nexus Alarm Clock",
                                        "com.google.android.deskclock",
                                        "com.android.deskclock.DeskClock"},
                                {"Moto Blur Alarm Clock",
                                        "com.motorola.blur.alarmclock",
                                        "com.motorola.blur.alarmclock.AlarmClock"}};

                        boolean foundAlarmApp = false;
                        // The loop does not stop at the first hit, so when several entries are
                        // installed the last one found in the table wins.
                        for (int i = 0; i < alarmApps.length; i++) {
                            String packageName = alarmApps[i][1];
                            String className = alarmApps[i][2];

                            try {
                                ComponentName cn = new ComponentName(packageName,
                                        className);
                                // Used as an existence probe: it throws NameNotFoundException when
                                // that activity is not installed, which skips the row.
                                pm.getActivityInfo(cn,
                                        PackageManager.GET_META_DATA);
                                main.setComponent(cn);
                                foundAlarmApp = true;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // When no entry is installed the tap does nothing.
                        if (foundAlarmApp) {
                            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(main);
                        }
                    }
                    // use custom hour action
                    else {
                        String packageName = Widget.prefs.getString("hourClickPackageName", "");
                        String className = Widget.prefs.getString("hourClickClassName", "");
                        // Unset preferences give empty names, and launchComponent then fails
                        // without showing a message.
                        launchComponent(packageName, className);
                    }

                } else if (action.equals("com.zalrotra.senseflipclockweather.WEEKDAY_CLICKED")) {

                    String packageName = Widget.prefs.getString("weekdayClickPackageName", "");
                    String className = Widget.prefs.getString("weekdayClickClassName", "");
                    launchComponent(packageName, className);

                } else if (action.equals("com.zalrotra.senseflipclockweather.MONTH_CLICKED")) {

                    String packageName = Widget.prefs.getString("monthClickPackageName", "");
                    String className = Widget.prefs.getString("monthClickClassName", "");
                    launchComponent(packageName, className);

                } else if (action.equals("com.zalrotra.senseflipclockweather.MINUTES_CLICKED")) {

                    // default action
                    if (Widget.prefs.getBoolean("useDefaultMinutesAction", true)) {

                        openSettings();
                    }
                    // custom action
                    else {
                        String packageName = Widget.prefs.getString(
                                "minutesClickPackageName", "");
                        String className = Widget.prefs.getString("minutesClickClassName",
                                "");
                        launchComponent(packageName, className);
                    }

                } else if (action.equals("com.zalrotra.senseflipclockweather.AMPM_CLICKED")) {

                    // Reloads the service, then forces a fetch: the second argument is true here,
                    // unlike the fetch in onCreate.
                    Widget.weatherService.reload();
                    // weather service
                    WeatherFetcher.fetchWeather(appContext, true, false, null, 0);

                } else if (action
                        .equals("com.zalrotra.senseflipclockweather.LOCATION_CLICKED")) {

                    try {
                        // Without a network a message is shown and no update is requested.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            String msg = getResources().getString(R.string.msg_unable_to_update_location);
                            MessageUtils.showMessage(this, msg);
                        } else {
                            boolean verbose = Widget.prefs.getBoolean("notifyOnManualUpdates",
                                    true);
                            Widget.weatherService.updateLocation(verbose);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (action
                        .equals("com.zalrotra.senseflipclockweather.SETTINGS_HOTSPOT_CLICKED")) {

                    openSettings();

                } else if (action
                        .equals("com.zalrotra.senseflipclockweather.TEMPERATURE_CLICKED")) {

                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        String msg = getResources().getString(R.string.msg_unable_to_update_weather);
                        MessageUtils.showMessage(this, msg);
                    } else {
                        boolean verbose = Widget.prefs.getBoolean("notifyOnManualUpdates",
                                true);
                        WeatherFetcher.fetchWeather(this, true, verbose, null, 0);
                    }

                } else if (action
                        .equals("com.zalrotra.senseflipclockweather.WEATHER_FORECAST")) {

                    // The forecast opens only when location 0 has weather data, and that
                    // location's code is passed along as the extra.
                    if (WeatherDataService.locations.get(0).weatherData == null) {
                        String msg = getResources().getString(R.string.msg_no_weather_information_found);
                        MessageUtils.showMessage(appContext, msg);
                    } else {
                        Intent intent1 = new Intent(getBaseContext(),
                                WeatherForecastActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("forecast_location",
                                WeatherDataService.locations.get(0).locationCode);
                        startActivity(intent1);
                    }

                } else if (action.equals("com.zalrotra.senseflipclockweather.TEST")) {
                    // Runs 20 back-to-back widget refreshes, then reports "finished".
                    runStressTest();
                }
            }
        } catch (Exception e) {
            // Any failure inside a branch is printed and swallowed, so one bad action does not
            // stop the service.
            e.printStackTrace();
        }
    }

    /**
     * Starts the named activity as a launcher intent from the application context;
     * FLAG_ACTIVITY_NEW_TASK is needed because no activity starts it.
     */
    private void launchComponent(String packageName, String className) {

        final Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName cn = new ComponentName(packageName, className);

        try {
            main.setComponent(cn);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(main);
        } catch (Exception e) {
            // An error message appears only for a non-empty class name, so unconfigured empty
            // targets fail silently.
            if (!className.equals("")) {
                MessageUtils.showMessage(this, String.format(getResources()
                        .getString(R.string.msg_error_launching_application),
                        className));
                e.printStackTrace();
            }
        }
    }

    final int getBatteryLevel() {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without registering anything.
        Intent b = appContext.getApplicationContext()
                .registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = b.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        double p = -1.0;
        // Example: level 45 and scale 100 give 0.45, returned as 45. Missing extras leave p at
        // -1.0, which returns -100.
        if (level >= 0 && scale > 0) {
            p = (double) level / (double) scale;
        }
        return (int) (p * 100.0);
    }

    private void runStressTest() {
        int n = 20;
        for (int i = 0; i < n; i++) {
            Widget.widgetRefresher.refresh(false, false);
        }
        // Only a hint to the runtime after the burst of refreshes.
        System.gc();
        MessageUtils.showMessage(appContext, "finished");
    }

    private void openSettings() {

        Intent intent = new Intent(getBaseContext(), PreferencesActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
