/*
 * Positive-button handler of the quantity and discount dialog: validates the quantity typed in the
 * wizard, then applies the discounts directly or asks for confirmation. The quantity is checked
 * against the matching product from the static product adapter, first as a multiple of its
 * normalized increment. When the wizard's validateQuantity is "1", it is also checked against the
 * unit increment or the package size chosen by defaultPriceLevel. Confirmation is delegated to
 * ConfirmDiscountDialogListener and CancelDiscountDialogListener, which reach back through this
 * listener's owner to the wizard, its fields and the original discount values.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import helper.HelperApp;

import java.math.BigDecimal;

import modelos.ProductModel;

public final class SaveDiscountClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener owner;

    public SaveDiscountClickListener(ConfirmDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // 1 means the quantity passed so far and 0 means it failed, and 0 later triggers the
        // "check the data" toast.
        int val;
        ConfirmDialogShowListener listener = owner;
        // Antes de aplicar los descuentos se valida la cantidad ingresada
        if (!HelperApp.hasValue(listener.wizard.nameInput))
            return;
        // The typed text is stored on the wizard before any validation, so an invalid value is
        // kept there as well.
        listener.wizard.orderStatus = listener.wizard.nameInput.getText().toString();
        View rootView = listener.wizard.rootView;
        // When the root view exists, the product is picked by the identifier it shows; otherwise
        // nroitem stays empty and the owner's product identifier is used.
        TextView textView = rootView != null ? (TextView) rootView.findViewById(R.id.identificador) : null;
        String nroitem = "";
        if (rootView != null) {
            nroitem = textView.getText().toString();
        }
        val = 1;
        // Becomes true when the quantity is not a multiple of the product increment and selects
        // the "multiple of" error message.
        boolean mincantidad = false;
        // Default of 1 is shown in the error message if no product matched before the check.
        double incrementoArt = 1;

        // Scans the adapter's products and stops at the first match, skipping items without a name
        // or an identifier.
        for (ProductModel item : Wizard_presupuesto_2_pro_p1.getAdaptadorProductos().productos) {

            if (item.getName() == null || item.getIdentificador() == null)
                continue;

            if (nroitem.equals("") && item.getIdentificador().equals(owner.product.getIdentificador())
                    || !nroitem.equals("") && item.getIdentificador().equals(nroitem)) {

                double sumatoria;
                try {
                    // Non-numeric text marks the quantity invalid and ends the scan without
                    // further checks.
                    sumatoria = Double.parseDouble(listener.wizard.orderStatus);
                } catch (NumberFormatException e) {
                    val = 0;
                    break;
                }
                // The raw increment string is parsed as a float and normalized through the owner's
                // context before the multiple check.
                incrementoArt = HelperApp.normalizeIncrement(owner.context, Float.parseFloat(item.incremento));
                // Remainder uses the decimal values, so 0.3 with increment 0.1 is accepted.
                if (!isMultiple(sumatoria, incrementoArt)) {
                    mincantidad = true;
                } else {
                    // The extra check runs only when validateQuantity is "1"; price levels other
                    // than "1" and "2" accept the quantity.
                    if (listener.wizard.validateQuantity.equals("1")) {
                        switch (listener.wizard.defaultPriceLevel) {
                            case "1":
                                try {
                                    // Level 1 uses the raw increment string: 1.5 with increment
                                    // "0.5" leaves 0.0 and is accepted, 1.2 leaves 0.2 and is
                                    // rejected.
                                    BigDecimal bp1 = new BigDecimal(String.valueOf(sumatoria));
                                    BigDecimal bp2 = new BigDecimal(item.incremento);
                                    double multiplo = Double.parseDouble(bp1.remainder(bp2).toString());
                                    if (multiplo == 0) {
                                        val = 1;
                                    } else {
                                        val = 0;
                                    }
                                } catch (Exception e) {
                                    // An unparsable increment does not block the order; the
                                    // quantity counts as valid.
                                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                    val = 1;
                                }
                                break;
                            case "2":
                                try {
                                    // Level 2 requires whole packages with double remainder: 12
                                    // with package 6 leaves 0 and passes, 10 leaves 4 and fails.
                                    double multiplo = sumatoria % Double.parseDouble(item.getBulto());
                                    if (multiplo == 0) {
                                        val = 1;
                                    } else {
                                        val = 0;
                                    }
                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                    // An unparsable or missing package size is treated as valid.
                                    val = 1;
                                }
                                break;
                            default:
                                val = 1;
                                break;
                        }
                    } else {
                        val = 1;
                    }
                }
                break;
            }
        }

        // Acceptance needs a passing check, non-empty text, a value not below zero and a proper
        // multiple.
        if ((val == 1) && !listener.wizard.orderStatus.isEmpty() && !(Double.parseDouble(listener.wizard.orderStatus) < 0) && !mincantidad) {
            try {
                if (Double.parseDouble(listener.wizard.orderStatus) == 0) {
                    // Con cantidad 0 se aplica sin confirmar los descuentos
                    if ((listener.discountIndex == 0 || listener.discountIndex == -1) && !listener.strictValidation) {
                        listener.wizard.applyDiscounts(listener.discountIndex, listener.wizard.orderStatus, listener.wizard.discountInput1.getText().toString(), listener.wizard.discountInput2.getText().toString(), listener.wizard.discountInput.getText().toString(), listener.wizard.discountInput4.getText().toString(), listener.wizard.codeInput.getText().toString());
                        listener.wizard.dialog.dismiss();
                        listener.wizard.adjustSoftInput();
                    }
                    else {
                        listener.wizard.nameInput.setError("Debe ingresar una cantidad válida");
                        listener.wizard.nameInput.requestFocus();
                        listener.wizard.nameInput.selectAll();
                    }
                    // The view is refreshed after a zero quantity whether or not it was applied.
                    if(listener.wizard.autoRefresh)
                    	listener.wizard.refreshView();
                }
                else if (listener.originalDiscount1.equals(listener.wizard.discountInput1.getText().toString())
                        && listener.originalDiscount2.equals(listener.wizard.discountInput2.getText().toString())
                        && listener.originalDiscount3.equals(listener.wizard.discountInput.getText().toString())
                        && listener.originalDiscount4.equals(listener.wizard.discountInput4.getText().toString())
                        && listener.originalDiscount5.equals(listener.wizard.codeInput.getText().toString())) {
                    // All five fields still hold the values the dialog opened with, so the
                    // unchanged discounts are applied without confirmation.
                    listener.wizard.applyDiscounts(listener.discountIndex, listener.wizard.orderStatus, listener.originalDiscount1, listener.originalDiscount2, listener.originalDiscount3, listener.originalDiscount4, listener.originalDiscount5);
                    listener.wizard.dialog.dismiss();
                    listener.wizard.adjustSoftInput();
                    if(listener.wizard.autoRefresh)
                    	listener.wizard.refreshView();

                } else {
                    // Changed discounts need explicit confirmation; "SI" recomputes them and
                    // checks the discount limit, "No" only closes this confirmation.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(listener.context);
                    dialog.setMessage("¿Confirma los nuevos descuentos establecidos?");
                    dialog.setPositiveButton("SI", new ConfirmDiscountDialogListener(this));
                    dialog.setNegativeButton("No", new CancelDiscountDialogListener(this));
                    dialog.create().show();
                }
            } catch (Exception e) {
                // A parse failure here leaves both dialogs open and only logs.
                Log.e("Wizard2", "No se pudo convertir a entero");
            }
        } else {
            // The message names the increment, for example "múltiplo de 0.5" for an increment of
            // 0.5.
            if (mincantidad)
                listener.wizard.nameInput.setError("Debe ingresar una cantidad múltiplo de " + incrementoArt);
            else
                listener.wizard.nameInput.setError("Debe ingresar una cantidad válida");
            listener.wizard.nameInput.requestFocus();
            // Forces the toast below for every rejected quantity.
            val = 0;
        }

        if (val == 0) {
            Toast.makeText(listener.context,
                    "Verifique los datos ingresados",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares exact decimal remainders built from the string forms, so 0.3 with increment 0.1
     * leaves 0.0 and counts as a multiple. A zero increment throws ArithmeticException, which
     * returns false and rejects every quantity.
     */
    private static boolean isMultiple(double value, double increment) {
        try {
            return new BigDecimal(String.valueOf(value))
                    .remainder(new BigDecimal(String.valueOf((float) increment))).signum() == 0;
        } catch (ArithmeticException | NumberFormatException e) {
            return false;
        }
    }
}
