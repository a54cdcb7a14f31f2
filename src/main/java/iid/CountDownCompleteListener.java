/*
 * Completion listener that counts the given latch down once when a task finishes, whether it
 * succeeded or failed. This lets a thread waiting on the latch go on.
 */
package iid;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

public final class CountDownCompleteListener implements OnCompleteListener {
  public final CountDownLatch latch;

  public CountDownCompleteListener(CountDownLatch countDownLatch) {
    this.latch = countDownLatch;
  }

  @Override
  public final void onComplete(Task task) {
    latch.countDown();
  }
}
