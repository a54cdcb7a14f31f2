package iid;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import r.b_2;

public final class ExecutorHolder {
  public final Executor executor;

  public final b_2 prevenst;

  /**
   * Keeps the given executor and creates a new b_2 for each holder.
   */
  public ExecutorHolder(ThreadPoolExecutor executor) {
    this.prevenst = new b_2();
    this.executor = executor;
  }
}
