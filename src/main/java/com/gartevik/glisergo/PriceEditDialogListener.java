package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import modelos.ProductModel;

/**
 * Price dialog of the quote wizard (Wizard_presupuesto_2_pro, "Modificar Precio"): once shown,
 * its OK button checks the typed price and asks for confirmation; on "SI" the selected product
 * takes it as its price (modifprecio 1) and its line is recomputed with its discounts.
 */
public final class PriceEditDialogListener implements DialogInterface.OnShowListener {
    public final Wizard_presupuesto_2_pro wizard;
    public final EditText priceInput;

    public PriceEditDialogListener(Wizard_presupuesto_2_pro wizard, EditText priceInput) {
        this.wizard = wizard;
        this.priceInput = priceInput;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button exists only once the dialog is shown; its own listener keeps the dialog open
        // when the price is rejected.
        wizard.activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            final String value = priceInput.getText().toString();
            if (value.isEmpty() || UiHelpers.isNegativeOrUnparsable(value)) {
                priceInput.setError("Debe ingresar una cantidad válida");
                priceInput.requestFocus();
                return;
            }
            new AlertDialog.Builder(wizard)
                    .setMessage("¿Confirma el nuevo precio establecido?")
                    .setPositiveButton("SI", (dialog, which) -> {
                        ProductModel product = wizard.selectedProduct;
                        product.price = value;
                        product.modifprecio = 1;
                        wizard.applyDiscounts(-1, product.getNumber(), String.valueOf(product.dto), String.valueOf(product.dto1),
                                String.valueOf(product.dto2), String.valueOf(product.dto3), String.valueOf(product.dto4));
                        wizard.activeDialog.dismiss();
                        wizard.configureSoftInput();
                    })
                    .setNegativeButton("No", null)
                    .show();
        });
    }
}
