/*
 * Hosts the quick settings screen: it shows QuickPreferencesFragmentMain under a themed toolbar
 * and records whether the caller asked for the weather forecast. On back, it refreshes all
 * widgets, opens the forecast if that was requested, and then finishes.
 */
package com.zalrotra.senseflipclockweather.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.zalrotra.senseflipclockweather.R;
import com.zalrotra.senseflipclockweather.WidgetHelper;
import com.zalrotra.senseflipclockweather.utilities.ThemeApplier;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

public class QuickPreferencesActivity extends AppCompatActivity {

    public View.OnClickListener clickListener = null;
    /**
     * Static, so the value outlives this instance. It is set on every creation; a missing extra
     * resets it to false.
     */
    private static boolean launchWeatherForecast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ThemeApplier.apply(this);

        Toolbar t = (Toolbar) findViewById(R.id.actionbar);
        t.setTitle(R.string.quick_setup_category);
        t.setNavigationIcon(R.drawable.ic_up);
        t.setNavigationOnClickListener(new NavigationClickListener(this));

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new QuickPreferencesFragmentMain())
                    .commit();
        }

        try {
            // The extra must be exactly the string "1"; a missing extra yields null and so false.
            launchWeatherForecast = "1".equals(getIntent().getStringExtra("launch_weather_forecast"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Returns the launching intent with RESULT_OK, so a caller that started this activity
            // for a result gets its own extras back.
            setResult(Activity.RESULT_OK, getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void closePreferences() {
        try {
            // Widgets are refreshed before finishing so the new settings show at once; a failure
            // is logged and does not stop the close.
            WidgetHelper.updateWidgets(this, false, false, "QuickPreferences");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if requested by the caller, open the forecast activity
        if (launchWeatherForecast) {
            startActivity(new Intent(getBaseContext(), WeatherForecastActivity.class));
        }

        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back goes through closePreferences, which finishes the activity itself; result stays
            // false.
            case KeyEvent.KEYCODE_BACK:
                closePreferences();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
