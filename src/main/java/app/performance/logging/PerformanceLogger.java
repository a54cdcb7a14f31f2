/*
 * Writes Firebase Performance log lines under one tag, only while enabled is true. A single lazily
 * made instance is shared, and building it also makes sure the shared mode-0 CompositeEncoder
 * exists. Formatted variants fill the message with Locale.ENGLISH, e.g. ("took %.2f ms", 1.5)
 * gives "took 1.50 ms" on any device locale.
 */
package app.performance.logging;

import android.util.Log;

import java.util.Locale;

public final class PerformanceLogger {
  /**
   * Volatile, so the double-checked read in getInstance sees a fully built logger.
   */
  public static volatile PerformanceLogger instance;
  /**
   * Starts false, so every log method does nothing until a caller turns it on.
   */
  public boolean enabled = false;
  public final CompositeEncoder delegate;

  public PerformanceLogger() {
    CompositeEncoder shared;
    // Locking on the CompositeEncoder class keeps two loggers from each making their own shared
    // encoder.
    synchronized (CompositeEncoder.class) {
      if (CompositeEncoder.cachedInstance == null) {
        CompositeEncoder.cachedInstance = new CompositeEncoder(0);
      }
      shared = CompositeEncoder.cachedInstance;
    }
    delegate = shared;
  }

  public static PerformanceLogger getInstance() {
    // The first check skips the lock once the instance exists; the second one, inside the lock,
    // stops two threads from both creating it.
    if (instance == null) {
      synchronized (PerformanceLogger.class) {
        if (instance == null) {
          instance = new PerformanceLogger();
        }
      }
    }
    return instance;
  }

  public final void debug(String message) {
    if (this.enabled) {
      Log.d("FirebasePerformance", message);
    }
  }

  public final void info(String message) {
    if (this.enabled) {
      Log.i("FirebasePerformance", message);
    }
  }

  public final void warn(String message) {
    if (this.enabled) {
      Log.w("FirebasePerformance", message);
    }
  }

  public final void debugFormatted(String format, Object... args) {
    // The format runs only when enabled, so a disabled logger does no string work.
    if (this.enabled) {
      Log.d("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
    }
  }

  public final void infoFormatted(String format, Object... args) {
    if (this.enabled) {
      Log.i("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
    }
  }

  public final void warnFormatted(String format, Object... args) {
    if (this.enabled) {
      Log.w("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
    }
  }

  public final void errorFormatted(String format, Object... args) {
    if (this.enabled) {
      Log.e("FirebasePerformance", String.format(Locale.ENGLISH, format, args));
    }
  }
}
