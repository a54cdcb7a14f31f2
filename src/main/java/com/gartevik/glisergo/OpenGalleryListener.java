/*
 * Click handler that opens GalleryActivity for one product from the remision wizard when
 * HelperApp.isOnline passes, and shows the connection toast otherwise. The intent carries the
 * client, the saved user, the product's identifier and name, the wizard's screen mode and
 * operacion 3.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class OpenGalleryListener implements View.OnClickListener {

    public final Wizard_order_3_det_remision wizard;
    public final ProductMinModel product;

    public OpenGalleryListener(Wizard_order_3_det_remision wizard, ProductMinModel product) {
        this.wizard = wizard;
        this.product = product;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Wizard_order_3_det_remision wizard = this.wizard;
        if (HelperApp.isOnline(wizard, true)) {
            Intent intent = new Intent(wizard, GalleryActivity.class);
            intent.putExtra("cliente", wizard.client);
            // A new HelperApp is created on each click to read the saved user.
            intent.putExtra("usuario", new HelperApp(wizard).getSavedUser());
            ProductMinModel productMinModel = this.product;
            intent.putExtra("codigo", productMinModel.getIdentificador());
            intent.putExtra("name", productMinModel.getName());
            intent.putExtra("modoproductos", wizard.screenModeName);
            intent.putExtra("operacion", 3);
            wizard.startActivity(intent);
            // Returning here skips the offline toast below.
            return;
        }
        Toast.makeText(wizard, wizard.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
    }
}
