/*
 * Cancel callback for a wait dialog that cancels the AsyncTask it was built with. Every index, 0
 * or any other, reaches the same cancel(true) call, which allows a running background thread to be
 * interrupted.
 */
package helper;

import android.os.AsyncTask;

import dialogs.DialogCancelListener;

public final class TaskCancelListener implements DialogCancelListener {
    public final AsyncTask task;
    public final int taskIndex;

    @Override
    public final void onCancel() {
        int index = taskIndex;
        AsyncTask parent = this.task;
        switch (index) {
            case 0:
                {
                    parent.cancel(true);
                    break;
                }
            default:
                {
                    int code = QuotesLoadTask.initialCode;
                    parent.cancel(true);
                    break;
                }
        }
    }

    public TaskCancelListener(AsyncTask task, int taskIndex) {
        this.taskIndex = taskIndex;
        this.task = task;
   }
}
