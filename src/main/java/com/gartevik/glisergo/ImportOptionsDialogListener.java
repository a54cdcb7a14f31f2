/*
 * Handles the choice made in a first import dialog, then builds and shows a second "IMPORTAR"
 * dialog. Its two entries, this client and another client, both name either Pedido or Presupuesto,
 * and its choice goes to ImportTargetClickListener with the same fragment.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import helper.HelperApp;
import helper.SpinnerItem;

public final class ImportOptionsDialogListener implements DialogInterface.OnClickListener {
    public final ProductSelectionFragment host;

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        ProductSelectionFragment host = this.host;

        int filterIndex = 0;
        // Pedido, index 0, is kept only when option 0 was picked and the user holds "consultar
        // pedido". Anything else falls back to Presupuesto, index 1.
        if(index != 0 || !HelperApp.hasPermission("consultar pedido", host.user)) {
            filterIndex = 1;
        }
        host.lastFilterIndex = filterIndex;

        SpinnerItem items[] = new SpinnerItem[2];
        items[0] = filterIndex == 0
                ? new SpinnerItem(String.format(host.getString(R.string.txt_este_cliente), "Pedido"), R.mipmap.carrito)
                : new SpinnerItem(String.format(host.getString(R.string.txt_este_cliente), "Presupuesto"), R.mipmap.presupuesto);
        // This reads the lastFilterIndex stored just above, so both entries always show the same
        // document type and icon.
        items[1] = host.lastFilterIndex == 0
                ? new SpinnerItem(String.format(host.getString(R.string.txt_otro_cliente), "Pedido"), R.mipmap.carrito)
                : new SpinnerItem(String.format(host.getString(R.string.txt_otro_cliente), "Presupuesto"), R.mipmap.presupuesto);

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        View titleView = HelperApp.createDialogTitle(host, "IMPORTAR", false, false);
        builder.setCustomTitle(titleView);
        ListAdapter adapter = HelperApp.createAdapter(host, items, 32);
        builder.setAdapter(adapter, new ImportTargetClickListener(host));
        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }

    public ImportOptionsDialogListener(ProductSelectionFragment host) {
        this.host = host;
    }
}
