/*
 * Installs the positive-button handler of the comodato quantity dialog once the dialog is shown.
 * The handler checks the typed quantity and, if it is accepted, writes it into the wizard's cart
 * and closes the dialog. When the wizard's validateQuantity is "1", the check finds the product on
 * the current page whose identificador equals the on-screen identificador label. It then requires
 * the quantity to be a multiple of that product's incremento or bulto, chosen by the wizard's
 * categoryKey. A refused quantity leaves the dialog open with a field error and a toast.
 */
package com.gartevik.glisergo;

import java.math.BigDecimal;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import modelos.ProductModel;

// Comodato quantity dialog — positive button click
public final class ComodatoConfirmDialogShowListener implements DialogInterface.OnShowListener {

    /**
     * text is the dialog's quantity input; position and value1 to value5 are passed unchanged to
     * wizard.updateCartProduct on acceptance.
     */
    public final EditText text;
    public final Wizard_order_2_pro_p1_comodato wizard;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final int position;

    public ComodatoConfirmDialogShowListener(Wizard_order_2_pro_p1_comodato wizard, EditText text, String value1, String value2, String value3, String value4, String value5, int position) {
        this.wizard = wizard;
        this.text = text;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Set in onShow because getButton returns null before the dialog is shown; replacing the
        // default listener also stops the automatic dismissal, so the dialog closes only through
        // the explicit dismiss below.
        wizard.dialogoCantidad.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Kept on the wizard rather than in a local, so every later check and the cart
                // update read wizard.searchText.
                wizard.searchText = text.getText().toString();
                TextView identificador = wizard.contentView.findViewById(R.id.identificador);
                boolean valIdentificador = true;

                // The quantity must be a multiple of the matching product's unit or package increment
                if (wizard.validateQuantity.equals("1") && !wizard.searchText.isEmpty()) {
                    String identificadorText = identificador.getText().toString();
                    // Products with a null name or identificador are skipped, and the first match
                    // decides the result. If nothing matches, valIdentificador stays true and the
                    // quantity is accepted.
                    for (ProductModel producto : Wizard_order_2_pro_p1_comodato.currentPageAdapter().products) {
                        if (producto.getName() != null && producto.getIdentificador() != null) {
                            if (producto.getIdentificador().equals(identificadorText)) {
                                valIdentificador = true;
                                // Non-numeric searchText fails the check and ends the loop.
                                double quantityx;
                                try {
                                    quantityx = Double.parseDouble(wizard.searchText);
                                } catch (NumberFormatException ex) {
                                    valIdentificador = false;
                                    break;
                                }
                                String category = wizard.categoryKey;
                                switch (category) {
                                    // BigDecimal.valueOf works from the decimal string form, so
                                    // 0.3 against an incremento of 0.1 leaves remainder 0 and
                                    // passes, where double % would leave about
                                    // 0.09999999999999998. An incremento of 0 is refused, and a
                                    // parse failure is only logged, keeping the earlier true.
                                    case "1" -> {
                                        try {
                                            double incremento = Double.parseDouble(producto.incremento);
                                            valIdentificador = incremento != 0 && BigDecimal.valueOf(quantityx).remainder(BigDecimal.valueOf(incremento)).signum() == 0;
                                        } catch (Exception ex) {
                                            Log.e("Wizard2", "No se pudo optener el incremento unidad");
                                        }
                                    }
                                    // Plain double %: 12 with a bulto of 6 leaves 0 and passes,
                                    // while 10 leaves 4 and fails. A parse failure is only logged,
                                    // and any other categoryKey skips the multiple check.
                                    case "2" -> {
                                        try {
                                            valIdentificador = quantityx % Double.parseDouble(producto.getBulto()) == 0;
                                        } catch (Exception ex) {
                                            Log.e("Wizard2", "No se pudo optener el incremento bulto");
                                        }
                                    }
                                }
                                break;
                            } else {
                                valIdentificador = true;
                            }
                        }
                    }
                }

                // Set only on the refusal path, so the toast appears together with the field error
                // and never after a successful update.
                boolean anadir = false;
                // Zero passes this check; only empty, non-numeric or negative quantities are refused.
                if (valIdentificador && !wizard.searchText.isEmpty()
                        && !esNegativaOInvalida(wizard.searchText)) {
                    try {
                        // Update, dismiss, keyboard hiding and scanner reopening run in this
                        // order. An exception in any step skips the rest and is only logged, with
                        // no field error shown.
                        wizard.updateCartProduct(position, wizard.searchText, value1, value2, value3, value4, value5);
                        wizard.dialogoCantidad.dismiss();
                        wizard.dialogoCantidad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        wizard.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // When the entry came from a barcode scan, the scanner is reopened for the
                        // next item.
                        if (wizard.barcodeScanned) {
                            wizard.openBarcodeScanner();
                        }
                    } catch (Exception ex) {
                        Log.e("Wizard2", "No se pudo convertir a entero");
                    }
                } else {
                    text.setError("Debe ingresar una cantidad v\u00e1lida");
                    text.requestFocus();
                    anadir = true;
                }

                if (anadir) {
                    Toast.makeText(wizard, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * True when Double.parseDouble rejects the text or the value is below zero, so "-2" and "abc"
     * are refused while "0" and "3.5" pass.
     */
    private static boolean esNegativaOInvalida(String valor) {
        try {
            return Double.parseDouble(valor) < 0;
        } catch (NumberFormatException ex) {
            return true;
        }
    }

}
