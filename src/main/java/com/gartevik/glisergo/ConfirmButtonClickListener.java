/*
 * Handles the positive button for three dialogs, chosen by the constructor that built it. With a
 * DiscountDialogShowListener3 it validates the quote line's quantity and applies the discounts or
 * asks to confirm them. With a ConfirmDialogOnShowListener it resends the delivery note, and with
 * a ConfirmDialogShowListener it sends or edits a receipt. onClick tests listener, then owner,
 * then falls back to showListener, which is null in the other two cases.
 */
package com.gartevik.glisergo;

import android.view.View;
import modelos.ProductMinModel;
import java.util.Iterator;
import java.math.BigDecimal;
import helper.HelperApp;
import android.widget.Toast;
import android.widget.TextView;
import android.util.Log;
import android.app.AlertDialog;

public final class ConfirmButtonClickListener implements View.OnClickListener {
    public final ConfirmDialogShowListener showListener;

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            confirmQuoteLine();
            return;
        }
        if (owner != null) {
            // Confirm button of the delivery note's resend dialog: locks the next button and sends
            // again, not as a draft, with the comment from the broadcast.
            Wizard_order_4_fin_remision wizard = owner.receiver.wizard;
            wizard.nextButton.setEnabled(false);
            wizard.nextButton.setClickable(false);
            wizard.nextButton.startLoading();
            wizard.sendRemision(owner.comment, false);
            owner.alertDialog.dismiss();
            return;
        }
        // Receipt path: an original receipt with a non-empty number means an edit, so "Editar" is
        // sent, otherwise "Enviar"; the dialog closes after the call.
        ConfirmDialogShowListener listener = showListener;
        boolean esEdicion = listener.receiver.activity.reciboOriginal != null &&
                !listener.receiver.activity.reciboOriginal.nroRecibo.equals("");

        listener.receiver.activity.enviarOGuardarRecibo(esEdicion ? "Editar" : "Enviar", 1, false);
        listener.dialog.dismiss();
    }

    public ConfirmButtonClickListener(ConfirmDialogShowListener showListener) {
        this.showListener = showListener;
    }

    /** Set instead of showListener when the delivery note's resend dialog owns the button. */
    public ConfirmDialogOnShowListener owner;

    public ConfirmButtonClickListener(ConfirmDialogOnShowListener owner) {
        this.showListener = null;
        this.owner = owner;
    }

    /** Set instead of showListener when the quote detail's quantity dialog owns the button. */
    public DiscountDialogShowListener3 listener;

    public ConfirmButtonClickListener(DiscountDialogShowListener3 listener) {
        this.showListener = null;
        this.listener = listener;
    }

    /**
     * Positive button of the quote detail's quantity dialog: validates the quantity, then applies
     * the discounts or asks to confirm them.
     */
    private void confirmQuoteLine() {
        DiscountDialogShowListener3 listener = this.listener;
        // Nothing happens, and the dialog stays open, when the quantity field fails
        // HelperApp.hasValue.
        if (!HelperApp.hasValue(listener.wizard.quantityInput)) {
            return;
        }

        Wizard_presupuesto_3_det wizard = listener.wizard;
        wizard.quantityText = wizard.quantityInput.getText().toString();
        // The row's identifier comes from the anchor view; without an anchor it is empty and the
        // match below uses the dialog's product instead.
        View itemView = listener.wizard.anchorView;
        TextView idTextView = itemView != null ? (TextView) itemView.findViewById(R.id.identificador) : null;
        String identificador = listener.wizard.anchorView != null ? idTextView.getText().toString() : "";
        // These defaults hold when no cart item matches: the quantity counts as valid with step
        // 1.0, so only the later checks apply.
        double modu1 = 1.0;
        boolean validQuantity = true;
        boolean notMultiple = false;
        boolean showError = false;

        // ITERA SOBre cada Producto del Carrito
        Iterator<ProductMinModel> iterator = listener.wizard.adapter.items.iterator();
        while (iterator.hasNext()) {
            ProductMinModel item = iterator.next();

            // ENCUENTRA PRODUCTO ESPECIFICO
            if (item.getName() != null && item.getIdentificador() != null) {
                // Only the first matching item is checked, because every path inside ends in
                // break.
                if (identificador.equals("") && item.getIdentificador().equals(listener.product.getIdentificador())
                    || !identificador.equals("") && item.getIdentificador().equals(identificador)) {
                    double value;
                    try {
                        // An unparsable quantity marks it invalid and stops the search.
                        value = Double.parseDouble(listener.wizard.quantityText);
                    } catch (NumberFormatException e) {
                        validQuantity = false;
                        break;
                    }
                    // The step is the item's incremento read as a float and passed through
                    // HelperApp.normalizeIncrement; it is also the number shown in the
                    // not-a-multiple error.
                    modu1 = (double) Float.parseFloat(item.incremento);
                    modu1 = HelperApp.normalizeIncrement(listener.context, (float) modu1);
                    if (!isMultiple(value, modu1)) {
                        notMultiple = true;
                        break;
                    }

                    // With discount type "1" a second check depends on the price type: "1" tests
                    // the quantity against the raw incremento, "2" against the bulto, and other
                    // values keep the earlier result. A failing parse there counts as valid.
                    if (listener.wizard.discountType.equals("1")) {
                        String priceType = listener.wizard.priceType;
                        switch (priceType) {
                            case "1":
                                try {
                                    // BigDecimal built from strings keeps decimal steps exact; for
                                    // example 1.5 with incremento "0.5" leaves remainder 0.
                                    validQuantity = Double.parseDouble(new BigDecimal(String.valueOf(value))
                                        .remainder(new BigDecimal(item.incremento)).toString()) == 0.0;
                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                    validQuantity = true;
                                }
                                break;
                            case "2":
                                try {
                                    validQuantity = value % Double.parseDouble(item.getBulto()) == 0.0;
                                } catch (Exception e) {
                                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                    validQuantity = true;
                                }
                                break;
                            default:
                        }
                    }
                    break;
                }
            }
        }

        // Accepts only a valid, non-empty, non-negative quantity that is a multiple of the step;
        // zero is rejected separately below.
        if (validQuantity && !listener.wizard.quantityText.isEmpty() && !(Double.parseDouble(listener.wizard.quantityText) < 0.0) && !notMultiple) {
            try {
                if (Double.parseDouble(listener.wizard.quantityText) != 0.0) {
                    // When all five discount fields still equal the values the dialog opened with,
                    // the line is updated directly; any change asks for confirmation first, and
                    // both answers are handed this listener.
                    if (listener.discount1.equals(listener.wizard.editText.getText().toString())
                        && listener.discount2.equals(listener.wizard.editText2.getText().toString())
                        && listener.discount3.equals(listener.wizard.editText3.getText().toString())
                        && listener.discount4.equals(listener.wizard.editText4.getText().toString())
                        && listener.discount5.equals(listener.wizard.editText5.getText().toString())) {
                        listener.wizard.updateCardPrices(listener.rowIndex, listener.wizard.quantityText, listener.discount1,
                            listener.discount2, listener.discount3, listener.discount4, listener.discount5);
                        listener.wizard.dialog.dismiss();
                        listener.wizard.setAdjustResizeMode();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(listener.context);
                        builder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                        builder.setPositiveButton("SI", new ConfirmDialogClickListener(this));
                        builder.setNegativeButton("No", new CancelDialogClickListener(this));
                        builder.create().show();
                    }
                } else {
                    listener.wizard.quantityInput.setError("Debe ingresar una cantidad válida");
                    listener.wizard.quantityInput.requestFocus();
                    listener.wizard.quantityInput.selectAll();
                }
            } catch (Exception e) {
                // A parse failure here is only logged, leaving the dialog open without feedback.
                Log.e("Wizard2", "No se pudo convertir a entero");
            }
        } else {
            // The error names the step, for example "múltiplo de 0.5"; any other failure gets the
            // generic message.
            if (notMultiple) {
                listener.wizard.quantityInput.setError("Debe ingresar una cantidad múltiplo de " + modu1);
            } else {
                listener.wizard.quantityInput.setError("Debe ingresar una cantidad válida");
            }
            listener.wizard.quantityInput.requestFocus();
            showError = true;
        }
        if (showError) {
            Toast.makeText(listener.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tests whether value is a whole multiple of step using decimal strings, so 0.3 with step 0.1
     * passes, where 0.3 % 0.1 in double gives about 0.1. Step is first narrowed to float, whose
     * shortest string matches the float value. Step 0 makes remainder throw ArithmeticException,
     * and NaN or infinity makes BigDecimal throw NumberFormatException; the fallback then uses %,
     * where step 0 gives NaN and returns false.
     */
    private static boolean isMultiple(double value, double step) {
        try {
            return new BigDecimal(String.valueOf(value))
                .remainder(new BigDecimal(String.valueOf((float) step))).signum() == 0;
        } catch (ArithmeticException | NumberFormatException e) {
            return value % step == 0.0;
        }
    }
}
