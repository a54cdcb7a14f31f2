/*
 * After the dialog is shown, replaces the handling of its positive button so that a press resets
 * the activity's loading button to the failed state and then dismisses the dialog.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class TareasDialogShowListener implements android.content.DialogInterface.OnShowListener {
    private final TareasActivity activity;
    private final AlertDialog dialog;

    public TareasDialogShowListener(TareasActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onShow(DialogInterface dialogInterface) {
        //al confirmar, reactivar el botón de carga y cerrar el diálogo
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton only returns the button once the dialog is shown, hence onShow. A listener set
        // directly on the button replaces the dialog's own click handling, so dismiss has to be
        // called explicitly.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.loadingButton.setEnabled(true);
                activity.loadingButton.setClickable(true);
                activity.loadingButton.loadingFailed();
                dialog.dismiss();
            }
        });
    }
}
