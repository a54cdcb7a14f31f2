/*
 * Handles the positive button of two discount dialogs, chosen by which constructor built it. With
 * owner set, onClick reads six values from the helper. It then either refuses an all-default entry
 * with a toast, or passes the values to the quick-load activity's applyProductChanges and closes
 * the dialog. With dialogListener set, onOrderLineClick validates the order line's quantity
 * against the matching product's step. It then saves the line and closes the dialog, asks before
 * saving changed discounts, or marks the quantity field with an error so the dialog stays open.
 */
package com.gartevik.glisergo;

import android.view.View;
import modelos.ProductModel;
import java.math.BigDecimal;
import android.widget.TextView;
import android.util.Log;
import android.app.Dialog;
import android.app.AlertDialog;
import android.widget.Toast;

public final class ApplyDiscountClickListener implements View.OnClickListener {
    /**
     * Set for the quick-load activity's discounts dialog; null when dialogListener is set, and
     * onClick checks dialogListener first.
     */
    public final DiscountDialogShowListener owner;
    /**
     * Set instead of owner on the line edit dialog of the order wizard's paged list
     * (Wizard_order_2_pro_p1). Checks the quantity against the product's step, then applies
     * unchanged discounts directly or asks before applying changed ones.
     */
    public final DiscountDialogOnShowListener dialogListener;

    public ApplyDiscountClickListener(DiscountDialogShowListener discountDialogShowListener) {
        this.owner = discountDialogShowListener;
        this.dialogListener = null;
    }

    public ApplyDiscountClickListener(DiscountDialogOnShowListener discountDialogOnShowListener) {
        this.owner = null;
        this.dialogListener = discountDialogOnShowListener;
    }

