/*
 * Handles the choice in the import dialog. Option 0 gives documentType 0, but only when the user
 * has the "consultar pedido" permission; every other case gives 1. It then builds two list
 * entries, one for this customer and one for another customer. Both carry "Pedido" with the
 * carrito icon, or "Presupuesto" with the presupuesto icon. The entries are shown in a second
 * dialog titled IMPORTAR, and CatalogOrderClickListener receives the choice made there.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import helper.HelperApp;
import helper.SpinnerItem;

public final class ImportarOpcionesListener implements DialogInterface.OnClickListener {

    public final WizardOrder2CatalogActivity activity;

    public ImportarOpcionesListener(WizardOrder2CatalogActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int opcion) {
        // The && short-circuits, so the permission is checked only when option 0 was picked.
        activity.documentType = opcion == 0
                && HelperApp
                .hasPermission("consultar pedido",
                        activity.usuario) ? 0
                : 1;
        // Entry order matters: position 0 is the txt_este_cliente text and position 1 the
        // txt_otro_cliente text, and the click listener receives that position.
        SpinnerItem[] spinnerItems = {
                activity.documentType == 0 ? new SpinnerItem(
                        String.format(activity
                                .getString(R.string.txt_este_cliente),
                                "Pedido"),
                        R.mipmap.carrito) : new SpinnerItem(
                        String.format(activity
                                .getString(R.string.txt_este_cliente),
                                "Presupuesto"),
                        R.mipmap.presupuesto),
                activity.documentType == 0 ? new SpinnerItem(
                        String.format(activity
                                .getString(R.string.txt_otro_cliente),
                                "Pedido"),
                        R.mipmap.carrito) : new SpinnerItem(
                        String.format(activity
                                .getString(R.string.txt_otro_cliente),
                                "Presupuesto"),
                        R.mipmap.presupuesto) };
        AlertDialog.Builder adb = new AlertDialog.Builder(
                activity);
        adb.setCustomTitle(HelperApp.createDialogTitle(
                activity, "IMPORTAR",
                false, false));
        adb.setAdapter(HelperApp.createAdapter(activity, spinnerItems,
                32), new CatalogOrderClickListener(activity));
        adb.create().show();
    }
}
