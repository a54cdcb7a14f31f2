/*
 * Takes over the positive button of an acknowledgement dialog once it is shown, so a tap
 * re-enables the activity's next button, resets it and then closes the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class AckDialogListener implements DialogInterface.OnShowListener {
    public final EncuestaActivity activity;
    public final AlertDialog dialog;

    public AckDialogListener(EncuestaActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button only exists after the dialog is shown, which is why the handler is installed
        // here. The replacement also stops the dialog from dismissing itself, so dismiss is called
        // explicitly below.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                activity.btnNext.setEnabled(true);
                activity.btnNext.setClickable(true);
                activity.btnNext.reset();
                dialog.dismiss();
            }
        });
    }
}
