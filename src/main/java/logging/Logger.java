/*
 * Gives subclasses level-specific logging methods that all funnel into log(). log() fills in an
 * empty text, takes the tag from the subclass, and passes the message and this logger's handler
 * list to LogDispatcher. Levels 3 to 6 match the DEBUG, INFO, WARN and ERROR values of
 * android.util.Log.
 */
package logging;

import android.text.TextUtils;

import handlers.DefaultLogHandler;

import java.util.ArrayList;
import java.util.Locale;

public abstract class Logger
{
    public final ArrayList handlers = new ArrayList();

    public Logger() {
        // Every logger starts with one DefaultLogHandler, so messages reach a handler before any
        // other is added.
        handlers.add(new DefaultLogHandler());
    }

    public static String format(String format, Object[] args) {
        if (format == null) {
            return "null";
        }
        return String.format(Locale.US, format, args);
    }

    public void debugFormatted(String text, Object... args) {
        log(format(text, args), 3, null);
    }

    public void info(String text) {
        log(text, 4, null);
    }

    public void infoFormatted(String text, Object... args) {
        log(format(text, args), 4, null);
    }

    public void warn(String text) {
        log(text, 5, null);
    }

    public void warnFormatted(String text, Object... args) {
        log(format(text, args), 5, null);
    }

    public void error(String text) {
        log(text, 6, null);
    }

    public void errorThrowable(Throwable throwable) {
        // A throwable with a null or empty message is logged as "empty message" by log().
        log(throwable.getMessage(), 6, throwable);
    }

    public void errorFormatted(String text, Object... args) {
        log(format(text, args), 6, null);
    }

    public void log(String text, int logLevel, Throwable throwable) {
        ArrayList loggerList;

        if (TextUtils.isEmpty(text)) {
            text = "empty message";
        }
        String tag = getTag();
        synchronized(this) {
            loggerList = this.handlers;
        }
        LogDispatcher.dispatch(logLevel, tag, text, throwable, loggerList);
    }

    public abstract String getTag();
}
