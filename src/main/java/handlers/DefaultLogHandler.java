package handlers;

import android.util.Log;

/**
 * Writes each record to the Android log, the stack trace of a throwable on the lines after the
 * message.
 */
public class DefaultLogHandler implements LogHandler {
    @Override
    public void log(int logLevel, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(logLevel, tag, message);
    }
}
