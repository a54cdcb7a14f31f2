/*
 * Routes log messages. getLogger picks a logger by matching the caller's name against registered
 * prefixes. dispatch drops a message if its category is blocked or its caller's name is
 * suppressed, and otherwise hands it to each handler in the given list. The prefix lists, the
 * blocked-category set and the logger map are shared static state, and both methods hold the class
 * lock while reading them.
 */
package logging;

import handlers.LogHandler;
import loggers.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

final public class LogDispatcher
{
    public static final HashSet blockedTags = new HashSet();
    public static final ArrayList suppressedPrefixes = new ArrayList();
    public static final DefaultLogger defaultLogger = new DefaultLogger();
    public static final HashMap loggersByPrefix = new HashMap();
    public static final ArrayList loggerPrefixes = new ArrayList();

    public synchronized static Logger getLogger() {
        String callerName;
        if (!loggerPrefixes.isEmpty()) {
            callerName = CallerClassFinder.getCallerOuterClassName();
            int i = loggerPrefixes.size();
            // Scans from the last prefix back, so a prefix added later wins over an earlier one
            // that also matches. A prefix missing from the map yields null.
            while (--i >= 0) {
                String prefix = (String) loggerPrefixes.get(i);
                if (callerName.startsWith(prefix)) {
                    return (Logger) loggersByPrefix.get(prefix);
                }
            }
        }
        return defaultLogger;
    }

    public synchronized static void dispatch(int logLevel, String category, String message, Throwable exception, ArrayList loggerList) {
        String callerName;
        int i;
        LogHandler logOperation;

        // A blocked category drops the message before any stack walk for the caller name.
        if (!blockedTags.isEmpty() && blockedTags.contains(category)) {
            return;
        }

        if (!suppressedPrefixes.isEmpty()) {
            callerName = CallerClassFinder.getCallerOuterClassName();
            int suppressedListSize = suppressedPrefixes.size();
            boolean isSuppressed = false;
            for (i = 0; i < suppressedListSize; i++) {
                if (callerName.startsWith((String) suppressedPrefixes.get(i))) {
                    isSuppressed = true;
                    break;
                }
            }
            if (isSuppressed) {
                return;
            }
        }

        if (loggerList != null && !loggerList.isEmpty()) {
            for(i = 0; i < loggerList.size(); i++) {
                logOperation = (LogHandler) loggerList.get(i);
                logOperation.log(logLevel, category, message, exception);
            }
        }
    }
}
