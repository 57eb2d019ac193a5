/*
 * Lists widget skins read from another installed package and saves the one the user taps. onCreate
 * starts a banner ad and reads numSkins and startId from that package's resources. It then reads
 * one string array per skin and turns each into a WidgetSkin in the themes list. That list backs a
 * WidgetThemeAdapter in a ListView drawn over the device wallpaper. A tap writes PrefsCommon
 * values, hands the skin to the view model's suspend save and finishes the activity.
 */
package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.app.WallpaperManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.zalrotra.ActivityBase
import com.zalrotra.ads.AdHelper
import com.zalrotra.analytics.GaHelper
import com.zalrotra.common.Utilities
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.PackageUtilities

import dagger.hilt.android.AndroidEntryPoint

import java.lang.ref.WeakReference

import javax.inject.Inject

import kotlinx.coroutines.launch

import net.elrilin.ads.share.AdOptions

@AndroidEntryPoint(ActivityBase::class)
class WidgetThemeSelectionActivity : Hilt_WidgetThemeSelectionActivity() {

    /**
     * Hilt injects this and adHelper during super.onCreate, before onCreate sends the ad request
     * and page-view event.
     */
    @Inject
    lateinit var gaHelper: GaHelper

    /**
     * Created once in onCreate and read by the scroll listener, which returns early while it is
     * null.
     */
    private var adapter: WidgetThemeAdapter? = null
    /**
     * Filled in onCreate. It stays empty when the package is not installed or its resources cannot
     * be read, and the list then shows no rows.
     */
    private var themes: ArrayList<WidgetSkin>? = null

    private lateinit var viewModel: WidgetThemeSelectionViewModel

    @Inject
    lateinit var adHelper: AdHelper

