/*
 * Base of the checkout tracking events: each one gives a path and may give a data map, which track
 * fetches and then adds two flow keys to.
 */
package app.tracking.checkout;

import flowcontext.FlowContext;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackingEvent {
  static {
    TrackingEvent.class.getSimpleName().toUpperCase();
  }

  /**
   * Each subclass names the screen or action, often picking it by a type code.
   */
  public abstract String getPath();

  public final void track() {
    getPath();
    // The map from getData is changed in place, so it must accept put.
    Map<String, Object> data = getData();
    data.toString();
    FlowContext.getInstance();
    // Both flow keys are added with null values.
    data.put("flow_detail", null);
    data.put("flow", null);
  }

  /**
   * A new mutable map on each call, for events with no data of their own.
   */
  public Map<String, Object> getData() {
    return new HashMap<>();
  }
}
