package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductModel;

/**
 * Handles option 0, which sets the quantity still to deliver and registers the code, and option 1, which
 * opens the gallery. Any other option does nothing.
 */
public final class ProductDialogClickListener implements DialogInterface.OnClickListener {
    public final Wizard_order_2_pro_remision wizard;
    public final ProductModel product;

    @Override
    public final void onClick(DialogInterface dialogInf, int option) {
        switch (option) {
            case 0:
                ProductModel product = this.product;
                Wizard_order_2_pro_remision wizard = this.wizard;
                // The quantity still to deliver: ordered less already delivered. Whole results are
                // stored with ".0", e.g. "10" minus 2 is stored as "8.0".
                double productNum = Double.parseDouble(product.getNumberorigin()) - product.getCantRemi();
                product.setNumber(String.valueOf(productNum));
                // Each code is counted and disabled only once. Repeat picks still set the quantity
                // below.
                if (!wizard.selectedCodes.contains(product.getCode())) {
                    wizard.selectedCount++;
                    wizard.selectedCodes.add(product.getCode());
                    wizard.updateBadge();
                    product.setEnable("N");
                }
                wizard.updateProductInList(wizard.selectedProducts, product, true, productNum, true);
                break;

            case 1:
                String productCode = this.product.getCode();
                String productName = this.product.getName();
                wizard = this.wizard;
                // The gallery needs a connection; without one, only a toast is shown. Operation 9
                // is passed as given.
                if (HelperApp.isOnline(wizard, true)) {
                    Intent intent = new Intent(wizard, GalleryActivity.class);
                    intent.putExtra("cliente", wizard.client);
                    intent.putExtra("usuario", wizard.usuario);
                    intent.putExtra("codigo", productCode);
                    intent.putExtra("name", productName);
                    intent.putExtra("modoproductos", wizard.mode);
                    intent.putExtra("operacion", 9);
                    wizard.startActivity(intent);
                } else
                    Toast.makeText(wizard, wizard.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public ProductDialogClickListener(Wizard_order_2_pro_remision wizard, ProductModel product) {
        this.wizard = wizard;
        this.product = product;
    }
}
