/*
 * Base activity that switches the window to full-screen on creation unless the stored
 * display_notification_bar preference is on. Subclasses get this by calling super.onCreate.
 */
package com.zalrotra.weatherinterface;

import android.os.Bundle;
import android.view.WindowManager;

import com.zalrotra.senseflipclockweather.AppCompatActivityBase;

import o.PrefsUtils;

public class BaseFragmentActivity extends AppCompatActivityBase {
    public boolean fullScreen = true;
    public static int placeholderInt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference defaults to false, so without a stored value the screen is full-screen;
        // the result stays in the public fullScreen field.
        fullScreen = !PrefsUtils.forPackage("com.zalrotra.senseflipclockweather").getBoolean(this, "display_notification_bar", false);

        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }


}
