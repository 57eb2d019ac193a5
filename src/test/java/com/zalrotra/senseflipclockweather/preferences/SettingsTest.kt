package com.zalrotra.senseflipclockweather.preferences

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextClock
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.hilt.work.HiltWorkerFactory
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalrotra.NoWallpaperService
import com.zalrotra.WeatherFixtures
import com.zalrotra.backup.SharedPreferencesUtils
import com.zalrotra.common.location.Locations
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.senseflipclockweather.Widget
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetThemeSelectionActivity
import com.zalrotra.utilities.ApplicationSelectionActivity
import com.zalrotra.widgets.colorpicker.ColorPickerDialog
import com.zalrotra.utilities.Prefs
import com.zalrotra.weatherinterface.launcher.LauncherActivity
import dagger.hilt.android.testing.HiltAndroidRule
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@HiltAndroidTest
@Config(application = HiltTestApplication::class, shadows = [NoWallpaperService::class])
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val hilt = HiltAndroidRule(this)

    @Inject lateinit var context: Context
    @Inject lateinit var prefs: Prefs
    @Inject lateinit var workerFactory: HiltWorkerFactory

    @Before
    fun setUp() {
        hilt.inject()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(SynchronousExecutor()).build())
        prefs.putString("temperatureUnit", "f")
        Locations.getInstance(context).myManualLocations.apply {
            clear()
            add(WeatherFixtures.location("Oslo", 59.91, 10.75))
        }
    }

    private fun PreferencesActivity.page() = supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat

    /** Clicks the row of the shown settings page titled [title], scrolling to it if need be. */
    private fun PreferencesActivity.click(title: String) {
        val list = page().listView
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in WeatherFixtures.texts(it) }
        for (by in listOf(10_000, -20_000)) if (row() == null) list.scrollBy(0, by)
        row()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachEntryOpensItsPageAndUnitAnd24HourChangesRedrawTheWidgets() {
        assertTrue("59°" in WeatherFixtures.texts(WeatherFixtures.placeWidget(context, Widget::class.java, 1)))
        val controller = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        val settings = controller.get()
        val toolbar = settings.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Settings", toolbar.title)
        val pages = listOf("Units", "Appearance", "Time and date", "Weather and location", "Notifications").associateWith { it } + ("Advanced" to "Advanced settings")
        for ((entry, title) in pages) {
            settings.click(entry)
            assertEquals(title, toolbar.title)
            settings.navigateBack()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Settings", toolbar.title)
        }

        settings.click("Units")
        settings.page().findPreference<ListPreference>("temperatureUnit")!!.value = "c"
        settings.navigateBack()
        shadowOf(Looper.getMainLooper()).idle()
        settings.click("Time and date")
        settings.click("24-hour time")
        assertTrue(prefs.getBoolean("display24HourTime", false))

        controller.pause()
        val widget = WeatherFixtures.awaitWidget(context, 1) { "15°" in WeatherFixtures.texts(it) }
        assertEquals("HH", widget.findViewById<TextClock>(R.id.hours).format12Hour)
        assertEquals(View.GONE, widget.findViewById<View>(R.id.ampm).visibility)
    }

    @Test
    fun appChooserListsLauncherAppsAndStoresThePickUnderItsTapsKeys() {
        val clock = ComponentName("com.example.clock", "com.example.clock.Main")
        shadowOf(context.packageManager).addActivityIfNotPresent(clock)
        shadowOf(context.packageManager).addIntentFilterForActivity(clock, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        settings.click("Advanced")
        settings.click("Tap on the hours")
        val chooserIntent = shadowOf(settings).nextStartedActivity
        val chooser = Robolectric.buildActivity(ApplicationSelectionActivity::class.java, chooserIntent).setup().get()
        val list = chooser.findViewById<ListView>(R.id.app_list)
        WeatherFixtures.idleUntil { list.adapter != null }
        val apps = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ResolveInfo).activityInfo.name }
        assertTrue(apps.containsAll(listOf(clock.className, LauncherActivity::class.java.name)))

        list.performItemClick(null, apps.indexOf(clock.className), 0)
        assertEquals(clock.packageName, prefs.getString("hourClickPackageName", ""))
        assertEquals(clock.className, prefs.getString("hourClickClassName", ""))
        assertTrue(chooser.isFinishing)

        // with the default switched off, the hours tap starts the picked app
        settings.click("Hours open the alarm clock")
        WeatherFixtures.placeWidget(context, Widget::class.java, 1).findViewById<View>(R.id.hours).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(clock, shadowOf(context as Application).nextStartedActivity.component)
    }

    @Test
    fun aColourPickedForAWidgetTextIsStoredAndDrawnByTheNextUpdate() {
        WeatherFixtures.placeWidget(context, Widget::class.java, 1)
        val controller = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        val settings = controller.get()
        settings.click("Appearance")
        settings.click("Use the skin's text colours")
        settings.click("Colour of the location")
        val picker = ShadowDialog.getLatestDialog() as ColorPickerDialog
        picker.cpv.setColor(Color.RED)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Color.RED, prefs.getInt(0, "locationColor"))

        controller.pause()
        WeatherFixtures.awaitWidget(context, 1) { it.findViewById<TextView>(R.id.location).currentTextColor == Color.RED }
    }

    @Test
    fun settingsChangedAfterABackupComeBackOnRestore() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        prefs.putString("temperatureUnit", "c")
        val first = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        first.get().click("Advanced")
        fun backUp(name: String) {
            first.get().click("Back up the settings")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(name)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // a name with "/" names a folder that isn't there: nothing is written, and the settings go on
        backUp("trip 12/05")
        assertFalse(SharedPreferencesUtils.backupFile(context, "trip 12/05", 623).exists())
        backUp("settings")

        // changed, then the settings close (and make their automatic copy)
        prefs.putString("temperatureUnit", "f")
        first.pause().stop().destroy()
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        settings.click("Advanced")
        settings.click("Restore the settings")
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val backup = Uri.fromFile(SharedPreferencesUtils.backupFile(context, "settings", 623))
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(backup))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("c", prefs.getString("temperatureUnit", ""))
    }

    @Test
    fun theSkinPickerListsTheSkinArraysAndThePickedSkinIsDrawnByTheNextUpdate() {
        WeatherFixtures.placeWidget(context, Widget::class.java, 1)
        val controller = Robolectric.buildActivity(PreferencesActivity::class.java).setup()
        val settings = controller.get()
        settings.click("Appearance")
        settings.click(context.getString(R.string.pref_widget_theme))
        val picker = Robolectric.buildActivity(WidgetThemeSelectionActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = picker.findViewById<ListView>(R.id.layoutsList)
        assertEquals(listOf("Classic white", "Classic black"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as WidgetSkin).themeName })

        list.performItemClick(null, 0, 0)
        // the save's last key, then the update the settings send when left, handed to the widget's own provider
        // as the system does (Robolectric hands it to every provider, and the tall ones draw widget 1 in their layout)
        WeatherFixtures.idleUntil { prefs.preferences.contains("tdp_themeIsBuiltIn") }
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        Widget().onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1)))
        fun image(widget: View, id: Int) = widget.findViewById<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId }
        val widget = WeatherFixtures.awaitWidget(context, 1) {
            image(it, R.id.imgBackDrop) == R.drawable.lp_back_01 && image(it, R.id.imgFlap1) == R.drawable.flaps_white_00
        }
        // Classic white: black digits on white flaps, white and amber text on a dark backdrop
        val backdrop = widget.findViewById<ImageView>(R.id.imgBackDrop)
        assertEquals(Color.WHITE, widget.findViewById<TextView>(R.id.location).currentTextColor)
        assertEquals(Color.rgb(0xFF, 0x9D, 0x03), widget.findViewById<TextView>(R.id.temp).currentTextColor)
        for (text in listOf(R.id.location, R.id.temp)) assertTrue(WeatherFixtures.contrast(widget.findViewById<TextView>(text).currentTextColor, backdrop) >= 3)
        assertTrue(WeatherFixtures.contrast(widget.findViewById<TextView>(R.id.hours).currentTextColor, widget.findViewById(R.id.imgFlap1)) >= 3)
    }
}
