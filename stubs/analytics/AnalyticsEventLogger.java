// Stand-in for Firebase Crashlytics' analytics event logger (com.google.firebase:firebase-crashlytics,
// served by no public registry): hands one event's parameters on to analytics.
package analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(Bundle data);
}
