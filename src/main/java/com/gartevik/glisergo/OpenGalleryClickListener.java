/*
 * Click handler in Wizard_order_3_det that opens GalleryActivity for the ProductMinModel it was
 * built with when the device is online. Otherwise it shows the R.string.conexion toast.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import helper.HelperApp;

import modelos.GenericModel;
import modelos.ProductMinModel;

public final class OpenGalleryClickListener implements View.OnClickListener {
    public final Wizard_order_3_det detailActivity;
    public final Context context;
    public final ProductMinModel product;

    /**
     * Both activity parameters take a Wizard_order_3_det. context serves the online check, the
     * saved user and the toast; detailActivity serves the client, the mode and starting the
     * screen.
     */
    public OpenGalleryClickListener(Wizard_order_3_det detailActivity, Wizard_order_3_det context, ProductMinModel product) {
        this.detailActivity = detailActivity;
        this.context = context;
        this.product = product;
    }

    @Override
    public final void onClick(View v) {
        Context context1 = context;
        if (HelperApp.isOnline(context1, true)) {
            Intent intent = new Intent(context1, GalleryActivity.class);
            Wizard_order_3_det android = detailActivity;
            intent.putExtra("cliente", android.cliente);
            // The saved user is read from a new HelperApp on each click, so any change made after
            // construction is picked up.
            intent.putExtra("usuario", new HelperApp(context1).getSavedUser());
            GenericModel product1 = product;
            intent.putExtra("codigo", product1.getIdentificador());
            intent.putExtra("name", product1.getName());
            intent.putExtra("modoproductos", android.mode);
            intent.putExtra("operacion", 3);
            android.startActivity(intent);
        } else {
            Toast.makeText(context1, detailActivity.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }
}
