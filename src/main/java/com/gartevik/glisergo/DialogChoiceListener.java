/*
 * Handles the choice in a two-item dialog of Wizard_order_2_pro_p1. Item 0 takes the static client
 * as selectedClient and opens the document list. Any other item opens ClienteLista for a result,
 * passing the static user, the acopio flag and extras that mark the call.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_p1 wizard;

    public DialogChoiceListener(Wizard_order_2_pro_p1 wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Wizard_order_2_pro_p1 wizard = this.wizard;
        if (which == 0) {
            wizard.selectedClient = Wizard_order_2_pro_p1.client;
            wizard.openDocumentList();
        } else {
            Intent intent = new Intent(wizard, ClienteLista.class);
            intent.putExtra("usuario", Wizard_order_2_pro_p1.user);
            intent.putExtra("redirect", R.layout.activity_wizard_order_2_pro_p1);
            intent.putExtra("isacopio", Wizard_order_2_pro_p1.isAcopio);
            intent.putExtra("from", -1);
            intent.putExtra("fromvolcado", true);
            // Request code 55 identifies this launch when the result returns; "from" -1 and
            // "fromvolcado" true travel as extras for ClienteLista.
            wizard.startActivityForResult(intent, 55);
        }
    }
}
