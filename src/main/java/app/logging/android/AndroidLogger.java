/*
 * Writes EventBus log output to the Android system log under the tag "EventBus", turning each
 * java.util.logging level into an Android priority through toAndroidPriority. A static block
 * checks once, at class load, whether android.util.Log can be loaded.
 */
package app.logging.android;

import android.util.Log;

import adaptadores.StringViewUtils;

import org.greenrobot.eventbus.Logger;

import java.util.logging.Level;

public final class AndroidLogger
        implements Logger {
    /**
     * Fixed during class initialization. The log methods here do not read it before they call Log.
     */
    public static final boolean ANDROID_AVAILABLE;

    static {
        boolean androidIsAvailable;
        try {
            Class.forName("android.util.Log");
            androidIsAvailable = true;
        } catch (ClassNotFoundException e) {
            androidIsAvailable = false;
        }
        ANDROID_AVAILABLE = androidIsAvailable;
    }

    @Override
    public void log(Level level, String msg) {
        // Level.OFF marks a message to drop, so nothing is printed for it.
        if (level != Level.OFF) {
            Log.println(toAndroidPriority(level), "EventBus", msg);
        }
    }

    @Override
    public void log(Level level, String msg, Throwable thrown) {
        if (level != Level.OFF) {
            // The message and the stack trace go out as one log entry: the text from
            // Log.getStackTraceString is appended to the builder made from the message and a
            // newline.
            Log.println(toAndroidPriority(level), "EventBus", StringViewUtils.newBuilderPair(msg, "\n")
                    .append(Log.getStackTraceString(thrown)).toString());
        }
    }

    /**
     * Compares intValue against fixed thresholds. For example, CONFIG (700) is below 800 but not
     * below 500, so it maps to DEBUG. SEVERE (1000) passes none of the checks and maps to ERROR.
     */
    public static int toAndroidPriority(Level level) {
        int value = level.intValue();
        if (value < 800) {
            if (value < 500) {
                return Log.VERBOSE;
            }
            return Log.DEBUG;
        }
        if (value < 900) {
            return Log.INFO;
        }
        if (value < 1000) {
            return Log.WARN;
        }
        return Log.ERROR;
    }
}
