/*
 * Holds one queued log call: the target logger and its arguments.
 */
package app.logging.queue;

import org.slf4j.helpers.SubstituteLogger;

public final class LogEvent implements LoggingEvent {
    public SubstituteLogger logger;
    public Object[] arguments;
}