    companion object {
        const val defaultPosition = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        viewModel = ViewModelProvider(this)[WidgetThemeSelectionViewModel::class.java]
        setSupportActionBar(toolbar)
        setToolbarTitle(resources.getString(R.string.str_base_select_widget_skin))
        // Names the package holding the skins. A missing extra or a failed read leaves it empty,
        // and that empty name is still passed to isPackageInstalled.
        var packageName = ""
        val i = intent
        try {
            packageName = i.getStringExtra("package_name") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The banner goes into adContainer, and the options hold the activity only through a
        // WeakReference.
        val options = AdOptions.Builder(this)
            .withActivityRef(WeakReference(this))
            .withContainer(R.id.adContainer)
            .withAdUnit("BANNER_GENERAL")
            .build()

        adHelper.loadAd(options, null)
        gaHelper.sendEvent("page_view", "source", "pv_set_widget_skin")

        Utilities.writeLogAsync(this, "[adp] setupListAdapter")
        if (themes == null) {
            Utilities.writeLogAsync(this, "[adp] arraylist = null")
            themes = ArrayList()
            // Skins load only when isPackageInstalled accepts the package; otherwise themes stays
            // an empty list.
            if (PackageUtilities.isPackageInstalled(this, packageName)) {
                Utilities.writeLogAsync(this, "[adp] loadThemes")
                try {
                    // A failure getting the package's resources skips every skin, and the outer
                    // catch leaves themes empty.
                    val res = packageManager.getResourcesForApplication(packageName)

                    // read skin count and start id
                    var numSkins = 0
                    // Both counts come from the skin package's string resources. If numSkins fails
                    // to parse, startId is never read and the loop runs zero times. If only
                    // startId fails, it stays 0, so numSkins 5 reads ids 0 to 4.
                    var startId = 0
                    try {
                        numSkins = PackageUtilities.getStringFromPackage(res, "numSkins", packageName).trim().toInt()
                        startId = PackageUtilities.getStringFromPackage(res, "startId", packageName).trim().toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // read skins
                    for (i in startId until startId + numSkins) {
                        // Ids run from startId to startId + numSkins - 1. For example, startId 3
                        // and numSkins 2 read ids 3 and 4, each named skin_ plus the id from
                        // padTwoDigits.
                        val sName = "skin_" + Utilities.padTwoDigits(i)
                        // When this lookup gives null, that id is skipped and nothing is logged.
                        val s = PackageUtilities.getStringArrayFromPackage(res, sName, packageName)
                        if (s != null) {
                            try {
                                Utilities.writeLogAsync(this, "[adp] adding theme...")

                                // Each array is positional: 0 is the name, 1 the layout name, 2 to
                                // 6 image names, 7 to 14 colors and 15 the font file. An array
                                // with fewer than 16 entries throws, and the catch below drops
                                // only that skin.
                                val layoutName = s[1]
                                val skinName = s[0].trim { it <= ' ' }
                                val lowerLayoutName = layoutName.lowercase()
                                // Layout names are compared ignoring case: sense 01 gives 1, Sense
                                // 01 LT gives 3, sense 01 rs gives 4, and any other name falls
                                // back to 1.
                                val layoutType: Int = when {
                                    lowerLayoutName.equals("sense 01", ignoreCase = true) -> 1
                                    lowerLayoutName.equals("sense 01 lt", ignoreCase = true) -> 3
                                    lowerLayoutName.equals("sense 01 RS", ignoreCase = true) -> 4
                                    else -> 1
                                }
                                val previewImage = s[2]
                                val backgroundImage = s[3]
                                val flapsImage = s[4]
                                val batteryImage = s[5]
                                val shadowImage = s[6]
                                // If parseColor throws for any of these strings, the whole skin is
                                // dropped by the catch below.
                                val dayDigitsColor = Utilities.parseColor(s[7])
                                val dateColor = Utilities.parseColor(s[8])
                                val amPmColor = Utilities.parseColor(s[9])
                                val locationColor = Utilities.parseColor(s[10])
                                val batteryTextColor = Utilities.parseColor(s[11])
                                val currentColor = Utilities.parseColor(s[12])
                                val hiLoColor = Utilities.parseColor(s[13])
                                val loColor = Utilities.parseColor(s[14])
                                val fontName = s[15].trim { it <= ' ' }

                                // themeId keeps the resource id i, not the list position. Fields
                                // left out here take their WidgetSkin defaults.
                                themes!!.add(
                                    WidgetSkin(
                                        themeId = i,
                                        packageName = packageName,
                                        themeName = skinName,
                                        layout = layoutType,
                                        layoutName = layoutName,
                                        previewImage = previewImage,
                                        backgroundImage = backgroundImage,
                                        flapsImage = flapsImage,
                                        batteryImage = batteryImage,
                                        digitsColor = dayDigitsColor,
                                        dateColor = dateColor,
                                        amPmColor = amPmColor,
                                        locationColor = locationColor,
                                        weatherConditionColor = batteryTextColor,
                                        temperatureColor = hiLoColor,
                                        loColor = loColor,
                                        alarmColor = currentColor,
                                        fontName = fontName,
                                        backFlapsImage = batteryImage,
                                        shadowImage = shadowImage
                                    )
                                )
                            } catch (e: Exception) {
                                // Handled per skin, so one bad array does not stop the remaining
                                // ids from loading.
                                Utilities.writeLogAsync(this, "Error adding theme $sName")
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // initialize list view and adapter
        Utilities.writeLogAsync(this, "[adp] checking adapter")
        // Built once with the themes list as loaded above, whether or not it is empty.
        if (adapter == null) {
            adapter = WidgetThemeAdapter(WeakReference(this), themes)
        }
        val layoutsList = findViewById<View>(R.id.layoutsList) as ListView
        layoutsList.adapter = adapter
        layoutsList.onItemClickListener = itemClickListener
        // Only scroll-state changes are handled: when scrolling becomes idle, the adapter is told
        // to rebind its rows.
        layoutsList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                when {
                    adapter == null -> return
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> adapter!!.notifyDataSetChanged()
                }
            }
        })

        // set wallpaper background
        try {
            // get wallpaper
            val wallpaperManager = WallpaperManager.getInstance(this)
            // Any exception from reading the wallpaper only leaves the background image unset.
            val wallpaperDrawable = wallpaperManager.drawable
            val wallpaperImage = findViewById<ImageView>(R.id.imgBackground)
            wallpaperImage.setImageDrawable(wallpaperDrawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The item comes from the list adapter through getItemAtPosition, and a null item makes the
     * tap do nothing.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        // get the selected theme
        val theme = parent.getItemAtPosition(position) as WidgetSkin?

        theme?.let {
            // The selection is applied only when isProInstalled returns false; otherwise the tap
            // has no effect.
            if (!Utilities.isProInstalled(this@WidgetThemeSelectionActivity)) {
                Utilities.writeLogAsync(this@WidgetThemeSelectionActivity, "[wts] thisTheme = $theme")
                // update preferences
                PrefsCommon.contentProviderClockWidgetSkin = theme.packageName
                // Stores the list position, not themeId. With startId 3, the first row is saved as
                // 0 while its themeId is 3.
                PrefsCommon.clockWidgetSkin = position
                // Layout and auto-size get the same fixed values for every skin, whatever the
                // skin's own layout code.
                PrefsCommon.clockWidgetLayout = "C1_REV_A"
                PrefsCommon.clockWidgetAutoSize = 0
                // The save runs as a coroutine in lifecycleScope after the PrefsCommon assignments
                // above.
                lifecycleScope.launch {
                    viewModel.saveWidgetSkin(it)
                }
                Utilities.writeLogAsync(this@WidgetThemeSelectionActivity, "[wts] writing to shared preferences")
                // Called right after launching the save, without waiting for it to finish.
                finishActivityAfterTransition()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns false for every item, home included, so the event is reported as not handled
        // even after finish().
        return false
    }
}
