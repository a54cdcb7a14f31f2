/*
 * Dialog-cancel callback that cancels the request currently held by the owning list adapter.
 */
package adaptadores;

import dialogs.DialogCancelListener;

public final class CancelListener implements DialogCancelListener {
    public final ActivityListAdapter owner;

    public CancelListener(ActivityListAdapter activityListAdapter) {
        owner = activityListAdapter;
    }

    @Override
    public final void onCancel() {
        owner.request.cancel();
    }
}
