package com.zalrotra.weatherinterface

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

/** The toolbar's drawer button of the main screen. */
class WeatherActionBarDrawerToggle(
    activity: Activity,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar?,
    openText: Int,
    closeText: Int
) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, openText, closeText)
