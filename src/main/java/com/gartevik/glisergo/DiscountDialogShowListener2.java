/*
 * Attaches the discount dialog's positive-button logic once the dialog is shown. A click reads six
 * values from helper.getDiscountValues, the quantity followed by five discounts. An entry that is
 * entirely empty is rejected with a toast and the dialog stays open. Otherwise the quantity and
 * discounts are written into product, the product is disabled, the fragment's list is refreshed
 * and the product is added to or moved within promociones.productosPromo before the dialog is
 * dismissed.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import helper.HelperApp;

import modelos.ProductModel;

// Al mostrar el diálogo de descuentos, el botón positivo aplica los descuentos ingresados al producto.
public final class DiscountDialogShowListener2 implements android.content.DialogInterface.OnShowListener {
    public final Promociones promociones;
    public final AlertDialog dialog;
    public final HelperApp helper;
    public final ProductModel product;

    public DiscountDialogShowListener2(Promociones p, AlertDialog d, HelperApp h, ProductModel pr) {
        this.promociones = p; this.dialog = d; this.helper = h; this.product = pr;
    }
    @Override public final void onShow(android.content.DialogInterface dialogInter) {
        final AlertDialog dialogAlert = dialog;
        // The button's click listener is replaced here instead of being given to the builder
        // because an AlertDialog button set through the builder dismisses the dialog on click,
        // which would close it even when the check fails.
        final Button pBut = dialogAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        pBut.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(final View view) {
                String[] descuentos = helper.getDiscountValues();
                // Rejection requires all six values to be blank at once: quantity "" and every
                // discount "0". For example, quantity "" with a first discount of "5" passes and
                // is applied.
                if (descuentos[0].equals("") && descuentos[1].equals("0") && descuentos[2].equals("0")) {
                    if (descuentos[3].equals("0") && descuentos[4].equals("0") && descuentos[5].equals("0")) {
                        Toast.makeText(promociones, promociones.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                product.setCantidad(HelperApp.formatQuantity(promociones, descuentos[0]));
                product.setEnable("N");
                // Double.parseDouble throws NumberFormatException on a value that is not numeric,
                // such as "" in a discount slot, and the product is left half updated with its
                // quantity and flag already set.
                product.dto = Double.parseDouble(descuentos[1]);
                product.dto1 = Double.parseDouble(descuentos[2]);
                product.dto2 = Double.parseDouble(descuentos[3]);
                product.dto3 = Double.parseDouble(descuentos[4]);
                product.dto4 = Double.parseDouble(descuentos[5]);
                // When productosFragment is null, the product is still modified, but neither the
                // adapter nor productosPromo changes.
                if (promociones.productosFragment != null) {
                    promociones.productosFragment.productAdapter.notifyDataSetChanged();
                    if (!promociones.productosPromo.contains(product)) {
                        promociones.updateStatus(1, product, true);
                    } else { // Quitamos el producto de la lista y lo agregamos de nuevo al final
                        promociones.productosPromo.remove(product);
                        promociones.productosPromo.add(product);
                    }
                }
                dialog.dismiss();
            }
        });
    }
}
