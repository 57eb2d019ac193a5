/*
 * Bridges app-widget broadcasts for one widget type to the app's background work. The
 * AppWidgetProvider lifecycle callbacks set up or tear down the clock alarm, the weather-update
 * schedule, the hourly alarm and ClockService. Every received intent is also forwarded to
 * UpdateService along with the ids of this widget class. Subclasses supply the widget class and
 * size through getWidgetClass and getWidgetSize, which the id lookup, event logging and update
 * extras all depend on. On teardown, alarms are cancelled only when WidgetHelper reports that no
 * widgets remain.
 */
package com.zalrotra.senseflipclockweather;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotra.senseflipclockweather.receivers.HourChimeManager;
import com.zalrotra.senseflipclockweather.receivers.HourlyAlarm;
import com.zalrotra.senseflipclockweather.services.ClockService;
import com.zalrotra.senseflipclockweather.services.UpdateService;
import com.zalrotra.senseflipclockweather.utilities.DebugLogger;
import com.zalrotra.utilities.Prefs;
import com.zalrotra.weatherinterface.EventLogger;

public class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * @return the provider class of the concrete widget
     */
    protected Class getWidgetClass() {
        // Returns null here, yet onEnabled, onReceive and onDeleted call methods on the result, so
        // any subclass registered as a provider must return its own class.
        return null;
    }

    /**
     * @return the size passed to the update service
     */
    protected int getWidgetSize() {
        // The default size 0 is sent as the WIDGET_SIZE extra unless a subclass returns its own.
        return 0;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DebugLogger.log("[wdg] onEnabled - starting service");
        WidgetHelper.startClockAlarm(context);
        WidgetHelper.scheduleWeatherUpdates(context);
        HourlyAlarm.schedule(context, false);
        // The add event is tagged with the subclass's simple name, so each widget type is counted
        // on its own.
        EventLogger.getInstance(context).logEvent(context, "ce_wdg_add", getWidgetClass().getSimpleName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks; the forwarding below then runs for every intent, those
        // included.
        super.onReceive(context, intent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getWidgetClass().getName()));
        // Nothing is forwarded while no widget of this class is placed, so a provider with no
        // widgets on screen never starts UpdateService from here.
        if (appWidgetIds.length > 0) {

            Intent i = new Intent(context, UpdateService.class);
            i.setAction(intent.getAction());
            i.putExtra("com.zalrotra.senseflipclockweather.EXTRA_WIDGET_IDS", appWidgetIds);
            i.putExtra("com.zalrotra.senseflipclockweather.WIDGET_SIZE", getWidgetSize());
            // The per-widget id and size from the incoming intent are copied through, falling back
            // to 0 when absent.
            i.putExtra("widget_id", intent.getIntExtra("widget_id", 0));
            i.putExtra("widget_size", intent.getIntExtra("widget_size", 0));
            DebugLogger.log("[wdg] Starting update service");
            context.startService(i);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        DebugLogger.log("[wdg] Widget.onUpdate");
        // The alarms are re-armed on every update, not only in onEnabled, so any update restores
        // them if they were cancelled.
        WidgetHelper.initialize(context);
        WidgetHelper.startClockAlarm(context);
        WidgetHelper.scheduleWeatherUpdates(context);
        HourlyAlarm.schedule(context, false);
        Prefs prefs = Prefs.get(context, "com.zalrotra.senseflipclockweather");
        boolean playHourSound = prefs.getBoolean("playHourSound", false);
        // The chime receiver is switched to match the stored playHourSound setting, which defaults
        // to off.
        if (playHourSound) {
            HourChimeManager.enable(context);
        } else {
            HourChimeManager.disable(context);
        }

        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.zalrotra.sf1.ACTION_UPDATE");
        intent.putExtra("com.zalrotra.senseflipclockweather.EXTRA_WIDGET_IDS", appWidgetIds);
        intent.putExtra("com.zalrotra.senseflipclockweather.WIDGET_SIZE", getWidgetSize());
        // Only the ids passed to this call are refreshed, under the fixed ACTION_UPDATE action.
        context.startService(intent);

        DebugLogger.log("[csvc] starting service");
        context.startService(new Intent(context, ClockService.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        DebugLogger.log("[wdg] Widget.onDeleted");
        EventLogger.getInstance(context).logEvent(context, "ce_wdg_delete", getWidgetClass().getSimpleName());
        // ClockService is stopped only when the last widget goes; otherwise it keeps serving the
        // others.
        if (!WidgetHelper.noWidgetsLeft(context)) {
            DebugLogger.log("[csvc] deleted, more widgets remaining");
        } else {
            DebugLogger.log("[csvc] deleted, none left, stopping service");
            context.stopService(new Intent(context, ClockService.class));
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        DebugLogger.log("[wdg] Widget.onDisabled");
        if (WidgetHelper.noWidgetsLeft(context)) {
            WidgetHelper.cancelAlarms(context);
        }

        // Unlike the alarm cancel above, the service is stopped here whatever noWidgetsLeft
        // reports.
        DebugLogger.log("[csvc] deleted, none left, stopping service");
        context.stopService(new Intent(context, ClockService.class));
    }

    /**
     * The options callback exists from API 16 on; the new options bundle is not read here, and
     * only the id and this provider's size go to WidgetHelper.
     */
    @TargetApi(16)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        DebugLogger.log("[wdg] Widget.onAppWidgetOptionsChanged");
        WidgetHelper.onWidgetOptionsChanged(context, appWidgetId, getWidgetSize());
    }
}
