/*
 * Opens the gallery screen for one product when a network check passes; otherwise it shows a short
 * connection toast. The click builds an Intent with the wizard's client, the saved user, the
 * product's identifier and name, the wizard's mode and a fixed operation value, then starts it
 * from the wizard activity.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductMinModel;

/**
 * Opens the product gallery when a connection is available.
 */
public final class GalleryClickListener implements View.OnClickListener {

    public final Wizard_presupuesto_3_det wizard;
    public final Context context;
    public final ProductMinModel product;

    public GalleryClickListener(Wizard_presupuesto_3_det wizard,
                                Wizard_presupuesto_3_det context,
                                ProductMinModel product) {
        this.wizard = wizard;
        this.context = context;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        if (HelperApp.isOnline(context, true)) {
            Intent galleryIntent = new Intent(context, GalleryActivity.class);
            // The receiving screen looks up extras by these key strings, so a renamed key yields
            // no value there.
            galleryIntent.putExtra("cliente", wizard.client);
            galleryIntent.putExtra("usuario", new HelperApp(context).getSavedUser());
            galleryIntent.putExtra("codigo", product.getIdentificador());
            galleryIntent.putExtra("name", product.getName());
            galleryIntent.putExtra("modoproductos", wizard.mode);
            galleryIntent.putExtra("operacion", 3);
            wizard.startActivity(galleryIntent);
        } else {
            Toast.makeText(context, wizard.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }
}
