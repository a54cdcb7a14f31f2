/*
 * Validates the quantity typed into the wizard's price dialog, then applies or confirms the
 * discounts. The quantity is checked against the first adapter product whose identifier matches
 * the screen's identifier, or the dialog's product when no identifier is shown. It must be a
 * multiple of that product's increment and, when quantity validation is on, pass the pack-mode
 * check. A valid non-zero quantity with unchanged fields applies at once and closes the dialog;
 * edited fields open a yes/no confirmation handled by DiscountSaveDialogListener and
 * DiscountCancelDialogListener. Invalid input sets an error on the quantity field and shows a
 * toast.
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
import java.util.List;

import modelos.ProductModel;

public final class QuantityConfirmClickListener implements View.OnClickListener {
    public QuantityConfirmClickListener(final QuantityDialogShowListener quantityListener) {
        this.quantityListener = quantityListener;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens unless hasInvalidDecimal returns true for the quantity field.
        if (!HelperApp.hasValue(this.quantityListener.wizard.quantityInput)) {
            // Returns with no message, and the dialog still open, when HelperApp.hasValue reports
            // false for the quantity field.
            return;
        }

        // The quantity text is stored as orderMode and parsed below as the quantity.
        this.quantityListener.wizard.orderMode = this.quantityListener.wizard.quantityInput.getText().toString();
        final View rootView = this.quantityListener.wizard.rootView;
        final TextView identificador = rootView != null ? (TextView) rootView.findViewById(R.id.identificador) : null;
        // identifierText is empty when the wizard has no root view, which switches the match below
        // to the dialog's product.
        final String identifierText = this.quantityListener.wizard.rootView != null ? identificador.getText().toString() : "";

        boolean hasError = false;
        // hasError covers every failed check, while invalidMultiple alone selects the multiple-of
        // error text.
        boolean invalidMultiple = false;
        // Stays at 1.0 if no product matches; the user sees it only in the multiple-of error.
        double minIncrement = 1.0;
        final List adapterItems = this.quantityListener.wizard.adapter.products;
        final Iterator iterator = adapterItems.iterator();
        // Looks for the first matching product: the break after its checks ends the scan, so at
        // most one product is validated, and the last break exits once the iterator runs out.
        while (true) {
            if (iterator.hasNext()) {
                final ProductModel item = (ProductModel) iterator.next();
                final String name = item.getName();
                if (name == null) {
                    continue;
                }
                final String code = item.getIdentificador();
                if (code == null) {
                    continue;
                }
                // Matches on the dialog product's identifier when identifierText is empty, and on
                // identifierText otherwise; every other item is skipped.
                if ((!identifierText.equals("") || !code.equals(this.quantityListener.product.getIdentificador())) && (identifierText.equals("") || !code.equals(identifierText))) {
                    continue;
                }

                final double quantity = Double.parseDouble(this.quantityListener.wizard.orderMode);
                minIncrement = HelperApp.parseDouble(item.incremento, false);
                // Built from String.valueOf so the decimal digits are exact, because a double
                // remainder can leave small non-zero residues for steps such as 0.1.
                final BigDecimal quantityDecimal = new BigDecimal(String.valueOf(quantity));
                final BigDecimal incrementDecimal = new BigDecimal(String.valueOf(minIncrement));

                // Example: 2.7 divided by 0.5 gives 5.4 (at the dividend's scale, rounded down),
                // intValue gives 5, and the remainder is 2.7 - 2.5 = 0.2, so the quantity is
                // invalid; 2.5 by 0.5 leaves 0.0 and passes.
                final BigDecimal quotient = quantityDecimal.divide(incrementDecimal, RoundingMode.DOWN);
                final BigDecimal quotientDecimal = new BigDecimal(String.valueOf(quotient.intValue()));
                final BigDecimal remainder = quantityDecimal.subtract(quotientDecimal.multiply(incrementDecimal));
                // Only a positive remainder fails, so a negative quantity passes here and is
                // rejected later by the sign test.
                final boolean isInvalidMultiple = remainder.compareTo(new BigDecimal(0)) > 0;

                if (isInvalidMultiple) {
                    hasError = true;
                    invalidMultiple = true;
                    break;
                }

                // When VALIDARCANTIDAD is "1", the UNIDADESPACK mode adds a check. Mode 1 checks
                // the unit increment, mode 2 the package size, and other modes add none.
                // A parse failure only logs and leaves hasError false.
                if (this.quantityListener.wizard.validarCantidadFlag.equals("1")) {
                    final Wizard_order_2_pro wizard = this.quantityListener.wizard;
                    final String unidadesPackMode = wizard.unidadesPackMode;
                    switch (unidadesPackMode) {
                        case "1":
                            try {
                                final BigDecimal quantityBig = new BigDecimal(String.valueOf(quantity));
                                final BigDecimal incrementBig = new BigDecimal(item.incremento);
                                final BigDecimal remainderIncrement = quantityBig.remainder(incrementBig);
                                // Overwrites hasError, which is still false at this point because
                                // an invalid multiple would already have broken out.
                                hasError = Double.parseDouble(remainderIncrement.toString()) != 0.0;
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                            }
                            break;
                        case "2":
                            try {
                                final double bultoValue = Double.parseDouble(item.getBulto());
                                // A bulto of 0 makes the remainder NaN, which is not equal to 0.0,
                                // so the quantity is rejected.
                                final double remainderBulto = quantity % bultoValue;
                                hasError = remainderBulto != 0.0;
                            } catch (Exception e) {
                                Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                            }
                            break;
                        case "3":
                        default:
                            break;
                    }
                }
                break;
            }
            break;
        }

        // Requires no error, non-empty text, a non-negative number and a valid multiple; for
        // example, "-1" fails on the sign test.
        final boolean hasValidDouble = !(hasError) && !this.quantityListener.wizard.orderMode.isEmpty() && !(Double.parseDouble(this.quantityListener.wizard.orderMode) < 0.0) && !invalidMultiple;
        if (hasValidDouble) {
            try {
                final String orderModeValue = this.quantityListener.wizard.orderMode;
                // Zero has passed every check so far; whether it is accepted depends on the mode
                // and the forced flag.
                if (Double.parseDouble(orderModeValue) == 0.0) {
                    final String validationMessage = "Debe ingresar una cantidad válida";
                    // Zero is rejected unless mode is 0 or -1 and forced is false; for example,
                    // mode 2 always rejects it.
                    if ((this.quantityListener.mode != 0 && this.quantityListener.mode != -1) || this.quantityListener.forced) {
                        this.quantityListener.wizard.quantityInput.setError(validationMessage);
                        this.quantityListener.wizard.quantityInput.requestFocus();
                        this.quantityListener.wizard.quantityInput.selectAll();
                    } else {
                        // An accepted zero applies using the current field texts rather than the
                        // opening values, then closes the dialog.
                        this.quantityListener.wizard.applyDiscounts(this.quantityListener.mode, this.quantityListener.wizard.orderMode, this.quantityListener.wizard.discountInput1.getText().toString(), this.quantityListener.wizard.discountInput2.getText().toString(), this.quantityListener.wizard.discountInput3.getText().toString(), this.quantityListener.wizard.discountInput4.getText().toString(), this.quantityListener.wizard.discountInput5.getText().toString());
                        this.quantityListener.wizard.priceDialog.dismiss();
                        this.quantityListener.wizard.resetSoftInputMode();
                    }
                    // Reached from either branch above, just before the method returns.
                    if (this.quantityListener.wizard.discountsEnabled) {
                        this.quantityListener.wizard.openBarcodeScanner();
                    }
                    return;
                }

                // If every field still holds its value from when the dialog opened, the discounts
                // apply at once. Any edit asks for confirmation first. Compared by value: the
                // quantity watcher rewrites the fields ("0.0" becomes "0").
                final boolean hasSamePriceAndDiscounts = HelperApp.parseDouble(this.quantityListener.quantityValue, true) == HelperApp.parseDouble(this.quantityListener.wizard.discountInput1, true) && HelperApp.parseDouble(this.quantityListener.priceValue, true) == HelperApp.parseDouble(this.quantityListener.wizard.discountInput2, true) && HelperApp.parseDouble(this.quantityListener.discount1Value, true) == HelperApp.parseDouble(this.quantityListener.wizard.discountInput3, true) && HelperApp.parseDouble(this.quantityListener.discount2Value, true) == HelperApp.parseDouble(this.quantityListener.wizard.discountInput4, true) && HelperApp.parseDouble(this.quantityListener.discount3Value, true) == HelperApp.parseDouble(this.quantityListener.wizard.discountInput5, true);
                if (hasSamePriceAndDiscounts) {
                    // Passes the values captured when the dialog opened, which equal the fields by
                    // value.
                    this.quantityListener.wizard.applyDiscounts(this.quantityListener.mode, this.quantityListener.wizard.orderMode, this.quantityListener.quantityValue, this.quantityListener.priceValue, this.quantityListener.discount1Value, this.quantityListener.discount2Value, this.quantityListener.discount3Value);
                    this.quantityListener.wizard.priceDialog.dismiss();
                    this.quantityListener.wizard.resetSoftInputMode();
                    if (this.quantityListener.wizard.discountsEnabled) {
                        this.quantityListener.wizard.openBarcodeScanner();
                    }
                } else {
                    // The fields were edited, so the price dialog stays open behind this
                    // confirmation; "SI" parses the fields and checks the limit, while "No" closes
                    // only the confirmation.
                    final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this.quantityListener.context);
                    confirmBuilder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                    confirmBuilder.setPositiveButton("SI", new DiscountSaveDialogListener(this));
                    confirmBuilder.setNegativeButton("No", new DiscountCancelDialogListener(this));
                    final AlertDialog discountDialog = confirmBuilder.create();
                    discountDialog.show();
                }
            } catch (Exception e) {
                // A failure in this block is only logged, and the user gets no message.
                Log.e("Wizard2", "No se pudo convertir a entero");
            }
        } else {
            if (invalidMultiple) {
                // minIncrement prints as a double, so an increment of 2 reads "múltiplo de 2.0".
                this.quantityListener.wizard.quantityInput.setError("Debe ingresar una cantidad múltiplo de " + minIncrement);
            } else {
                this.quantityListener.wizard.quantityInput.setError("Debe ingresar una cantidad válida");
            }
            this.quantityListener.wizard.quantityInput.requestFocus();

            // Both invalid cases keep the price dialog open and add this toast.
            Toast.makeText(this.quantityListener.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }
    }

    public final QuantityDialogShowListener quantityListener;
}
