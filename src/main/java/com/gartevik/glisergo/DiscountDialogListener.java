/*
 * Validates the quantity and discount fields of the order detail dialog when its positive button
 * is pressed. onShow replaces the button's listener with SaveDiscountClickListener, so the dialog
 * stays open when a check fails. That listener checks that the quantity is numeric, that it is a
 * multiple of the matching product's increment, and, if validarCantidad is "1", the unit or
 * package rule. It then applies the discounts directly, or, when any of them changed, asks for
 * confirmation through ConfirmDiscountClickListener. The confirm step works out the combined
 * discount and, when discount control is on, either applies it, applies it because the order
 * already carries the top password, or asks for a password.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import helper.AppDatabase;
import helper.HelperApp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

import modelos.ProductMinModel;

public final class DiscountDialogListener implements DialogInterface.OnShowListener {
    public final Wizard_order_3_det screen;
    public final ProductMinModel product;
    public final String discount1;
    public final String discount2;
    public final String discount3;
    public final String discount4;
    public final String discount5;
    /**
     * Always -1, because the constructor sets it that way; it is passed unchanged to applyDiscount
     * and showPasswordDialog.
     */
    public final int index;
    public final Context context;
    public final double limitDiscount;
    public final AppDatabase helper;

    @Override
    public final void onShow(DialogInterface dialog) {
        Wizard_order_3_det self = screen;
        // Replacing the positive button's listener after show overrides the dialog's automatic
        // dismiss, so every close below is an explicit dismiss call.
        self.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new SaveDiscountClickListener(this));
    }

    public DiscountDialogListener(Wizard_order_3_det screen, ProductMinModel product, String discount1,
            String discount2, String discount3, String discount4, String discount5, Wizard_order_3_det context,
            double limitDiscount, AppDatabase helper) {
        this.screen = screen;
        this.product = product;
        this.discount1 = discount1;
        this.discount2 = discount2;
        this.discount3 = discount3;
        this.discount4 = discount4;
        this.discount5 = discount5;
        // The index is fixed at -1 whatever the caller passes.
        this.index = -1;
        this.context = context;
        this.limitDiscount = limitDiscount;
        this.helper = helper;
    }

    public static final class SaveDiscountClickListener implements View.OnClickListener {
        public final DiscountDialogListener listener;

        public SaveDiscountClickListener(DiscountDialogListener outer) {
            this.listener = outer;
        }

        @Override
        public final void onClick(View v) {
            DiscountDialogListener outer = listener;
            Wizard_order_3_det screen = outer.screen;
            // An empty quantity field returns silently, with no error and no toast.
            if (!HelperApp.hasValue(screen.quantityField)) {
                return;
            }
            screen.selectedCode = screen.quantityField.getText().toString();
            try {
                double parsedQuantity = Double.parseDouble(screen.selectedCode);
                // Double.parseDouble accepts "NaN" and "Infinity", so these are rejected by hand
                // and handled like any other bad number.
                if (Double.isNaN(parsedQuantity) || Double.isInfinite(parsedQuantity)) {
                    throw new NumberFormatException(screen.selectedCode);
                }
            } catch (NumberFormatException ex) {
                screen.quantityField.setError("Debe ingresar una cantidad válida");
                screen.quantityField.requestFocus();
                Toast.makeText(outer.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                return;
            }

            String identificador = "";
            TextView identificadorView = null;

            // The identifier comes from the selected row when there is one; otherwise it stays ""
            // and the dialog's own product is matched instead.
            View selectedView = screen.selectedView;
            if (selectedView != null) {
                identificadorView = (TextView) selectedView.findViewById(R.id.identificador);
            }
            if (screen.selectedView != null) {
                identificador = identificadorView.getText().toString();
            }

            // hasError marks a quantity that is not a multiple of the increment, and valid marks a
            // failed unit or package check. The two select different error messages below.
            boolean hasError = false;
            double step = 1.0;
            Iterator<ProductMinModel> iterator = screen.adapter.items.iterator();
            double doubleValue;
            boolean valid = true;
            while (iterator.hasNext()) {
                ProductMinModel item = iterator.next();
                if (item.getName() == null) {
                    continue;
                }
                if (item.getIdentificador() == null) {
                    continue;
                }
                // Rows without a name or identifier are skipped. Only the first row whose
                // identifier matches is checked, because the block ends with a break.
                if ((identificador.equals("") && item.getIdentificador().equals(outer.product.getIdentificador()))
                        || (!identificador.equals("") && item.getIdentificador().equals(identificador))) {
                    doubleValue = Double.parseDouble(screen.selectedCode);
                    step = HelperApp.parseDouble(item.incremento, false);

                    BigDecimal pedidoValue = new BigDecimal(String.valueOf(doubleValue));
                    BigDecimal stepValue = new BigDecimal(String.valueOf(step));

                    // The quotient keeps the quantity's scale, and intValue then truncates it, so
                    // base is the largest whole multiple of the step. For 7.5 with step 2.5: 3.0,
                    // 3 and 7.5 leave nothing over, so it passes. For 7.0: 2.8, 2 and 5.0 leave
                    // 2.0, so it is an error.
                    BigDecimal rem = pedidoValue.divide(stepValue, RoundingMode.DOWN);
                    BigDecimal multiple = new BigDecimal(String.valueOf(rem.intValue()));
                    BigDecimal base = multiple.multiply(stepValue);
                    if (pedidoValue.subtract(base).compareTo(new BigDecimal(0)) > 0) {
                        hasError = true;
                        valid = false;
                        break;
                    }
                    valid = true;
                    // Verificar multiplo
                    if (screen.validarCantidad.equals("1")) {
                        switch (item.tipoincremento) {
                            case "1": //Unidad
                                try {
                                    BigDecimal pedidoCodeAux = new BigDecimal(String.valueOf(doubleValue));
                                    BigDecimal incrementAux = new BigDecimal(item.incremento);
                                    // With unit increments the remainder must be exactly zero, for
                                    // example 10 with increment 2.5 leaves 0 and passes.
                                    BigDecimal remAux = pedidoCodeAux.remainder(incrementAux);
                                    double intermediate = Double.parseDouble(remAux.toString());
                                    valid = intermediate == 0;
                                } catch (Exception ex) {
                                    valid = true;
                                    Log.e("Wizard2", "No se pudo obtener el incremento unidad");
                                }
                                break;
                            case "2": //Bulto
                                try {
                                    doubleValue = Double.parseDouble(screen.selectedCode);
                                    // With package increments the quantity must be a whole
                                    // multiple of the package size, for example 12 with a package
                                    // of 6.
                                    valid = doubleValue % Double.parseDouble(item.getBulto()) == 0;
                                } catch (Exception ex) {
                                    valid = true;
                                    Log.e("Wizard2", "No se pudo obtener el incremento bulto");
                                }
                                break;
                        }
                    }
                    break;
                }
            }

            boolean showWarning = false;
            // Any failure marks the field, focuses it and raises the toast at the end; a multiple
            // failure names the step in its message, for example "múltiplo de 2.5".
            if (!valid || screen.selectedCode.isEmpty()
                    || Double.parseDouble(screen.selectedCode) < 0
                    || hasError) {
                if (hasError) {
                    screen.quantityField.setError("Debe ingresar una cantidad múltiplo de " + step);
                } else {
                    screen.quantityField.setError("Debe ingresar una cantidad válida");
                }
                screen.quantityField.requestFocus();
                showWarning = true;
            } else {
                try {
                    doubleValue = Double.parseDouble(screen.selectedCode);
                    // A quantity of zero is rejected with its error set here, but without the
                    // toast shown at the end.
                    if (doubleValue != 0) {
                        // The five current discount fields are compared as text with the values
                        // captured when the dialog was built; any difference needs confirmation
                        // first.
                        if (!outer.discount1.equals(screen.dto1Field.getText().toString())
                                || !outer.discount2.equals(screen.dto2Field.getText().toString())
                                || !outer.discount3.equals(screen.dto3Field.getText().toString())
                                || !outer.discount4.equals(screen.dto4Field.getText().toString())
                                || !outer.discount5.equals(screen.dto5Field.getText().toString())) {
                            //Confirmar cambio de descuentos
                            AlertDialog.Builder alert = new AlertDialog.Builder(outer.context);
                            alert.setMessage("¿Confirma los nuevos descuentos establecidos?");
                            alert.setPositiveButton("SI", new ConfirmDiscountClickListener(this));

                            alert.setNegativeButton("No", new CancelDiscountClickListener(this));

                            alert.create().show();
                        } else {
                            // With unchanged discounts the original strings are applied as they
                            // are and the dialog closes.
                            screen.applyDiscount(outer.index, screen.selectedCode, outer.discount1, outer.discount2,
                                    outer.discount3, outer.discount4, outer.discount5);
                            screen.dialog.dismiss();
                            screen.resetSoftInput();
                        }
                    } else {
                        screen.quantityField.setError("Debe ingresar una cantidad válida");
                        screen.quantityField.requestFocus();
                        screen.quantityField.selectAll();
                    }
                } catch (Exception ex) {
                    Log.e("Wizard2", "No se pudo convertir a entero");
                }
            }
            if (showWarning) {
                Toast.makeText(outer.context, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs when the user confirms new discounts: it works out the combined discount and checks it
     * against the limit before applying it.
     */
    public static final class ConfirmDiscountClickListener implements DialogInterface.OnClickListener {
        public final SaveDiscountClickListener saveListener;

        public ConfirmDiscountClickListener(SaveDiscountClickListener saveListener) {
            this.saveListener = saveListener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            try {
                DiscountDialogListener outer = saveListener.listener;
                // Each discount field is read as a number, and the values are later passed on as
                // text through String.valueOf, so "5" becomes "5.0".
                double discount1 = HelperApp.parseDouble(outer.screen.dto1Field, false);
                double discount2 = HelperApp.parseDouble(outer.screen.dto2Field, false);
                double discount3 = HelperApp.parseDouble(outer.screen.dto3Field, false);
                double discount4 = HelperApp.parseDouble(outer.screen.dto4Field, false);
                double discount5 = HelperApp.parseDouble(outer.screen.dto5Field, false);

                // The chain starts from the fraction left after discount1; discounts 2 to 4 are
                // folded in through chainDiscount in that order.
                double amount = UiHelpers.chainDiscount(discount2, 100, 1, 1 - (discount1 / 100));
                amount = UiHelpers.chainDiscount(discount3, 100, 1, amount);
                amount = UiHelpers.chainDiscount(discount4, 100, 1, amount);
                // Discount5 is folded in here and the result becomes a percentage: a remaining
                // fraction of 0.9 with discount5 at 10 gives 1 - 0.9 * 0.9 = 0.19, and 19 after
                // scaling.
                amount = 1 - ((1 - (discount5 / 100)) * amount);
                amount *= 100;

                // The limit applies only when the user's controldescuento permission is "1" and a
                // non-zero limit was given; otherwise the new discounts are applied without a
                // check.
                if (outer.screen.usuario.getPermisos().controldescuento.equals("1")
                        && outer.limitDiscount != 0) {
                    if (amount <= outer.limitDiscount) {
                        outer.screen.applyDiscount(outer.index, outer.screen.selectedCode,
                                String.valueOf(discount1), String.valueOf(discount2),
                                String.valueOf(discount3), String.valueOf(discount4),
                                String.valueOf(discount5));
                        outer.screen.dialog.dismiss();
                        outer.screen.resetSoftInput();
                    } else {
                        // Over the limit, the discount dialog is closed before either applying the
                        // discounts or asking for a password.
                        outer.screen.dialog.dismiss();
                        outer.screen.resetSoftInput();
                        String pswdMax = "";
                        String _arrayPswd[] = {"", ""};
                        // getPasswordMax yields the top password at [0] and a space-separated list
                        // at [1]; if reading them fails, the defaults set above stay in place.
                        String _str[] = outer.helper.getPasswordMax(outer.screen.codigoEmpresa);
                        try {
                            pswdMax = _str[0];
                            _arrayPswd = _str[1].split(" ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // An order that already carries the top password gets the discounts
                        // without a prompt; otherwise showPasswordDialog takes over with the same
                        // values.
                        if (outer.screen.pedido.getPassword().equals(pswdMax)) {
                            outer.screen.applyDiscount(outer.index, outer.screen.selectedCode,
                                    String.valueOf(discount1), String.valueOf(discount2),
                                    String.valueOf(discount3), String.valueOf(discount4),
                                    String.valueOf(discount5));
                        } else {
                            outer.screen.showPasswordDialog(outer.screen.selectedCode,
                                    String.valueOf(discount1), String.valueOf(discount2),
                                    String.valueOf(discount3), String.valueOf(discount4),
                                    String.valueOf(discount5), outer.index, pswdMax, _arrayPswd);
                        }
                    }
                } else {
                    outer.screen.applyDiscount(outer.index, outer.screen.selectedCode,
                            String.valueOf(discount1), String.valueOf(discount2),
                            String.valueOf(discount3), String.valueOf(discount4),
                            String.valueOf(discount5));
                    outer.screen.dialog.dismiss();
                    outer.screen.resetSoftInput();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this.saveListener.listener.context,
                        "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static final class CancelDiscountClickListener implements DialogInterface.OnClickListener {
        public final SaveDiscountClickListener saveListener;

        public CancelDiscountClickListener(SaveDiscountClickListener saveListener) {
            this.saveListener = saveListener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Only the confirmation dialog is closed, so the discount dialog stays open for
            // editing.
            dialog.dismiss();
            saveListener.listener.screen.resetSoftInput();
        }
    }
}
