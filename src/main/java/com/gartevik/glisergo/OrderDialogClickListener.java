/*
 * Handles a choice in a client dialog of Wizard_order_2_pro. Item 0 keeps the wizard's current
 * client, and any other item opens ClienteLista so that another client can be picked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

public final class OrderDialogClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro wizard;

    public OrderDialogClickListener(Wizard_order_2_pro wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Wizard_order_2_pro wizard;
        // Item 0 copies client into selectedClient and applies it without leaving the screen.
        if (which == 0) {
            this.wizard.selectedClient = this.wizard.client;
            this.wizard.applySelectedClient();
            return;
        }
        // The "redirect" extra carries the wizard's layout id. The answer comes back to the
        // wizard's onActivityResult with request code 55.
        Intent intent = new Intent(this.wizard, ClienteLista.class);
        intent.putExtra("usuario", this.wizard.user);
        intent.putExtra("redirect", R.layout.activity_wizard_order_2_pro);
        wizard = this.wizard;
        intent.putExtra("isacopio", wizard.isAcopio);
        intent.putExtra("from", -1);
        intent.putExtra("fromvolcado", true);
        this.wizard.startActivityForResult(intent, 55);
    }
}
