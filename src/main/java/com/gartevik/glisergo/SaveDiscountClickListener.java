/*
 * Handles the positive button of the quick-load product dialog. It checks that the typed quantity
 * is present, numeric and a multiple of the matching product's increment. When the user setting
 * asks, it must also be a multiple of the unit or package step. A zero is saved only for index 0
 * or -1 when strict is false. A non-zero quantity with unchanged discounts is saved at once.
 * Changed discounts open a confirmation handled by ConfirmDiscountClickListener and
 * RejectDiscountClickListener. The dialog closes only when the line is saved; every refusal puts
 * an error on the quantity field.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import helper.HelperApp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

import modelos.ProductModel;

public final class SaveDiscountClickListener implements View.OnClickListener {
    public final ProductDialogShowListener owner;

    public SaveDiscountClickListener(ProductDialogShowListener productDialogShowListener) {
        this.owner = productDialogShowListener;
    }

    @Override
    public final void onClick(View view) {
        // An empty quantity is refused on the field itself; 0 is a valid entry (it removes the line).
        if (this.owner.activity.txtCantidad.getText().toString().trim().isEmpty()) {
            this.owner.activity.txtCantidad.setError("Debe ingresar una cantidad válida");
            return;
        }
        boolean incorrecto = false;
        boolean valido = true;
        boolean noMultiplo = false;
        double incremento = 1.0d;
        CargaRapidaActivity activity = this.owner.activity;
        // codigo_buscar keeps the quantity text on the activity, where
        // ConfirmDiscountClickListener reads it after the confirmation.
        activity.codigo_buscar = activity.txtCantidad.getText().toString();
        try {
            // Parsing here once means the later parseDouble calls on the same codigo_buscar text
            // cannot fail.
            Double.parseDouble(activity.codigo_buscar);
        } catch (NumberFormatException e) {
            activity.txtCantidad.setError("Debe ingresar una cantidad válida");
            return;
        }
        TextView ticket = this.owner.activity.dialogView != null ? (TextView) this.owner.activity.dialogView.findViewById(R.id.identificador) : null;
        // Without a dialog view the identifier is empty and the loop matches owner.product's
        // identifier instead.
        String itemID = this.owner.activity.dialogView != null ? ticket.getText().toString() : "";
        Iterator itemsAdapterIterator = this.owner.activity.recicladorAdapter.products.iterator();
        while (itemsAdapterIterator.hasNext()) {
            ProductModel next = (ProductModel) itemsAdapterIterator.next();
            if (next.getName() != null && next.getIdentificador() != null && ((itemID.equals("") && next.getIdentificador().equals(this.owner.product.getIdentificador())) || (!itemID.equals("") && next.getIdentificador().equals(itemID)))) {
                double x1 = Double.parseDouble(this.owner.activity.codigo_buscar);
                incremento = HelperApp.parseDouble(next.incremento, false);
                BigDecimal bcX1 = new BigDecimal(String.valueOf(x1));
                BigDecimal bcIncremento = new BigDecimal(String.valueOf(incremento));
                BigDecimal bcCociente = bcX1.divide(bcIncremento, RoundingMode.DOWN);
                BigDecimal bcProducto = new BigDecimal(String.valueOf(bcCociente.intValue())).multiply(bcIncremento);
                // Worked example: 7 with increment 3 gives 7.0 / 3.0 = 2.3 (dividend's scale,
                // rounded down), truncated to 2; 2 × 3.0 = 6.0 leaves 1.0, so noMultiplo is set. 6
                // with increment 1.5 gives 4.0, then 6.0 and no remainder.
                if (bcX1.subtract(bcProducto).compareTo(new BigDecimal(0)) > 0) {
                    noMultiplo = true;
                    // Leaving the loop here skips the setting-based checks; the error names
                    // incremento.
                    break;
                }
                // With user_validarcantidad "1", incrementar "1" checks the remainder against the
                // raw incremento text and "2" against bulto; parse failures are only logged and
                // leave valido true.
                if (this.owner.activity.user_validarcantidad.equals("1")) {
                    switch (this.owner.activity.incrementar) {
                        case "1":
                            try {
                                if (Double.parseDouble(new BigDecimal(String.valueOf(x1)).remainder(new BigDecimal(next.incremento)).toString()) != 0.0) {
                                    valido = false;
                                }
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                            }
                            break;
                        case "2":
                            try {
                                if (x1 % Double.parseDouble(next.getBulto()) != 0.0) {
                                    valido = false;
                                }
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Only the first matching product is checked.
                break;
            }
        }
        if (valido && !this.owner.activity.codigo_buscar.isEmpty() && !(Double.parseDouble(this.owner.activity.codigo_buscar) < 0.0d) && !noMultiplo) {
            try {
                if (Double.parseDouble(this.owner.activity.codigo_buscar) == 0.0d) {
                    // Read as (index not 0 and not -1) or strict, since && binds tighter than ||:
                    // either refuses the zero.
                    if (this.owner.index != 0 && this.owner.index != -1 || this.owner.strict) {
                        this.owner.activity.txtCantidad.setError("Debe ingresar una cantidad válida");
                        this.owner.activity.txtCantidad.requestFocus();
                        this.owner.activity.txtCantidad.selectAll();
                    } else {
                        // A zero accepted for index 0 or -1 is saved with the fields' current
                        // discount texts.
                        this.owner.activity.applyProductChanges(this.owner.index, this.owner.activity.codigo_buscar, this.owner.activity.txtDto.getText().toString(), this.owner.activity.txtDto2.getText().toString(), this.owner.activity.txtDto3.getText().toString(), this.owner.activity.txtDto4.getText().toString(), this.owner.activity.txtDto5.getText().toString());
                        this.owner.activity.dialogProducto.dismiss();
                        this.owner.activity.adjustSoftInputMode();
                    }
                    return;
                } else if (this.owner.discount1.equals(this.owner.activity.txtDto.getText().toString()) && this.owner.discount2.equals(this.owner.activity.txtDto2.getText().toString()) && this.owner.discount3.equals(this.owner.activity.txtDto3.getText().toString()) && this.owner.discount4.equals(this.owner.activity.txtDto4.getText().toString()) && this.owner.discount5.equals(this.owner.activity.txtDto5.getText().toString())) {
                    // Unchanged discounts are saved with the strings the dialog opened with.
                    this.owner.activity.applyProductChanges(this.owner.index, this.owner.activity.codigo_buscar, this.owner.discount1, this.owner.discount2, this.owner.discount3, this.owner.discount4, this.owner.discount5);
                    this.owner.activity.dialogProducto.dismiss();
                    this.owner.activity.adjustSoftInputMode();
                    return;
                } else {
                    AlertDialog.Builder confirmDescuento = new AlertDialog.Builder(this.owner.context);
                    confirmDescuento.setMessage("¿Confirma los nuevos descuentos establecidos?");
                    // The listeners get this so they reach the product dialog's state through
                    // owner.owner.
                    confirmDescuento.setPositiveButton("SI", new ConfirmDiscountClickListener(this));
                    confirmDescuento.setNegativeButton("No", new RejectDiscountClickListener(this));
                    confirmDescuento.create().show();
                    return;
                }
            } catch (Exception e) {
                // A failure while saving is only logged; the dialog stays open with no error or
                // toast.
                Log.e("Wizard2", "No se pudo convertir a entero");
                return;
            }
        } else {
            if (noMultiplo) {
                this.owner.activity.txtCantidad.setError("Debe ingresar una cantidad múltiplo de " + incremento);
            } else {
                this.owner.activity.txtCantidad.setError("Debe ingresar una cantidad válida");
            }
            this.owner.activity.txtCantidad.requestFocus();
            incorrecto = true;
        }
        // incorrecto is set only in the refusal branch, so the toast follows only a rejected
        // quantity.
        if (incorrecto) {
            Toast.makeText(owner.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }
    }
}
