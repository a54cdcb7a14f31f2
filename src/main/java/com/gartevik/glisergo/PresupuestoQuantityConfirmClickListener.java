/*
 * Validates the quantity typed in the wizard's quantity dialog and applies it. First it finds the
 * product line to check against: the one whose identificador matches the text shown on rootView,
 * or the dialog's product when that text is empty. It checks the line's increment and, when
 * defaultDiscountType is "1", the bulto or unit multiple of the price list. Then it applies the
 * discounts directly when they are unchanged, or asks first through ConfirmDiscountYesListener and
 * ConfirmDiscountNoListener. A zero quantity is accepted only for type 0 or -1 without forceError.
 * All state comes from the show listener's fields and the wizard's public fields.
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

/**
 * Positive-button handler of the quantity dialog. Validates the entered quantity against the
 * increment of the matching product line and applies it together with the discounts, asking
 * for confirmation when the discounts were edited.
 */
public final class PresupuestoQuantityConfirmClickListener implements View.OnClickListener {

    /**
     * Every value this handler reads comes through this show listener and its wizard.
     */
    public final PresupuestoQuantityDialogShowListener showListener;

    public PresupuestoQuantityConfirmClickListener(PresupuestoQuantityDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        PresupuestoQuantityDialogShowListener h = showListener;
        // An empty field returns without any error, so the dialog simply stays open.
        if (!HelperApp.hasValue(h.wizard.quantityField)) return;

        // Stored on the wizard so applyDiscounts and the confirmation listeners work on the same
        // typed text.
        h.wizard.searchQuery = h.wizard.quantityField.getText().toString();
        boolean showWarning = false;
        boolean validQuantity = true;
        boolean notMultiple = false;
        double incremento = 1;
        try {
            // Parsed only to check the format; the value is parsed again wherever it is used.
            Double.parseDouble(h.wizard.searchQuery);
        } catch (NumberFormatException e) {
            validQuantity = false;
        }

        // Without rootView, prodId is "" and the dialog's own product identifies the line.
        View identificadorView = h.wizard.rootView != null ? h.wizard.rootView.findViewById(R.id.identificador) : null;
        String prodId = h.wizard.rootView != null ? ((TextView) identificadorView).getText().toString() : "";
        // Only the first matching product is checked, because each path ends in break. With no
        // match, the quantity is checked only for format, sign and zero.
        for (ProductModel producto : h.wizard.productAdapter.products)
            if (validQuantity && producto.getName() != null && producto.getIdentificador() != null && (((prodId.equals("") && producto.getIdentificador().equals(h.product.getIdentificador())) || (!prodId.equals("") && producto.getIdentificador().equals(prodId))))){
                double cantidad = Double.parseDouble(h.wizard.searchQuery);

                //Validate increment
                incremento = HelperApp.normalizeIncrement(h.context, Float.parseFloat(producto.incremento));
                    // For example, 2.5 with increment 0.5 leaves remainder 0 and passes, while 2.3
                    // leaves 0.3 and sets notMultiple.
                    if (!isMultiple(cantidad, incremento)) {
                        notMultiple = true;
                        break;
                    }
                // Any discount type other than "1" skips the price-list checks below.
                if (!h.wizard.defaultDiscountType.equals("1")) break;

                switch (h.wizard.defaultPriceList) {
                    case "2":
                        try {
                            // With bulto 12, 24 passes and 18 is rejected. A bulto that fails to
                            // parse is only logged, so the quantity stays valid.
                            if (cantidad % Double.parseDouble(producto.getBulto()) != 0) {
                                validQuantity = false;
                            }
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                        }
                        break;
                    case "1":
                        try {
                            // BigDecimal keeps decimals exact: 0.3 remainder 0.1 is 0.0 here,
                            // while the same operation on double leaves a small nonzero residue.
                            if (Double.parseDouble(new BigDecimal(String.valueOf(cantidad)).remainder(new BigDecimal(producto.incremento)).toString()) != 0) {
                                validQuantity = false;
                            }
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

        // The quantity must parse, be non-empty, not be negative and be a multiple of the
        // increment; zero still passes this gate.
        if (validQuantity && !h.wizard.searchQuery.isEmpty() && !(Double.parseDouble(h.wizard.searchQuery) < 0d) && !notMultiple) {
            try {
                if (Double.parseDouble(h.wizard.searchQuery) != 0d) {
                    //Si los descuentos no fueron cambiados se ejecuta el codigo anterior para aplicar descuentos
                    //Compared by value: the quantity watcher rewrites the fields ("0.0" becomes "0")
                    if (HelperApp.parseDouble(h.discount1, true) == HelperApp.parseDouble(h.wizard.discountInput1, true) && HelperApp.parseDouble(h.discount2, true) == HelperApp.parseDouble(h.wizard.discountField, true) && HelperApp.parseDouble(h.discount3, true) == HelperApp.parseDouble(h.wizard.discountInput3, true) && HelperApp.parseDouble(h.discount4, true) == HelperApp.parseDouble(h.wizard.discountInput4, true) && HelperApp.parseDouble(h.discount5, true) == HelperApp.parseDouble(h.wizard.discountInput5, true)) {
                        h.wizard.applyDiscounts(h.type, h.wizard.searchQuery, h.discount1, h.discount2, h.discount3, h.discount4, h.discount5);
                        // The dialog is dismissed only after applyDiscounts has run, and the soft
                        // input is reset before the scanner may reopen.
                        h.wizard.activeDialog.dismiss();

                        h.wizard.configureSoftInput();

                        if (h.wizard.discountMode)
                            h.wizard.openBarcodeScanner();
                        //Si se cambiaron los descuentos se verifica que el usuario confirme la modificación
                    } else {
                        //If the negative option of the alert is clicked, the modified discounts are not applied to the product.
                        //Si se cancela el segundo AlertDialog, no se aplican al los descuentos al nuevo producto agregado.
                        AlertDialog.Builder builder = new AlertDialog.Builder(h.context);
                        builder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                        builder.setPositiveButton("SI", new ConfirmDiscountYesListener(PresupuestoQuantityConfirmClickListener.this));
                        builder.setNegativeButton("No", new ConfirmDiscountNoListener(PresupuestoQuantityConfirmClickListener.this));
                        builder.create().show();
                    }
                } else {
                    // Java groups this as (type not 0 and not -1) or forceError. So with type 2,
                    // or with forceError, a zero is rejected; with type 0 or -1 and no forceError,
                    // it is applied.
                    if (h.type != 0 && h.type != -1 || h.forceError) {
                        h.wizard.quantityField.setError("Debe ingresar una cantidad válida");
                        h.wizard.quantityField.requestFocus();
                        h.wizard.quantityField.selectAll();
                    } else {
                        Wizard_presupuesto_2_pro c = h.wizard;
                        // A zero quantity takes the discounts currently in the fields without the
                        // edit confirmation.
                        c.applyDiscounts(h.type, c.searchQuery,
                                c.discountInput1.getText().toString(),
                                c.discountField.getText().toString(),
                                c.discountInput3.getText().toString(),
                                c.discountInput4.getText().toString(),
                                c.discountInput5.getText().toString());
                        h.wizard.activeDialog.dismiss();
                        h.wizard.configureSoftInput();
                    }

                    // The negation of the condition above: the scanner reopens only after a zero
                    // was accepted.
                    if (h.wizard.discountMode && !(h.type != 0 && h.type != -1 || h.forceError))
                        h.wizard.openBarcodeScanner();
                }
            }catch (Exception ex){
                // Any exception in this block is only logged, and the dialog stays open without an
                // error on the field.
                Log.e("Wizard2", "No se pudo convertir a entero");
            }
        } else {
            if (notMultiple){
                // The increment appears as a double, for example "múltiplo de 0.5".
                h.wizard.quantityField.setError("Debe ingresar una cantidad múltiplo de " + incremento);
            } else {
                h.wizard.quantityField.setError("Debe ingresar una cantidad válida");
            }
            h.wizard.quantityField.requestFocus();
            showWarning = true;
        }

        // Reached only from the rejection branch above.
        if (showWarning)
            Toast.makeText(h.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
    }

    /**
     * The increment goes through float and String.valueOf, so 0.1 becomes "0.1" and not a long
     * binary expansion. A zero increment throws ArithmeticException, which counts as not a
     * multiple.
     */
    private static boolean isMultiple(double cantidad, double incremento) {
        try {
            return new BigDecimal(String.valueOf(cantidad)).remainder(new BigDecimal(String.valueOf((float) incremento))).compareTo(BigDecimal.ZERO) == 0;
        } catch (ArithmeticException | NumberFormatException e) {
            return false;
        }
    }
}
