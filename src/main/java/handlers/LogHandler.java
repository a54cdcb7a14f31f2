package handlers;

/**
 * One destination for log records. Levels 3 to 6 are the android.util.Log priorities DEBUG to
 * ERROR.
 */
public interface LogHandler {
    void log(int logLevel, String tag, String message, Throwable throwable);
}
