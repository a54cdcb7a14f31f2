package iid;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.a_2;

import java.util.concurrent.CountDownLatch;

public final class CountDownCompleteListener implements z6.f_2 {
  public final CountDownLatch latch;

  public CountDownCompleteListener(CountDownLatch countDownLatch) {
    this.latch = countDownLatch;
  }

  /**
   * Counts down whatever the task's outcome, so a thread waiting on the latch is always released.
   */
  @Override
  public final void onComplete(z6.l_2 task) {
    a_2 internalInstanceId = FirebaseInstanceId.j;
    latch.countDown();
  }
}
