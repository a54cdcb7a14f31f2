package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import helper.HelperApp;
import helper.SpinnerItem;

/**
 * Handles the first choice of the import dialog and opens a second one. Picking item 0 while
 * holding the "consultar pedido" permission sets documentType to 0 (Pedido). Any other pick, or
 * item 0 without that permission, sets 1 (Presupuesto). The type is stored on the wizard, and both
 * entries of the new dialog (this client and another client) take its label and icon, with
 * DialogChoiceListener handling the pick.
 */
public final class ImportDialogClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1 wizard;

    public ImportDialogClickListener(Wizard_order_2_pro_p1 wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int documentType = 1;
        if (which == 0) {
            if (HelperApp.hasPermission("consultar pedido", Wizard_order_2_pro_p1.user)) {
                documentType = 0;
            }
        }
        wizard.documentType = documentType;
        SpinnerItem[] items2 = {documentType == 0 ?
                new SpinnerItem(String.format(wizard.getString(R.string.txt_este_cliente), "Pedido"),
                        R.mipmap.carrito) :
                new SpinnerItem(String.format(wizard.getString(R.string.txt_este_cliente), "Presupuesto"),
                        R.mipmap.presupuesto),
                wizard.documentType == 0 ?
                        new SpinnerItem(String.format(wizard.getString(R.string.txt_otro_cliente), "Pedido"),
                                R.mipmap.carrito) :
                        new SpinnerItem(String.format(wizard.getString(R.string.txt_otro_cliente), "Presupuesto"),
                                R.mipmap.presupuesto)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(wizard);
        builder.setCustomTitle(HelperApp.createDialogTitle(wizard,
                "IMPORTAR",
                false, false));
        final ListAdapter adapt = HelperApp.createAdapter(wizard, items2, 32);
        builder.setAdapter(adapt, new DialogChoiceListener(wizard));
        builder.create().show();
    }
}
