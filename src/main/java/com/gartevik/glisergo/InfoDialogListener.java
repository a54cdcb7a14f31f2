/*
 * Once the dialog is shown, takes over its positive button so a tap re-enables the activity's next
 * button, resets it and closes the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class InfoDialogListener implements DialogInterface.OnShowListener {
    public final AMClientesFromJsonActivity activity;
    public final AlertDialog dialog;


    public InfoDialogListener(AMClientesFromJsonActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button is only available after show. Setting this listener also stops the default
        // automatic dismissal, which is why dismiss is called explicitly.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                activity.nextButton.setEnabled(true);
                activity.nextButton.setClickable(true);
                activity.nextButton.reset();
                dialog.dismiss();
            }
        });
    }
}
