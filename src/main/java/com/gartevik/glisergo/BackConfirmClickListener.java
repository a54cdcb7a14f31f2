/*
 * Handles a button press on a dialog of the remision wizard. When selectedProducts is empty and
 * selectedCount is zero, nothing has been entered, so the wizard finishes at once. Otherwise a
 * warning dialog asks whether to discard the entered data, with SI going to
 * RemisionFinishDialogClickListener and NO to RemisionNoOpDialogListener.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import helper.HelperApp;

public final class BackConfirmClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1_remision wizard;

    public BackConfirmClickListener(Wizard_order_2_pro_p1_remision wizard_order_2_pro_p1_remision) {
        this.wizard = wizard_order_2_pro_p1_remision;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Wizard_order_2_pro_p1_remision remision = this.wizard;
        if (!(remision.selectedProducts.size() > 0 || remision.selectedCount > 0)) {
            remision.finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(remision);
        builder.setCustomTitle(HelperApp.createDialogTitle(remision, "Atención", false, false));
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
        // Because the dialog is not cancelable, SI and NO are the only ways to close the warning.
        builder.setCancelable(false);
        builder.setPositiveButton("SI", new RemisionFinishDialogClickListener(remision));
        builder.setNegativeButton("NO", new RemisionNoOpDialogListener());
        Dialog alertDialog = builder.create();
        alertDialog.show();
        // The message view is looked up only after show(), once the dialog's content has been
        // built.
        TextView message = (TextView) alertDialog.findViewById(android.R.id.message);
        String fontPath = "fonts/coolvetica_rg.ttf";
        Typeface.createFromAsset(remision.getAssets(), fontPath);
        Typeface typeface = Typeface.DEFAULT;
        message.setTypeface(typeface);
    }
}
