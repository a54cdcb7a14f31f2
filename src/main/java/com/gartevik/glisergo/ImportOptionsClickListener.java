/*
 * Handles the choice in the first import dialog on the presupuesto product screen. It stores the
 * result in the screen's lineCount, then opens a second "IMPORTAR" dialog offering this client or
 * another client. Both entries are worded as Pedido or Presupuesto with the matching icon.
 * ClientChoiceListener handles the second choice.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import helper.HelperApp;
import helper.SpinnerItem;

public final class ImportOptionsClickListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro screen;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int selection = 1;
        // Item 0 selects Pedido (0) only when the user has the "consultar pedido" permission. Any
        // other item, or a missing permission, gives Presupuesto (1).
        if (which == 0 && HelperApp.hasPermission("consultar pedido", this.screen.user)) {
            selection = 0;
        }
        Wizard_presupuesto_2_pro wizard_presupuesto_2_pro = this.screen;
        wizard_presupuesto_2_pro.lineCount = selection;
        SpinnerItem[] items = new SpinnerItem[2];
        Integer carritoIcon = Integer.valueOf(R.mipmap.carrito);
        Integer presupuestoIcon = Integer.valueOf(R.mipmap.presupuesto);
        items[0] = selection == 0 ? new SpinnerItem(String.format(wizard_presupuesto_2_pro.getString(R.string.txt_este_cliente), "Pedido"), carritoIcon) : new SpinnerItem(String.format(wizard_presupuesto_2_pro.getString(R.string.txt_este_cliente), "Presupuesto"), presupuestoIcon);
        // Reads lineCount, which was just set to selection, so both entries use the same wording.
        items[1] = wizard_presupuesto_2_pro.lineCount == 0 ? new SpinnerItem(String.format(wizard_presupuesto_2_pro.getString(R.string.txt_otro_cliente), "Pedido"), carritoIcon) : new SpinnerItem(String.format(wizard_presupuesto_2_pro.getString(R.string.txt_otro_cliente), "Presupuesto"), presupuestoIcon);
        AlertDialog.Builder builder = new AlertDialog.Builder(wizard_presupuesto_2_pro);
        builder.setCustomTitle(HelperApp.createDialogTitle(wizard_presupuesto_2_pro, "IMPORTAR", false, false));
        builder.setAdapter(HelperApp.createAdapter(wizard_presupuesto_2_pro, items, 32), new ClientChoiceListener(wizard_presupuesto_2_pro));
        builder.create().show();
    }

    public ImportOptionsClickListener(Wizard_presupuesto_2_pro wizard_presupuesto_2_pro) {
        this.screen = wizard_presupuesto_2_pro;
    }
}
