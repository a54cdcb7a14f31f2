// Stand-in for Firebase's AnalyticsConnector (com.google.firebase:firebase-analytics, served by no
// public registry): events are not sent anywhere.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
