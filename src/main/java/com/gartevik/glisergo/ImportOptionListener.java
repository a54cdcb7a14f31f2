package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import helper.HelperApp;
import helper.SpinnerItem;

/**
 * First choice of the product wizard's import dialog. It sets the document type (0 order, 1
 * budget) in the wizard's currentPage, then offers "this client" or "another client" in a second
 * dialog handled by OrderDialogClickListener.
 */
public final class ImportOptionListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro wizard;

    public ImportOptionListener(Wizard_order_2_pro wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Option 0 is orders only with the "consultar pedido" permission; anything else is budgets.
        wizard.currentPage = which == 0 && HelperApp.hasPermission("consultar pedido", wizard.user) ? 0 : 1;
        String type = wizard.currentPage == 0 ? "Pedido" : "Presupuesto";
        int icon = wizard.currentPage == 0 ? R.mipmap.carrito : R.mipmap.presupuesto;
        SpinnerItem[] items = {
                new SpinnerItem(String.format(wizard.getString(R.string.txt_este_cliente), type), icon),
                new SpinnerItem(String.format(wizard.getString(R.string.txt_otro_cliente), type), icon)};
        AlertDialog.Builder builder = new AlertDialog.Builder(wizard);
        builder.setCustomTitle(HelperApp.createDialogTitle(wizard, "IMPORTAR", false, false));
        builder.setAdapter(HelperApp.createAdapter(wizard, items, 32), new OrderDialogClickListener(wizard));
        builder.create().show();
    }
}
