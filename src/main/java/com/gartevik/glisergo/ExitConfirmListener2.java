/*
 * Confirms leaving the comodato wizard step. When products2 is empty and addedCount is not
 * positive, it finishes the activity at once. Otherwise it shows a non-cancelable warning that
 * entered data will be lost, where "SI" hands off to FinishOnClickListener4 and "NO" to
 * DialogCancelListener.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import helper.HelperApp;

public final class ExitConfirmListener2 implements DialogInterface.OnClickListener {

    public final Wizard_order_2_pro_p1_comodato comodato;

    public ExitConfirmListener2(Wizard_order_2_pro_p1_comodato comodato) {
        this.comodato = comodato;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Wizard_order_2_pro_p1_comodato context = comodato;

        int productAddedCount = context.products2.size();
        int addedCount = context.addedCount;
        // The prompt is skipped only when both counts are zero or below; for example, an empty
        // products2 with addedCount 2 still shows the warning.
        if (productAddedCount <= 0 && addedCount <= 0) {
            context.finish();
        } else {
            AlertDialog.Builder alertLoteBuilder = new AlertDialog.Builder(context);
            alertLoteBuilder.setCustomTitle(HelperApp.createDialogTitle(context, "Atención", false, false));
            alertLoteBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
            alertLoteBuilder.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
            alertLoteBuilder.setCancelable(false);
            alertLoteBuilder.setPositiveButton("SI", new FinishOnClickListener4(context));
            alertLoteBuilder.setNegativeButton("NO", new DialogCancelListener());
            Dialog dialog1 = alertLoteBuilder.create();
            dialog1.show();

            // The message view is looked up after show, because the AlertDialog's content views
            // exist only once the dialog has been shown.
            TextView message = (TextView) dialog1.findViewById(android.R.id.message);
            Typeface.createFromAsset(context.getAssets(), "fonts/coolvetica_rg.ttf");
            message.setTypeface(Typeface.DEFAULT);
        }
    }
}
