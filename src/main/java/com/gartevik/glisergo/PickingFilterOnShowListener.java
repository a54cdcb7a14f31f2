/*
 * Attaches click handlers to a PickingProductos dialog's buttons once it is shown. The positive
 * button is handed to PickingDialogListener with the activity, the dialog and 0. The negative
 * button gets a DialogDismissClickListener with the same dialog and 1.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * OnShow listener for a PickingProductos dialog. Wires both OK and Cancel
 * buttons; OK delegates to {@link PickingDialogListener}.
 */
public final class PickingFilterOnShowListener implements DialogInterface.OnShowListener {

    public final PickingProductos activity;
    public final AlertDialog dialog;

    public PickingFilterOnShowListener(PickingProductos activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button resButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Setting the listener on the Button itself, instead of through the builder, leaves
        // closing the dialog to PickingDialogListener.
        resButton.setOnClickListener(new PickingDialogListener(
                activity, dialog, 0));

        cancelButton.setOnClickListener(new DialogDismissClickListener(this.dialog, 1));
    }
}
