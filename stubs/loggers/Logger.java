// Stand-in for SLF4J's Logger (org.slf4j.Logger), with only the members the app's shrunken code kept
// of it (named here as that code names it); app.logging.queue.QueueingLogger implements it.
package loggers;

public interface Logger {
    String getName();

    void trace();

    void error(String message, Throwable thrown);

    void warn(String format, Object... args);

    void info(String format, String arg);

    void debug(String format);

    void debugWith(Object key, String desc);

    void infoWithArgs(Object... args);
}
