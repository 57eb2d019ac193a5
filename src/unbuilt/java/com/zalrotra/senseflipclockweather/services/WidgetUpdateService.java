/*
 * Job service that redraws each app widget id passed in the intent through WidgetRenderer, using
 * the widget size from the extras. Its base context is wrapped with the user's weatherLanguage
 * preference, so the resources it loads follow that language.
 */
package com.zalrotra.senseflipclockweather.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import o.AppPreferences;
import o.WidgetRenderer;
import o.LocaleHelper;

public class WidgetUpdateService extends JobIntentService {

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected final void attachBaseContext(Context base) {
        // attachBaseContext runs before the service handles any work, so wrapping here makes every
        // later resource lookup use the chosen language; a missing preference passes an empty
        // string to LocaleHelper.
        AppPreferences pref = AppPreferences.getInstance();
        String lang = pref.getString(base, "weatherLanguage", "");
        super.attachBaseContext(LocaleHelper.wrap(base, lang));
    }

    @Override
    protected final void onHandleWork(@NonNull Intent intent) {
        // The extra must be present: a null array makes the for-each loop throw.
        int[] ids = intent.getIntArrayExtra("EXTRA_WIDGET_IDS");
        int widgetSize = intent.getIntExtra("WIDGET_SIZE", 0);
        boolean animate = intent.getBooleanExtra("WIDGET_ANIMATION", true);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        WidgetRenderer renderer = new WidgetRenderer();
        for (int appWidgetId : ids) {
            // Every widget in one request is drawn with the same size value, which defaults to 0
            // when the extra is absent.
            renderer.drawWidget(getApplicationContext(), appWidgetManager, appWidgetId, widgetSize);
        }
    }
}
