// Stand-in for SLF4J's LoggingEvent (org.slf4j.event.LoggingEvent), with none of the members the
// app's shrunken code dropped (named here as that code names it): one recorded log call.
package app.logging.queue;

public interface LoggingEvent {
}
