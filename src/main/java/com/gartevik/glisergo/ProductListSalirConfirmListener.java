/*
 * Dialog click handler on ProductListActivity. With an empty products list and a zero productCount
 * it finishes at once. Otherwise it opens a second, non-cancelable warning whose SI button
 * finishes through FinishDialogListener and whose NO button uses EmptyDialogClickListener3.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import helper.HelperApp;

// Sale directamente si no hay datos cargados; si los hay, pide confirmación.
public final class ProductListSalirConfirmListener implements DialogInterface.OnClickListener {
    public final ProductListActivity activity;

    public ProductListSalirConfirmListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Either a non-empty products list or a positive productCount counts as entered data.
        if (!(activity.products.size() > 0 || activity.productCount > 0))
            activity.finish();
        else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCustomTitle(HelperApp.createDialogTitle(activity, "Atención", false, false));
            dialog.setIcon(R.mipmap.ic_warning_black_24dp);
            dialog.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado." +
                    " ¿Desea continuar de todos modos?");

            // Back presses and outside taps do not close this warning, so the user must choose SI
            // or NO.
            dialog.setCancelable(false);

            dialog.setPositiveButton("SI", new FinishDialogListener(activity));
            dialog.setNegativeButton("NO", new EmptyDialogClickListener3());

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            // The message view is looked up after show(), because the dialog's content views exist
            // only once it is shown. Its typeface is then set to the default.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            Typeface myFont = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
