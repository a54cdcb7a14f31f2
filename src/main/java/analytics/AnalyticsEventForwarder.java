package analytics;

import android.os.Bundle;

import analytics.a_2;

/** Logs an "_ae" event with the "clx" origin through an {@link u8.a_2}. */
public final class AnalyticsEventForwarder implements a_2 {

  public final u8.a_2 logger;

  public AnalyticsEventForwarder(u8.a_2 c) {
    this.logger = c;
  }

  /**
   * Passes the bundle through unchanged, with a fixed origin and event name.
   */
  @Override
  public final void j(Bundle data) {
    this.logger.d("clx", "_ae",data);
  }
}
