/*
 * Handles the choice in a client dialog of Wizard_presupuesto_2_pro. Option 0 keeps the current
 * client and continues. Any other option opens ClienteLista so another client can be picked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import config.CommonUtils;

public final class ClientChoiceListener implements DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro activity;

    public ClientChoiceListener(Wizard_presupuesto_2_pro wizardPresupuesto2Pro) {
        activity = wizardPresupuesto2Pro;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The current client is stored as JSON in CommonUtils.sharedTitle before either branch
        // runs.
        CommonUtils.sharedTitle = gson.toJson(activity.cliente);
        if (which == 0) {
            activity.client = activity.cliente;
            activity.openActivities();
        } else {
            Intent intent = new Intent(activity, ClienteLista.class);
            intent.putExtra("usuario", activity.user);
            intent.putExtra("redirect", R.layout.activity_wizard_order_2_pro);
            intent.putExtra("isacopio", activity.isAcopio);
            intent.putExtra("from", -1);
            intent.putExtra("fromvolcado", true);

            // The picked client comes back to the activity under request code 55.
            activity.startActivityForResult(intent, 55);
        }
    }
}
