/*
 * Static one-line wrappers around framework calls: bitmap decode options, a notification channel,
 * an in-memory dex class loader, a file-system exception and a StrictMode thread-policy check. The
 * methods share no state and need no call order, and each does a single call or field write on the
 * object it is given. Both notification methods use the same channel id literal, so a channel made
 * by createAvailabilityChannel is the one getAvailabilityChannel finds once it has been registered
 * with the NotificationManager.
 */
package app.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.StrictMode;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;
import java.nio.file.FileSystemException;

public abstract class ApiCompat {
  public static void noOp() {}

  /**
   * Resets a field that BitmapFactory fills in during a decode.
   */
  public static void clearOutColorSpace(BitmapFactory.Options options) {
    options.outColorSpace = null;
  }

  public static void clearOutConfig(BitmapFactory.Options options) {
    options.outConfig = null;
  }

  public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
    // Returns null when no channel with this id has been registered on this manager.
    return notificationManager.getNotificationChannel("com.google.android.gms.availability");
  }

  public static NotificationChannel createAvailabilityChannel(String channelDescription) {
    // Only builds the channel object; the lookup above finds it after it is passed to
    // NotificationManager.createNotificationChannel.
    return new NotificationChannel("com.google.android.gms.availability",           // ID
            channelDescription, // User-visible name of the channel
            NotificationManager.IMPORTANCE_HIGH
    );
  }

  public static InMemoryDexClassLoader createInMemoryDexLoader(ByteBuffer byteBuffer, ClassLoader classLoader) {
    // The dex bytes in the buffer are loaded in memory, with classLoader as the parent for
    // delegation.
    return new InMemoryDexClassLoader(byteBuffer, classLoader);
  }

  public static FileSystemException createFileSystemException(String file) {
    return new FileSystemException(file);
  }

  public static void doNothing() {}

  public static void clearPreferredColorSpace(BitmapFactory.Options options) {
    // With no preferred color space set, the decoder picks one itself.
    options.inPreferredColorSpace = null;
  }

  public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
    options.inPreferredColorSpace = colorSpace;
  }

  public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder threadPolicyBuilder) {
    // Only marks the builder; the check takes effect once the built policy is applied with
    // StrictMode.setThreadPolicy.
    threadPolicyBuilder.detectUnbufferedIo();
  }
}
