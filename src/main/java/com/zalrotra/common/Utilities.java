/*
 * Static helpers used across the app: color-string parsing, optional file logging on background
 * threads, a cached storage path, a check for a second installed package, two-digit padding, short
 * toasts and a one-off vibration. The static fields loggingEnabled and filesPath are global state
 * read by several of these methods, and logging stays off until a caller sets the flag.
 */
package com.zalrotra.common;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import app.callbacks.LogWriterTask;
import app.callbacks.VibrationPatterns;

public class Utilities {

    // logging
    public static boolean loggingEnabled = false;

    /**
     * The pattern gives a two-digit year, month and day separated by dots, then a 24-hour time
     * with seconds.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yy.MM.dd HH:mm:ss");

    // the path where the application stores files
    public static String filesPath = null;

    /**
     * Accepts AARRGGBB or RRGGBB hex with an optional leading "*", or the words black and white in
     * any case, and returns a packed ARGB int. Null, empty, bad hex and any other length all give
     * fully transparent 0. Example: "*80FF0000" loses the star, then a=128, r=255, g=0, b=0;
     * "FF0000" gets a=255; "#FF0000" has length 7, so no branch runs and all four stay 0.
     */
    public static int parseColor(String color) {

        int a = 0, r = 0, g = 0, b = 0;

        try {
            if ((color == null) || (color.equals(""))) {
                return Color.argb(0, 0, 0, 0);
            }

            // check if ARGB or RGB specified
            color = color.trim();
            // sometimes a color may be written like this *ffffffff
            if (color.startsWith("*")) {
                color = color.substring(1);
            }

            if (color.toLowerCase().equals("black")) {
                return Color.rgb(0, 0, 0);
            } else if (color.toLowerCase().equals("white")) {
                return Color.rgb(255, 255, 255);
            }

            if (color.length() == 8) {
                a = Integer.parseInt(color.substring(0, 2), 16);
                r = Integer.parseInt(color.substring(2, 4), 16);
                g = Integer.parseInt(color.substring(4, 6), 16);
                b = Integer.parseInt(color.substring(6, 8), 16);
            } else if (color.length() == 6) {
                a = 255;
                r = Integer.parseInt(color.substring(0, 2), 16);
                g = Integer.parseInt(color.substring(2, 4), 16);
                b = Integer.parseInt(color.substring(4, 6), 16);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return Color.argb(0, 0, 0, 0);
        }

        return Color.argb(a, r, g, b);
    }

    /**
     * Does nothing unless loggingEnabled is set. Each call starts a new thread running a
     * LogWriterTask, so the caller never waits on file I/O, and a failure to start only prints a
     * stack trace.
     */
    public static void writeLogAsync(Context c, String message) {
        if (loggingEnabled) {
            try {
                LogWriterTask t = new LogWriterTask(c, message, 0);
                Thread dataRetrievalThread = new Thread(t);
                dataRetrievalThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first successful call fixes filesPath for the rest of the process, and later calls
     * ignore the Context. If reading the external files directory throws, for example when
     * getExternalFilesDir returns null, the internal files directory is used instead.
     */
    public static String getStoragePath(Context c) {

        try {
            if (filesPath == null) {
                filesPath = c.getExternalFilesDir(null).getAbsolutePath();
            }
            return filesPath;
        } catch (Exception e) {
            if (filesPath == null) {
                filesPath = c.getFilesDir().getAbsolutePath();
            }
            return filesPath;
        }
    }

    /** Whether the separate pro edition of this app (package name plus ".pro") is installed. */
    public static boolean isProInstalled(Context c) {
        try {
            // getPackageInfo throws when no package has that name, and any exception counts as not
            // installed.
            c.getPackageManager().getPackageInfo(c.getPackageName() + ".pro", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Left-pads with zeros to at least two characters: 7 gives "07", 12 gives "12", 123 gives
     * "123", and -5 stays "-5" because the sign already makes two characters.
     */
    public static String padTwoDigits(int num) {
        StringBuilder numStr = new StringBuilder(num + "");
        while (numStr.length() < 2) {
            numStr.insert(0, "0");
        }
        return numStr.toString();
    }

    public static void showToast(Context c, String message) {
        Toast t = Toast.makeText(c, message, Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * The stack trace always goes to standard error. The message and the full frame list are
     * written as two separate log entries only when file logging is on.
     */
    public static void logException(Exception e, Context c) {
        e.printStackTrace();
        if (loggingEnabled) {
            writeLogAsync(c, e.toString());
            writeLogAsync(c, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Does nothing if the vibrator service is absent. On API 26 and above it plays the
     * VibrationPatterns effect tagged as alarm usage, and a NoClassDefFoundError from that call is
     * swallowed, so the device then does not vibrate. Older versions vibrate for 500 ms.
     */
    public static void vibrate(Context c) {
        // vibrate the phone
        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                try {
                    vibrator.vibrate(VibrationPatterns.createDefaultEffect(), audioAttributes);
                } catch (NoClassDefFoundError ignored) {
                }
            } else {
                vibrator.vibrate(500);
            }
        }
    }
}
