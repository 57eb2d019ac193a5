/*
 * Base activity that sets the full-screen window flag when the display_notification_bar preference
 * is false, and colors the status bar on Lollipop and later. It lazily wires the layout's
 * R.id.actionbar Toolbar in as the support action bar. Title and home-as-up state are kept in
 * fields and forwarded to the action bar only once one exists, so calls made before getToolbar
 * still record the value.
 */
package com.zalrotra.senseflipclockweather;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import common.Prefs;
import common.ToolbarNavigationListener;

public class ActivityBase extends AppCompatActivityBase {

    private String title = "";
    private boolean homeAsUpEnabled = true;
    Toolbar toolbar = null;
    protected boolean fullScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Prefs prefs = Prefs.getInstance("com.zalrotra.senseflipclockweather");
        boolean displayTopBar = prefs.readBoolean(this, "display_notification_bar", true);
        // The default of true keeps the status bar visible; fullScreen stays readable by
        // subclasses.
        fullScreen = !displayTopBar;
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Static accessor for the stored home-as-up flag.
     */
    public static boolean isHomeAsUpEnabled(ActivityBase activityBase) {
        return activityBase.homeAsUpEnabled;
    }

    public final Toolbar getToolbar() {
        // The toolbar is looked up and configured only once, so the content view holding
        // R.id.actionbar must be set before the first call. setSupportActionBar still runs on
        // every call.
        if (toolbar == null) {
            toolbar = findViewById(R.id.actionbar);
            toolbar.setNavigationIcon(R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));
        }

        // create the support action bar
        setSupportActionBar(toolbar);

        return toolbar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the toolbar from the support action bar as the activity is destroyed.
        setSupportActionBar(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void setActionBarTitle(String title) {
        // The title is stored even when no action bar exists yet.
        this.title = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.title);
        }
    }

    public final void setNavigationIcon2(int navigationDrawable) {
        getToolbar().setNavigationIcon(navigationDrawable);
    }

    public final void setHomeAsUpEnabled(boolean houndEnabled) {
        homeAsUpEnabled = houndEnabled;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        }
    }
}
