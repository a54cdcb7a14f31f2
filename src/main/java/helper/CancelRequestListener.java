/*
 * Links the dialog cancel callback to a Volley JSON request: when the dialog reports cancellation,
 * the request held here is cancelled.
 */
package helper;

import dialogs.DialogCancelListener;

public final class CancelRequestListener implements DialogCancelListener {
    public final com.android.volley.toolbox.JsonObjectRequest request;

    public CancelRequestListener(com.android.volley.toolbox.JsonObjectRequest request) {
        this.request = request;
    }

    @Override
    public final void onCancel() {
        request.cancel();
    }
}
