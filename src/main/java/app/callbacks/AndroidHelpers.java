/*
 * Thin static wrappers, each making a single Android color, notification-channel or canvas call,
 * with no state of their own. Color component indices follow an RGB color space: 0 red, 1 green, 2
 * blue, 3 alpha.
 */
package app.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

public abstract class AndroidHelpers {
    public static float getBlue(Color color) {
        return color.getComponent(2);
    }

    public static float getGreen(Color color) {
        return color.getComponent(1);
    }

    public static float getAlpha(Color color) {
        return color.getComponent(3);
    }

    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        // Returns null while no channel with this id is registered; createFallbackChannel below
        // builds a channel with the same id.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(String str) {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT; the channel is only constructed
        // here, not registered.
        return new NotificationChannel("fcm_fallback_notification_channel", str, 3);
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static float getRed(Color color) {
        return color.getComponent(0);
    }
}
