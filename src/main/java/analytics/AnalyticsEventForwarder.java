package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/** Logs an "_ae" event with the "clx" origin through an {@link AnalyticsConnector}. */
public final class AnalyticsEventForwarder implements AnalyticsEventLogger {

  public final AnalyticsConnector logger;

  public AnalyticsEventForwarder(AnalyticsConnector c) {
    this.logger = c;
  }

  /**
   * Passes the bundle through unchanged, with a fixed origin and event name.
   */
  @Override
  public final void logEvent(Bundle data) {
    this.logger.logEvent("clx", "_ae",data);
  }
}
