/*
 * Handles the two-choice dialog of the catalog order screen. Before either branch it stores the
 * JSON of the activity's cliente in CommonUtils.sharedTitle. Choice 0 copies cliente to
 * importClient and opens the order import. Any other choice starts ClienteLista for a result.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;

import config.CommonUtils;

/**
 * Stores the serialized volcado, then either opens the order import or launches
 * {@link ClienteLista} for a result.
 */
public final class CatalogOrderClickListener implements DialogInterface.OnClickListener {
    public final WizardOrder2CatalogActivity activity;

    public CatalogOrderClickListener(WizardOrder2CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson serialises the whole cliente object, and this is written before the branch, so the
        // stored JSON is there on both paths.
        CommonUtils.sharedTitle = gson.toJson(activity.cliente);
        if (which == 0) {
            // importClient has to be set before openOrderImport runs.
            activity.importClient = activity.cliente;
            activity.openOrderImport();
        } else {
            Intent intent = new Intent(activity, ClienteLista.class);
            intent.putExtra("usuario", activity.usuario);
            intent.putExtra("redirect", R.layout.activity_wizard_order_2_pro);
            intent.putExtra("isacopio", activity.isAcopio);
            intent.putExtra("from", -1);
            intent.putExtra("fromvolcado", true);
            // The activity's onActivityResult receives the outcome with request code 55.
            activity.startActivityForResult(intent, 55);
        }
    }
}
