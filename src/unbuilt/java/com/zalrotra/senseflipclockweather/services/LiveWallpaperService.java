/*
 * Runs a live wallpaper that paints one of two things: an animated weather scene drawn by a
 * WallpaperRenderer, or a static background bitmap chosen by the current weather condition code.
 * onCreateEngine builds a WallpaperEngine and registers a local broadcast UpdateReceiver bound to
 * it, and the engine unregisters that receiver in onDestroy. Weather values reach the engine's
 * fields through loadWeather. updateRenderer turns those fields into a RenderConfig, and
 * scheduleRedraw and drawFrame pick the animated or the static path from the weatherEnabled
 * preference. Nothing is painted until onSurfaceChanged has recorded a positive surface size and
 * set the service-wide surfaceReady flag.
 */
package com.zalrotra.senseflipclockweather.services;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrotra.utilities.BitmapUtils;

import o.AppPreferences;
import o.AppSettingsHelper;
import o.Analytics;
import o.FeatureGate2;
import o.LoadTask;
import o.LocationHelper;
import o.LocationSettings;
import o.RedrawRunnable;
import o.RenderConfig;
import o.ThemeResources;
import o.UpdateReceiver;
import o.WallpaperRenderer;
import o.WeatherCondition;
import o.WeatherDrawer;

public class LiveWallpaperService extends WallpaperService {

    private AppPreferences settings;
    /**
     * Lives on the service rather than the engine, so every engine this service creates shares it,
     * and the shown code only ever sets it to true.
     */
    private boolean surfaceReady = false;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * service, and every engine uses it to post and cancel redrawTask.
     */
    private final Handler handler = new Handler();

    @Override
    public final void onCreate() {
        super.onCreate();
        Analytics
                .getInstance(this)
                .trackEvent(this, 1, "ca_app_engagement", "live_wallpaper");
    }


    @Override
    public final Engine onCreateEngine() {
        // Must be assigned before the engine is built, because the engine constructor calls
        // readPreferences, which reads this field through getBoolean.
        settings = AppPreferences.getInstance();
        final WallpaperEngine engine = new WallpaperEngine();
        final IntentFilter intentFilter = new IntentFilter(UpdateReceiver.getActionName(this));
        final UpdateReceiver updateReceiver = new UpdateReceiver(engine);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateReceiver, intentFilter);
        // Stored on the engine so that its onDestroy can unregister the same receiver instance
        // that was registered here.
        engine.updateReceiver = updateReceiver;

