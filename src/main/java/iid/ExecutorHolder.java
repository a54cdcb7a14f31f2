/*
 * Pairs an executor with its own empty ArrayMap, created for each instance. The constructor takes
 * a ThreadPoolExecutor but stores it only as an Executor.
 */
package iid;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.collection.ArrayMap;

public final class ExecutorHolder {
  public final Executor executor;

  public final ArrayMap prevenst;

  public ExecutorHolder(ThreadPoolExecutor executor) {
    this.prevenst = new ArrayMap();
    this.executor = executor;
  }
}
