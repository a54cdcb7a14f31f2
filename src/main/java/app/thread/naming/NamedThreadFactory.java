/*
 * Wraps another thread factory and then renames and sets the daemon flag of each thread it makes.
 */
package app.thread.naming;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory delegate;
  /**
   * Null keeps the daemon state the delegate gave the thread.
   */
  public final Boolean daemon;
  public final String nameFormat;
  /**
   * A counter shared between factories gives them one numbering sequence.
   */
  public final AtomicLong threadCount;

  public NamedThreadFactory(ThreadFactory delegate, String nameFormat, AtomicLong threadCount, Boolean daemon) {
    this.delegate = delegate;
    this.nameFormat = nameFormat;
    this.threadCount = threadCount;
    this.daemon = daemon;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = delegate.newThread(r);
    String format = nameFormat;
    if (format != null) {
      // The counter advances only when a format is set; e.g. "worker-%d" with the count at 0 names
      // threads worker-0, then worker-1.
      thread.setName(String.format(Locale.ROOT, format, Long.valueOf(threadCount.getAndIncrement())));
    }
    Boolean daemonFlag = daemon;
    if (daemonFlag != null) {
      thread.setDaemon(daemonFlag.booleanValue());
    }
    return thread;
  }
}
