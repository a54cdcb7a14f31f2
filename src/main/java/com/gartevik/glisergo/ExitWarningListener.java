/*
 * Handles a request to leave the returns activity. If the activity holds data, it shows a
 * non-cancelable confirmation dialog; otherwise it finishes the activity at once. In the dialog,
 * SI finishes the activity through ExitActivityListener and NO uses NoOpDialogListenerD3.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import helper.HelperApp;

public final class ExitWarningListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_devolucion activity;

    public ExitWarningListener(Wizard_order_2_pro_p1_devolucion activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Data counts as present if the cart list has any entry or selectedCount is positive;
        // either one alone triggers the warning.
        boolean hasChanges = activity.cartProducts.size() > 0 ||
                activity.selectedCount > 0;

        if (hasChanges) {
            AlertDialog.Builder warningDialogBuilder = new AlertDialog.Builder(activity);
            warningDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(activity, "Atención", false, false));
            warningDialogBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
            warningDialogBuilder.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
            // Non-cancelable, so the back key and outside taps cannot dismiss it; the user must
            // choose one of the two buttons.
            warningDialogBuilder.setCancelable(false);
            Dialog warningDialog;

            warningDialogBuilder.setPositiveButton("SI", new ExitActivityListener(activity));
            warningDialogBuilder.setNegativeButton("NO", new NoOpDialogListenerD3());

            warningDialog = warningDialogBuilder.create();
            warningDialog.show();

            // The message view is looked up after show(), so the dialog's content views exist when
            // it is read.
            TextView mensaje = (TextView) warningDialog.findViewById(android.R.id.message);
            Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");

            mensaje.setTypeface(Typeface.DEFAULT);
        } else {
            activity.finish();
        }
    }
}
