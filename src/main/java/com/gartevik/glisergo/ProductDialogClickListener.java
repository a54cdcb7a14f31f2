package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductModel;

/**
 * Handles option 0, which subtracts the deduction and registers the code, and option 1, which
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
                // getNumber must parse as a double. Whole results are stored with ".0", e.g. "10"
                // minus 2 is stored as "8.0".
                double productNum = Double.parseDouble(product.getNumber()) - product.getDeduction();
                product.setNumber(String.valueOf(productNum));
                // Each code is counted and disabled only once. Repeat picks still subtract the
                // deduction and update the quantity below.
                if (!wizard.addedCodes.contains(product.getCode())) {
                    wizard.addedCount++;
                    wizard.addedCodes.add(product.getCode());
                    wizard.refreshCounter();
                    product.setEnable("N");
                }
                wizard.updateProductQuantity(wizard.productList, product, true, productNum, true);
                break;

            case 1:
                String productCode = this.product.getCode();
                String productName = this.product.getName();
                wizard = this.wizard;
                // The gallery needs a connection; without one, only a toast is shown. Operation 9
                // is passed as given.
                if (HelperApp.isOnline(wizard, true)) {
                    Intent intent = new Intent(wizard, GalleryActivity.class);
                    intent.putExtra("cliente", wizard.cliente);
                    intent.putExtra("usuario", wizard.usuario);
                    intent.putExtra("codigo", productCode);
                    intent.putExtra("name", productName);
                    intent.putExtra("modoproductos", wizard.modoProductos);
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
