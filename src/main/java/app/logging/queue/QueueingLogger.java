/*
 * Records logging calls as LogEvent objects in a queue supplied by the caller, instead of writing
 * them out. Every logging method passes into enqueue, which tags the event with the wrapped
 * SubstituteLogger and keeps only the argument array of the call. The queue is shared by reference
 * with the code that built this logger, so any events added here are visible to that code.
 */
package app.logging.queue;

import java.util.Queue;

import org.slf4j.helpers.SubstituteLogger;

import loggers.Logger;

public final class QueueingLogger
        implements Logger {
    public final SubstituteLogger delegate;
    public final String name;
    public final Queue<LogEvent> queue;

    /**
     * The name is read from the wrapped logger once, here, and getName returns it unchanged
     * afterwards.
     */
    public QueueingLogger(SubstituteLogger logger, Queue<LogEvent> logEventQueue) {
        delegate = logger;
        name = logger.getName();
        queue = logEventQueue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void trace() {
        enqueue(null);
    }

    @Override
    public void error(String message, Throwable thrown) {
        enqueue(null);
    }

    @Override
    public void warn(String format, Object... args) {
        enqueue(args);
    }

    @Override
    public void info(String format, String arg) {
        enqueue(new Object[]{arg});
    }

    @Override
    public void debug(String format) {
        enqueue(null);
    }

    @Override
    public void debugWith(Object key, String desc) {
        enqueue(new Object[]{key, desc});
    }

    @Override
    public void infoWithArgs(Object... args) {
        enqueue(args);
    }

    /**
     * Each call adds one new event, with no merging of repeated calls. The args may be null, as
     * the trace, error and debug methods pass.
     */
    public void enqueue(Object[] args) {
        var event = new LogEvent();
        System.currentTimeMillis();
        event.logger = delegate;
        event.arguments = args;
        Thread.currentThread().getName();
        // Under the Queue contract, add throws rather than dropping the event when a queue with a
        // capacity limit is full.
        queue.add(event);
    }
}
