package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Second choice of the products screen's import dialog. Choice 0 keeps the current client and
 * opens the order list. Any other choice opens the client list to pick another one.
 */
public final class ImportTargetClickListener implements DialogInterface.OnClickListener {
    public final ProductSelectionFragment activity;

    public ImportTargetClickListener(ProductSelectionFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProductSelectionFragment t = activity;

        if (which == 0) {
            t.selectedClient = t.client;
            t.openOrderList();
        } else {
            //Elegir otro cliente
            Intent clientIntent = new Intent(t, ClienteLista.class);
            clientIntent.putExtra("usuario", t.user);
            clientIntent.putExtra("redirect", R.layout.activity_wizard_order_2_pro);
            clientIntent.putExtra("isacopio", t.isAcopio);
            clientIntent.putExtra("from", -1);
            clientIntent.putExtra("fromvolcado", true);

            // Request code 55 identifies this pick when the result comes back.
            t.startActivityForResult(clientIntent, 55);
        }
    }
}