        return engine;
    }

    public final class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        int temperature = 0;
        boolean isNight;
        int windBearing = 0;
        private int conditionCode;
        private boolean visible;
        /**
         * The value -1 stands for "no config built yet", so the first updateRenderer with a loaded
         * condition always builds one; theme and size changes put it back to -1 to force a
         * rebuild.
         */
        private int lastConditionCode = -1;
        private boolean lastNight = false;
        private int surfaceWidth = 0;
        private int surfaceHeight = 0;
        private WallpaperRenderer renderer;
        private boolean weatherEnabled = false;
        private Bitmap backgroundBitmap = null;
        private ColorMatrixColorFilter colorFilter;
        private int themeId = 0;
        private final RedrawRunnable redrawTask = new RedrawRunnable(this, 6);
        private UpdateReceiver updateReceiver;
        /**
         * Starts at -1, so the onSharedPreferenceChanged call made in the constructor takes the
         * theme-changed branch for any theme id other than -1.
         */
        private int lastThemeId = -1;

        WallpaperEngine() {
            super();
            readPreferences();
            renderer = new WallpaperRenderer(LiveWallpaperService.this, null, getPackageName());

            Thread weatherTask = new Thread(new LoadTask(this, 2));
            weatherTask.start();

            // set up preference listener
            SharedPreferences prefs = getSharedPreferences(
                    "com.zalrotra.senseflipclockweather", 0);
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Applies the current theme once at startup; the surface size is still 0 here, so it
            // goes to the else branch, where drawFrame returns early until the surface is ready.
            onSharedPreferenceChanged(prefs, null);
        }

        /**
         * Copies the weather of location 0 into the engine, and repaints only when the surface is
         * ready. If the condition is null, the previous values stay. The temperature is parsed as
         * a float and truncated toward zero ("21.7" gives 21, "-3.5" gives -3). If that parse
         * throws, the wind bearing is also left unchanged.
         */
        public static void loadWeather(WallpaperEngine engine) {
            WeatherCondition weatherCondition = LocationHelper.getCondition(0, engine.getService());
            engine.isNight = LocationSettings.isEnabled(0, engine.getService());
            if (weatherCondition != null) {
                engine.conditionCode = weatherCondition.code;
                try {
                    engine.temperature = (int) Float.parseFloat(weatherCondition.temperature);
                    engine.windBearing = Integer.parseInt(weatherCondition.windBearing);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (engine.getService().surfaceReady) {
                engine.updateRenderer();
                engine.scheduleRedraw();
            }
        }

        public static void refreshEngine(WallpaperEngine engine) {
            engine.scheduleRedraw();
            engine.drawFrame();
        }

        /**
         * In weather mode it draws one renderer frame straight to the surface. lockCanvas can
         * return null when the surface is gone, so unlocking happens only for a real canvas. In
         * static mode it defers drawBackground to the main thread.
         */
        private void drawFrame() {
            if (!surfaceReady) {
                return;
            }

            if (weatherEnabled) {
                final SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        renderer.draw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            } else {
                final Runnable redraw = new Runnable() {
                    @Override
                    public final void run() {
                        drawBackground();
                    }
                };
                // A looper is prepared if this thread has none; the draw itself is posted to the
                // main looper, which is always running.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Handler h = new Handler(Looper.getMainLooper());
                // The 250 ms delay means that rapid repeated calls each queue their own background
                // draw rather than drawing at once.
                h.postDelayed(redraw, 250);
            }
        }

        /**
         * A missing theme preference gives "0", and a non-numeric one leaves themeId at 0. An
         * allowed weather theme is forced back to theme 0 with weather off when hasPremium is set
         * but FeatureGate2 reports no premium and the premium-preview preference is off.
         */
        private void readPreferences() {
            themeId = 0;
            try {
                themeId = Integer.parseInt(AppPreferences.getInstance().getString(LiveWallpaperService.this, "weatherBackgroundTheme", "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            weatherEnabled = AppSettingsHelper.isThemeAllowed(themeId);
            boolean isPurchased = AppSettingsHelper.load(LiveWallpaperService.this).hasPremium;
            boolean previewEnabled = LiveWallpaperService.this.settings.getBoolean(LiveWallpaperService.this, "preview_premium_bg", false);
            if (weatherEnabled && isPurchased && !FeatureGate2.isPremium() && !previewEnabled) {
                weatherEnabled = false;
                themeId = 0;
            }
        }

        /**
         * In weather mode it advances the renderer one step and, only while visible, posts
         * redrawTask 25 ms later; otherwise it does a single static draw.
         */
        private void scheduleRedraw() {
            if (weatherEnabled) {
                renderer.update();
                if (visible) {
                    handler.postDelayed(redrawTask, 25);
                }
            } else {
                drawFrame();
            }
        }

        final void updateRenderer() {
            // A conditionCode of 0 is the field's default until loadWeather stores a condition, so
            // no config is built before weather is known or before a positive surface size is
            // known.
            if (!weatherEnabled || conditionCode == 0 || surfaceWidth <= 0 || surfaceHeight <= 0) return;
            final String packName = getApplication().getPackageName();
            // Theme ids of 30 and above take their art from the theme package stored in
            // AppSettingsHelper; lower ids use this app's own package.
            final String pack = themeId >= 30 ? AppSettingsHelper.load(LiveWallpaperService.this).themePackage : packName;
            // The config is rebuilt when the condition or night flag changed since the last
            // build; theme and size changes force this by resetting lastConditionCode.
            if (lastConditionCode != conditionCode || isNight != lastNight) {
                // Bearings below 180 give 1 and the rest give 0, so 90 gives 1 and 270 gives 0;
                // the initial bearing of 0 also gives 1.
                int windDir = windBearing < 180 ? 1 : 0;
                RenderConfig cfg = WeatherDrawer.buildConfig(
                        getApplicationContext(), pack, conditionCode, false, temperature, windDir, isNight, surfaceWidth, surfaceHeight);
                renderer.setSize(surfaceWidth, surfaceHeight);
                renderer.setConfig(cfg);
                lastConditionCode = conditionCode;
                lastNight = isNight;
            }
        }

        /**
         * Reads the theme again into a local variable that hides the field. Only theme 0 and
         * themes of 30 and above reload the bitmap; any other theme redraws whatever
         * backgroundBitmap already holds, and nothing is drawn while it is null.
         */
        final void drawBackground() {
            if (!visible) return;
            int themeId = 0;
            try {
                themeId = Integer.parseInt(AppPreferences.getInstance().getString(LiveWallpaperService.this, "weatherBackgroundTheme", "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (themeId == 0 || themeId >= 30) {
                try {
                    Bitmap bgBitmap;
                    if (themeId >= 30) {
                        final String pack = AppSettingsHelper.load(LiveWallpaperService.this).themePackage;
                        Drawable themeDrawable = ThemeResources.getThemeDrawable(pack, LiveWallpaperService.this, conditionCode);
                        Bitmap raw = ((BitmapDrawable) themeDrawable).getBitmap();
                        bgBitmap = Bitmap.createScaledBitmap(raw, surfaceHeight, surfaceHeight, true);
                    } else {
                        int bgResId = ThemeResources.getInstance().getResId(conditionCode);
                        bgBitmap = BitmapUtils.decodeResource(getResources(), bgResId, surfaceHeight);
                    }
                    backgroundBitmap = BitmapUtils.cropBitmap(bgBitmap, surfaceWidth, surfaceHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final SurfaceHolder holder = getSurfaceHolder();
            android.graphics.Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null && backgroundBitmap != null) {
                    android.graphics.Paint paint = null;
                    if (LocationSettings.isEnabled(0, LiveWallpaperService.this)) {
                        paint = new android.graphics.Paint();
                        // The night filter is created once on first use and then reused on later
                        // frames.
                        if (colorFilter == null) colorFilter = BitmapUtils.getNightColorFilter();
                        paint.setColorFilter(colorFilter);
                    }
                    canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        @Override
        public final void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // Cancels pending animation frames and drops the receiver registered in
            // onCreateEngine, so no update reaches this engine once it is destroyed.
            handler.removeCallbacks(redrawTask);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
        }

        @Override
        public final void onSharedPreferenceChanged(
                SharedPreferences prefs, String key) {
            // Runs for any changed key, and for the null key passed from the constructor, but only
            // acts when the resolved theme id differs from the last one seen.
            readPreferences();
            if (themeId != lastThemeId) {
                lastThemeId = themeId;
                // Forces updateRenderer to rebuild the config for the new theme even when the
                // weather has not changed.
                lastConditionCode = -1;
                // theme changed
                if (weatherEnabled && surfaceWidth > 0 && surfaceHeight > 0) {
                    updateRenderer();
                    scheduleRedraw();
                } else {
                    // Pending animation frames are cancelled before switching to the static path,
                    // so a stale redrawTask does not keep animating.
                    handler.removeCallbacks(redrawTask);
                    scheduleRedraw();
                }
            }
        }

        @Override
        public final void onSurfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Zero sizes are ignored, so the surface is never marked ready with an unusable size;
            // resetting lastConditionCode makes updateRenderer rebuild the config at the new size.
            if (width > 0 && height > 0) {
                surfaceWidth = width;
                surfaceHeight = height;
                surfaceReady = true;
                lastConditionCode = -1;
                updateRenderer();
                drawFrame();
            }
        }

        @Override
        public final void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops scheduleRedraw from posting more frames and makes
            // drawBackground return without drawing.
            visible = false;
            handler.removeCallbacks(redrawTask);
        }

        @Override
        public final void onTouchEvent(MotionEvent event) {
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            // On becoming visible it paints at once and restarts the animation loop; on hiding it
            // only cancels the queued frame.
            this.visible = visible;
            if (this.visible) {
                drawFrame();
                scheduleRedraw();
            } else {
                handler.removeCallbacks(redrawTask);
            }
        }

        private LiveWallpaperService getService() {
            return LiveWallpaperService.this;
        }
    }
}