    /** The order wizard's paged list (Wizard_order_2_pro_p1): its line edit dialog's positive button. */
    public final void onOrderLineClick() {
        DiscountDialogOnShowListener outer = dialogListener;
        // Stops without any message or change when HelperApp.hasValue rejects the quantity field.
        if (!helper.HelperApp.hasValue(outer.wizard.quantityInput)) return;

        Wizard_order_2_pro_p1 w = outer.wizard;
        // The quantity text is kept on the wizard's tabTitle, which the rest of this method parses
        // and passes on as the line quantity.
        w.tabTitle = w.quantityInput.getText().toString();
        TextView identificadorView = w.rootView != null ? (TextView) w.rootView.findViewById(R.id.identificador) : null;
        String idProducto = "";
        if (w.rootView != null) {
            idProducto = identificadorView.getText().toString();
        }
        boolean isValid = true;
        int idx = 0;
        boolean isMultiple = false;
        double stepIncrement = 1d;

        // Validate the quantity against the first matching product's increments
        for (ProductModel product1 : Wizard_order_2_pro_p1.getAdapter2().products) {
            if (product1.getName() == null) continue;
            if (product1.getIdentificador() == null) continue;
            // Skips every product except the one to check: with no identifier shown, the product
            // whose identifier equals outer.model's; otherwise the product whose identifier equals
            // idProducto.
            if (!(idProducto.equals("") && product1.getIdentificador().equals(outer.model.getIdentificador())) && (idProducto.equals("") || !product1.getIdentificador().equals(idProducto))) continue;

            double qty = Double.parseDouble(w.tabTitle);
            stepIncrement = helper.HelperApp.normalizeIncrement(outer.context, Float.parseFloat(product1.incremento));

            // isMultiple is set when the quantity leaves a remainder against the step, e.g. 2.5
            // with step 1.0 leaves 0.5 and is refused; a whole multiple goes on to the optional
            // checks below.
            if (new BigDecimal(String.valueOf(qty)).remainder(new BigDecimal(String.valueOf((float) stepIncrement))).signum() != 0) {
                isMultiple = true;
            } else if (w.validateQuantity.equals("1")) {
                if (w.defaultQuantity.equals("1")) {
                    try {
                        if (Double.parseDouble(new BigDecimal(String.valueOf(qty)).remainder(new BigDecimal(product1.incremento)).toString()) != 0.0d) {
                            isValid = false;
                        }
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                    }
                } else if (w.defaultQuantity.equals("2")) {
                    try {
                        if (qty % Double.parseDouble(product1.getBulto()) != 0.0d) {
                            isValid = false;
                        }
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                    }
                }
            }
            // Only the first matching product is checked.
            break;
        }

        // Accepts only a valid, non-negative quantity that is a multiple of the step; anything
        // else goes to the error branch.
        if (isValid && !w.tabTitle.isEmpty() && !(Double.parseDouble(w.tabTitle) < 0.0d) && !isMultiple) {
            try {
                if (Double.parseDouble(w.tabTitle) != 0.0d) {
                    // Compares the fields with the values the dialog opened with, by value: the
                    // quantity watcher rewrites the fields ("0.0" becomes "0").
                    boolean discountsUnchanged = helper.HelperApp.parseDouble(outer.discount1, true) == helper.HelperApp.parseDouble(w.discountInput1, true)
                            && helper.HelperApp.parseDouble(outer.discount2, true) == helper.HelperApp.parseDouble(w.discountInput2, true)
                            && helper.HelperApp.parseDouble(outer.discount3, true) == helper.HelperApp.parseDouble(w.discountInput3, true)
                            && helper.HelperApp.parseDouble(outer.discount4, true) == helper.HelperApp.parseDouble(w.fourthDiscountInput, true)
                            && helper.HelperApp.parseDouble(outer.discount5, true) == helper.HelperApp.parseDouble(w.discountInput5, true);
                    // Unchanged discounts are saved with the strings the dialog opened with, and
                    // the dialog closes; in barcode mode the scanner is opened again for the next
                    // item.
                    if (discountsUnchanged) {
                        w.updateLineDiscounts(outer.index, w.tabTitle, outer.discount1, outer.discount2, outer.discount3, outer.discount4, outer.discount5);
                        Dialog dlg = w.confirmDialog;
                        dlg.dismiss();
                        w.adjustSoftInput();
                        if (w.barcodeMode) w.openBarcodeScanner();
                    } else {
                        // Changed discounts are not saved here: the confirmation's SI and No
                        // buttons get this listener and decide.
                        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(outer.context);
                        confirmBuilder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                        confirmBuilder.setPositiveButton("SI", new ConfirmYesClickListener(ApplyDiscountClickListener.this));
                        confirmBuilder.setNegativeButton("No", new ConfirmNoClickListener(ApplyDiscountClickListener.this));
                        confirmBuilder.create().show();
                    }
                } else {
                    // A zero quantity is accepted only for index 0 or -1 and when blockEmpty is
                    // false, and then the fields' current texts are saved.
                    if ((outer.index == 0 || outer.index == -1) && !outer.blockEmpty) {
                        String dto2 = w.discountInput2.getText().toString();
                        String dto3 = w.discountInput3.getText().toString();
                        String dto4 = w.fourthDiscountInput.getText().toString();
                        String dto5 = w.discountInput5.getText().toString();
                        w.updateLineDiscounts(outer.index, w.tabTitle, w.discountInput1.getText().toString(), dto2, dto3, dto4, dto5);
                        Dialog dlg = w.confirmDialog;
                        dlg.dismiss();
                        w.adjustSoftInput();
                        if (w.barcodeMode) w.openBarcodeScanner();
                    } else {
                        // Otherwise the zero is refused on the field and its text selected for
                        // retyping.
                        w.quantityInput.setError("Debe ingresar una cantidad válida");
                        w.quantityInput.requestFocus();
                        w.quantityInput.selectAll();
                    }
                }
            } catch (Exception e) {
                // Any failure in saving is only logged; the dialog stays open and no toast is
                // shown.
                Log.e("Wizard2", "No se pudo convertir a entero");
            }
        } else {
            // idx marks this branch so the toast below is shown only for rejected quantities.
            idx = 1;
            if (isMultiple) {
                w.quantityInput.setError("Debe ingresar una cantidad múltiplo de " + stepIncrement);
            } else {
                w.quantityInput.setError("Debe ingresar una cantidad válida");
            }
            w.quantityInput.requestFocus();
        }

        if (idx != 0) {
            Toast.makeText(outer.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public final void onClick(View view) {
        if (this.dialogListener != null) {
            onOrderLineClick();
            return;
        }
        String[] discounts = this.owner.helper.getDiscountValues();
        // An empty first value with all five others at "0" means nothing was entered: a toast is
        // shown and the dialog stays open.
        if (discounts[0].equals("") && discounts[1].equals("0") && discounts[2].equals("0") && discounts[3].equals("0") && discounts[4].equals("0") && discounts[5].equals("0")) {
            CargaRapidaActivity cargaRapidaActivity = this.owner.activity;
            Toast.makeText(cargaRapidaActivity, cargaRapidaActivity.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
        } else {
            // Index -1 is passed to applyProductChanges, and the dialog closes only on this
            // path.
            this.owner.activity.applyProductChanges(-1, discounts[0], discounts[1], discounts[2], discounts[3], discounts[4], discounts[5]);
            this.owner.dialog.dismiss();
        }
    }
}
