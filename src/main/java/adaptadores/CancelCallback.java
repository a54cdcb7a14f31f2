/*
 * Cancels the owning OrderAdapter's request whenever the dialog reports a cancel through
 * DialogCancelListener.
 */
package adaptadores;

import dialogs.DialogCancelListener;

public final class CancelCallback implements DialogCancelListener {

    public final OrderAdapter owner;

    public CancelCallback(OrderAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        owner.request.cancel();
    }

}
