/*
 * When the device is online, opens GalleryActivity for a product of Wizard_order_3_det_comodato,
 * passing the client, the user as JSON, the product code and name, the wizard mode and operation
 * 10. When offline it only shows the connection message.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductMinModel;

public final class ImageClickListener implements View.OnClickListener {
    public final Wizard_order_3_det_comodato wizard;
    public final ProductMinModel product;

    public ImageClickListener(Wizard_order_3_det_comodato wizard, ProductMinModel product) {
        this.wizard = wizard;
        this.product = product;
    }

    @Override
    public final void onClick(View v) {
        if (HelperApp.isOnline(wizard, true)) {
            Intent intent = new Intent(wizard, GalleryActivity.class);
            intent.putExtra("cliente", wizard.cliente);
            // A new HelperApp is built on the wizard only to serialize the current user.
            helper.HelperApp helper = new HelperApp(wizard);
            String usuariostring = helper.getUsuarioJson();
            intent.putExtra("usuario", usuariostring);
            intent.putExtra("codigo", product.getIdentificador());
            intent.putExtra("name", product.getName());
            intent.putExtra("modoproductos", wizard.modo);
            intent.putExtra("operacion", 10);
            wizard.startActivity(intent);
        } else {
            Toast.makeText(wizard, wizard.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }
}
