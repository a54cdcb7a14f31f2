package app.performance.logging;

import android.util.Log;

import java.util.Locale;

/**
 * Process-wide logger. Nothing is logged until enabled is set, so every method is a no-op by
 * default.
 */
public final class PerformanceLogger {
  public static volatile PerformanceLogger instance;
  public boolean enabled = false;
  public final CompositeEncoder delegate;

  public PerformanceLogger() {
    CompositeEncoder shared;
    // Locking on the CompositeEncoder class ensures only one shared mode-0 instance is ever
    // created across threads.
    synchronized (CompositeEncoder.class) {
      if (CompositeEncoder.cachedInstance == null) {
        CompositeEncoder.cachedInstance = new CompositeEncoder(0);
      }
      shared = CompositeEncoder.cachedInstance;
    }
    delegate = shared;
  }

  public static PerformanceLogger getInstance() {
    // Double-checked locking. The volatile field makes the fully built instance visible to other
    // threads.
    if (instance == null) {
      synchronized (PerformanceLogger.class) {
        if (instance == null) {
          instance = new PerformanceLogger();
        }
      }
    }
    return instance;
  }

  public final void debug(String str) {
    if (this.enabled) {
      Log.d("FirebasePerformance", str);
    }
  }

  public final void info(String str) {
    if (this.enabled) {
      Log.i("FirebasePerformance", str);
    }
  }

  public final void warn(String str) {
    if (this.enabled) {
      Log.w("FirebasePerformance", str);
    }
  }

  public final void debugFormatted(String str, Object... objArr) {
    if (this.enabled) {
      // Formatting runs only when enabled, so disabled calls skip its cost. Locale.ENGLISH keeps
      // number output the same on every device.
      String format = String.format(Locale.ENGLISH, str, objArr);
      Log.d("FirebasePerformance", format);
    }
  }

  public final void infoFormatted(String str, Object... objArr) {
    if (this.enabled) {
      String format = String.format(Locale.ENGLISH, str, objArr);
      Log.i("FirebasePerformance", format);
    }
  }

  public final void warnFormatted(String str, Object... objArr) {
    if (this.enabled) {
      String format = String.format(Locale.ENGLISH, str, objArr);
      Log.w("FirebasePerformance", format);
    }
  }

  public final void errorFormatted(String str, Object... objArr) {
    if (this.enabled) {
      String format = String.format(Locale.ENGLISH, str, objArr);
      Log.e("FirebasePerformance", format);
    }
  }
}
