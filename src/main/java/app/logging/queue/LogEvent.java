package app.logging.queue;

import org.slf4j.helpers.e;

/**
 * Filled by QueueingLogger; arguments is null when the call passed none.
 */
public final class LogEvent implements LoggingEvent {
    public e logger;
    public Object[] arguments;
}
