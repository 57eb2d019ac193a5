/*
 * Before the activity uses its base context, wraps it with LocaleHelper.applyLanguage, passing the
 * stored weatherLanguage preference, or an empty string when it is unset.
 */
package com.zalrotra.senseflipclockweather;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import common.LocaleHelper;
import common.Prefs;

public class AppCompatActivityBase extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase,
                Prefs.getInstance("com.zalrotra.senseflipclockweather").readString(newBase, "weatherLanguage", "")));
    }
}
