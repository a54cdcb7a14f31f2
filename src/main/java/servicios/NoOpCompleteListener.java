/*
 * Ignores the task's result. It serves as the completion listener of the token update in
 * TokenUpdateListener.
 */
package servicios;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class NoOpCompleteListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {

    }
}
