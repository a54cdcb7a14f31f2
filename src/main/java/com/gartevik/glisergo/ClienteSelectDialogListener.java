/*
 * Handles the client-choice list in the order wizard: item 0 keeps the wizard's current client and
 * opens the order list, and any other item opens ClienteLista so that another client can be
 * picked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class ClienteSelectDialogListener implements DialogInterface.OnClickListener {
    private final Wizard_presupuesto_2_pro_p1 activity;

    public ClienteSelectDialogListener(Wizard_presupuesto_2_pro_p1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped list item, so only index 0 means the current client.
        if (which == 0) {
            //click en cliente actual
            activity.selectedCustomer = Wizard_presupuesto_2_pro_p1.client;

            activity.openOrderList();
        } else {
            //seleccionar otros clientes
            Intent nextActivity = new Intent(activity, ClienteLista.class);
            nextActivity.putExtra("usuario", Wizard_presupuesto_2_pro_p1.currentUser);
            nextActivity.putExtra("redirect", R.layout.activity_wizard_order_2_pro_p1);
            nextActivity.putExtra("from", -1);
            nextActivity.putExtra("fromvolcado", true);

            // The picked client comes back to the activity's result handling under request code
            // 55, with the extras above telling ClienteLista which user and layout the request is
            // for.
            activity.startActivityForResult(nextActivity, 55);
        }
    }
}
