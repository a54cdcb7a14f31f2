/*
 * Handles a button click on a dialog shown over Wizard_order_2_pro_devolucion. If the wizard has
 * any selected products or a cart count above zero, it builds and shows a warning AlertDialog
 * asking whether to go on and lose the entered data. Otherwise it finishes the wizard straight
 * away. The SI button hands control to FinishDevolucionClickListener, and NO goes to
 * EmptyDialogListenerB.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import helper.HelperApp;

public final class BackDialogListener implements DialogInterface.OnClickListener {

    public final Wizard_order_2_pro_devolucion wizard;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int id) {

        // ask for confirmation only when there is data that would be lost
        if (wizard.selectedProducts.size() > 0 || wizard.cartCount > 0) {

            final String titulo2 = "Atención";
            final String title2 = "SI";
            final String title3 = "NO";
            final String mensaje2 = "Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?";

            final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(wizard);

            alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(wizard, titulo2, false, false));
            alertDialogBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
            alertDialogBuilder.setMessage(mensaje2);

            // The dialog is not cancelable, so the back key or a touch outside cannot close the
            // warning; the user has to answer SI or NO.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(title2, new FinishDevolucionClickListener(wizard));
            alertDialogBuilder.setNegativeButton(title3, new EmptyDialogListenerB());

            // create alert dialog
            final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

            // The message view is looked up after show(), once the dialog's content is in place,
            // and is then given the default typeface.
            final TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            final Typeface faceB = Typeface.createFromAsset(wizard.getAssets(), "fonts/coolvetica_rg.ttf");

            textView.setTypeface(Typeface.DEFAULT);
        }
        else {

            // With nothing to lose, for example no selected products and cartCount 0, the wizard
            // closes without a prompt.
            wizard.finish();
        }
    }

    public BackDialogListener(final Wizard_order_2_pro_devolucion wizard) {

        this.wizard = wizard;
    }
}
