// Stand-in for the button click handler of the alert-dialog library named alerts.DialogBuilder in
// the app's shrunken code: tells the listener, then closes the builder's dialog.
package alerts;

import android.view.View;

import alertcallbacks.AlertClickListener;

public class ClickDispatcher implements View.OnClickListener {
    private final DialogBuilder builder;
    private final AlertClickListener listener;

    public ClickDispatcher(DialogBuilder builder, AlertClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onConfirm();
        builder.dialog.dismiss();
    }
}
