package loggers;

import logging.CallerClassFinder;
import logging.Logger;

/**
 * The logger used when no logger is registered for the caller's class-name prefix. Its tag is the
 * simple name of the calling class.
 */
public class DefaultLogger extends Logger {
    @Override
    public String getTag() {
        String callerName = CallerClassFinder.getCallerClassName();
        return callerName.substring(callerName.lastIndexOf('.') + 1);
    }
}
