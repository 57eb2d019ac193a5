/*
 * Runs as a WorkManager coroutine job that redraws a batch of app widgets. It reads the widget ids
 * and type from its input data, applies the saved weather language to the app's resources, and
 * loads moon data once for the whole batch. For each id it then reads that widget's skin id from
 * prefs, loads the skin and hands everything to WidgetUpdater. On MIUI, a one-widget batch first
 * moves a skin id parked under "temp_external_widget" onto that widget's key, so the skin read
 * that follows sees it.
 */
package com.zalrotra.senseflipclockweather.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.zalrotra.common.Utilities
import com.zalrotra.domain.base.data
import com.zalrotra.moon.domain.LoadMoonDataUseCase
import com.zalrotra.moon.domain.MoonData
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.LoadWidgetSkinUseCase
import com.zalrotra.senseflipclockweather.skinning.widgetthemes.WidgetSkin
import com.zalrotra.utilities.MiUiUtils
import com.zalrotra.utilities.Prefs
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale

@HiltWorker
class WidgetUpdateWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val widgetUpdater: WidgetUpdater,
    private val prefs: Prefs,
    private val loadMoonDataUseCase: LoadMoonDataUseCase,
    private val loadWidgetSkinUseCase: LoadWidgetSkinUseCase
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        Timber.d("[wuw] Job started with ID: $id")

        // A missing type becomes 0 and is passed to the updater unchanged.
        val widgetType = inputData.getInt(WIDGET_TYPE, 0)
        // Without an id array, the job fails before any widget is touched.
        val widgetIds = inputData.getIntArray(WIDGET_IDS) ?: return Result.failure()
        val appWidgetManager = AppWidgetManager.getInstance(appContext)

        withContext(Dispatchers.IO) {
            updateWidgets(widgetIds, appWidgetManager, widgetType)
        }

        Timber.d("[wuw] Job completed successfully with ID: $id")
        return Result.success()
    }

    /**
     * The language is applied before any widget is drawn, so resources read during the update
     * follow it.
     */
    private suspend fun updateWidgets(widgetIds: IntArray, appWidgetManager: AppWidgetManager, widgetType: Int) {
        // apply language
        val language = prefs.getString("weatherLanguage", "")
        if (language.isNotEmpty()) {
            // Any exception while parsing or applying the locale is swallowed, and the update goes
            // on with the current locale.
            try {
                val config: Configuration = appContext.resources.configuration
                // Both separators are accepted. "pt-br" and "pt_BR" both give language "pt" with
                // country "BR", "de" gives a language-only locale, and any third part is ignored.
                val parts = language.replace("-", ",").replace("_", ",").split(",")
                val lang = parts[0]
                val countryCode = if (parts.size > 1) parts[1] else null

                val locale: Locale
                if (countryCode != null) {
                    locale = Locale(lang, countryCode.uppercase())
                } else {
                    locale = Locale(lang)
                }

                // The default locale is process-wide, so it also affects formatting outside this
                // job.
                Locale.setDefault(locale)
                config.setLocale(locale)

                if (Build.VERSION.SDK_INT >= 24) {
                    appContext.createConfigurationContext(config)
                }

                // This changes the app context's own resources in place, which is what later
                // string lookups in this process use.
                appContext.resources.updateConfiguration(
                    config,
                    appContext.resources.displayMetrics
                )
            } catch (_: Exception) {
            }
        }

        // Loaded once with argument 0 and shared by every widget in the batch; null is passed on
        // as is.
        val moonData: MoonData? = loadMoonDataUseCase(0).data

        widgetIds.forEach { widgetId ->
            if (widgetIds.size == 1) {
                // This handoff runs only when the batch holds exactly one id.
                if (MiUiUtils.isMiUi()) {
                    // save the new ID and update it
                    Utilities.writeLogAsync(appContext, "[wdg] [wrk] miui!!!")
                    // -1 marks "nothing parked". A positive id becomes this widget's skin, then
                    // the marker is reset to -1 so the handoff happens once.
                    val widgetId2 = prefs.getInt(-1, "temp_external_widget")
                    if (widgetId2 > 0) {
                        Utilities.writeLogAsync(appContext, "[wdg] [wrk] save skin=$widgetId2")
                        prefs.putInt(widgetId2, "WIDGET_SKIN_ID_$widgetId") // set the new ID
                        prefs.putInt(-1, "temp_external_widget")
                    }
                }
            }

            // A widget with no saved skin uses skin id 0.
            val skinId = prefs.getInt(0, "WIDGET_SKIN_ID_$widgetId")
            // If no skin loads, the !! throws, and the widgets after this one in the batch are not
            // updated.
            val skin = loadWidgetSkinUseCase(skinId).data!!
            updateSkin(appWidgetManager, widgetId, widgetType, skinId, skin, moonData)
            Timber.d("[wuw] Updated widget ID: $widgetId with size: $widgetType")
        }
    }

    private fun updateSkin(
        appWidgetManager: AppWidgetManager,
        widgetId: Int,
        widgetType: Int,
        skinId: Int,
        skin: WidgetSkin,
        moonData: MoonData?
    ) {
        Utilities.writeLogAsync(appContext, "[wdg] [wrk] update skin $skinId")
        widgetUpdater.updateSkin(
            appContext,
            appWidgetManager,
            widgetId,
            widgetType,
            skin,
            moonData,
        )
    }

    companion object {
        /**
         * Callers must put an int array under WIDGET_IDS and an int under WIDGET_TYPE in the input
         * data.
         */
        const val WIDGET_IDS = "widgetIds"
        const val WIDGET_TYPE = "widgetType"
    }
}
