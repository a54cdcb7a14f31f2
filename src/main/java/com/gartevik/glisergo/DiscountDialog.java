/*
 * Takes over the positive button of the order-line discount dialog once it is shown, so that bad
 * input leaves the dialog open. A click first checks the quantity: it must not be empty and must
 * be at least 0.1. When validarCantidad is "1", it must also be a multiple of the matching
 * product's unit increment or pack size. If all five discount fields still hold the values given
 * to the constructor, the line is applied at once. Otherwise a yes/no prompt asks for
 * confirmation, then the combined discount is checked against maxDiscount, and a discount over the
 * limit needs an authorization password.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Iterator;

import helper.AppDatabase;
import modelos.ProductMinModel;

public final class DiscountDialog implements DialogInterface.OnShowListener {
    public final Wizard_order_3_det_remision wizard;

    /**
     * Each discountN holds the text that discount field must still hold for the line to be applied
     * without the confirmation prompt. The match is by string, so "5" and "5.0" count as
     * different.
     */
    public final String discount3;

    /**
     * Upper limit for the combined discount percentage. A value of 0 turns the limit off, as does
     * a controldescuento permission other than "1".
     */
    public final double maxDiscount;

    public final String discount4;

    public final String discount1;

    public final String discount5;

    public final String discount2;

    public DiscountDialog(Wizard_order_3_det_remision wizard_order_3_det_remision, String str, String str2, String str3, String str4, String str5, double d) {
        this.wizard = wizard_order_3_det_remision;
        this.discount1 = str;
        this.discount2 = str2;
        this.discount3 = str3;
        this.discount4 = str4;
        this.discount5 = str5;
        this.maxDiscount = d;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Button -1 is the positive button. A View listener set on it after show replaces the
        // AlertDialog's default handling, which would otherwise dismiss the dialog on every click.
        // Because of this, the dialog is only dismissed by the explicit dismiss calls below.
        this.wizard.currentDialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean validQuantity;
                boolean hasError = false;
                final DiscountDialog discountDialog = DiscountDialog.this;
                Wizard_order_3_det_remision wizard_order_3_det_remision = wizard;
                // screenMode holds the quantity text typed in the dialog; every later check and
                // the apply calls read it from there.
                wizard_order_3_det_remision.screenMode = wizard_order_3_det_remision.quantityInput.getText().toString();
                TextView textView = (TextView) wizard_order_3_det_remision.dialogView.findViewById(R.id.identificador);
                boolean matchValid = false;
                // The multiple-of check runs only when validarCantidad is "1" and a quantity was
                // typed; in any other case validQuantity starts as true.
                if (wizard_order_3_det_remision.validarCantidad.equals("1") && !wizard_order_3_det_remision.screenMode.isEmpty()) {
                    String valueOf = String.valueOf(textView.getText());
                    Iterator it = wizard_order_3_det_remision.adapter.items.iterator();

                    // The loop looks for the product whose identifier equals the dialog's
                    // identificador text. If no product matches, the loop ends and the quantity
                    // counts as valid. Leaving through one of the inner breaks leaves matchValid
                    // false.
                    while (true) {
                        if (!it.hasNext()) {
                            matchValid = true;
                            break;
                        }
                        ProductMinModel productMinModel = (ProductMinModel) it.next();
                        if (productMinModel.getName() != null && productMinModel.getIdentificador() != null && productMinModel.getIdentificador().equals(valueOf)) {
                            double parseDouble = Double.parseDouble(wizard_order_3_det_remision.screenMode);
                            String str = wizard_order_3_det_remision.unitsPackSetting;
                            str.getClass();
                            // unitsPackSetting "1" checks against the product's incremento and "2"
                            // against its bulto; any other setting skips the check and accepts the
                            // quantity.
                            if (!str.equals("1")) {
                                if (str.equals("2")) {
                                    try {
                                        // Pack check: with bulto 6, a quantity of 12 leaves 0 and
                                        // passes, while 10 leaves 4 and is rejected. If bulto
                                        // cannot be parsed, the error is logged and the quantity
                                        // is accepted.
                                        if (parseDouble % Double.parseDouble(productMinModel.getBulto()) != 0.0d) {
                                            break;
                                        }
                                    } catch (Exception unused) {
                                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                                    }
                                }
                            } else {
                                try {
                                    // BigDecimal.valueOf keeps the decimal form of both numbers,
                                    // so 2.5 with an increment of 0.5 leaves remainder 0 and
                                    // passes, while 7 with an increment of 2 leaves 1 and is
                                    // rejected. A parse failure is logged and the quantity is
                                    // accepted.
                                    if (BigDecimal.valueOf(parseDouble).remainder(BigDecimal.valueOf(Double.parseDouble(productMinModel.incremento))).signum() != 0) {
                                        break;
                                    }
                                } catch (Exception unused2) {
                                    Log.e("Wizard2", "No se pudo optener el incremento unidad");
                                }
                            }
                            // Only the first product with this identifier is checked
                            matchValid = true;
                            break;
                        }
                    }
                    validQuantity = matchValid;
                } else {
                    validQuantity = true;
                }
                // isEmpty is tested before parsing, so an empty field never reaches
                // Double.parseDouble. A quantity such as 0.05 falls below the 0.1 floor and is
                // rejected.
                if (!validQuantity || wizard_order_3_det_remision.screenMode.isEmpty() || Double.parseDouble(wizard_order_3_det_remision.screenMode) < 0.1d) {
                    wizard_order_3_det_remision.quantityInput.setError("Debe ingresar una cantidad válida");
                    wizard_order_3_det_remision.quantityInput.requestFocus();
                    hasError = true;
                }
                if (!hasError) {
                    try {
                        if (Double.parseDouble(wizard_order_3_det_remision.screenMode) != 0.0d) {
                            // The discount fields are compared with the five constructor values as
                            // text. If all five match, the line is applied with the original
                            // discounts and no prompt is shown.
                            if (discountDialog.discount1.equals(wizard_order_3_det_remision.dto1Input.getText().toString()) && discountDialog.discount2.equals(wizard_order_3_det_remision.dto2Input.getText().toString()) && discountDialog.discount3.equals(wizard_order_3_det_remision.dto3Input.getText().toString()) && discountDialog.discount4.equals(wizard_order_3_det_remision.dto4Input.getText().toString()) && discountDialog.discount5.equals(wizard_order_3_det_remision.dto5Input.getText().toString())) {
                                wizard_order_3_det_remision.applyDiscountDialog(0, wizard_order_3_det_remision.screenMode, discountDialog.discount1, discountDialog.discount2, discountDialog.discount3, discountDialog.discount4, discountDialog.discount5);
                                wizard_order_3_det_remision.currentDialog.dismiss();
                                wizard_order_3_det_remision.resetSoftInput();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(wizard_order_3_det_remision);
                                builder.setMessage("¿Confirma los nuevos descuentos establecidos?");
                                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // The combined discount is built as a chain. It starts
                                            // from the factor 1 − dto1/100 and passes through
                                            // computeDiscount with dto2, dto3 and dto4 in turn.
                                            // The result is multiplied by 1 − dto5/100, and d is
                                            // 100 times one minus that product.
                                            double parseDouble = SqlAppender.computeDiscount(Double.parseDouble(wizard.dto2Input.getText().toString()), 100.0d, 1.0d, 1.0d - (Double.parseDouble(wizard.dto1Input.getText().toString()) / 100.0d));
                                            double parseDouble2 = Double.parseDouble(wizard.dto3Input.getText().toString());
                                            double parseDouble3 = Double.parseDouble(wizard.dto4Input.getText().toString());
                                            double parseDouble4 = Double.parseDouble(wizard.dto5Input.getText().toString());
                                            double d = 100.0d * (1.0d - (SqlAppender.computeDiscount(parseDouble3, 100.0d, 1.0d, SqlAppender.computeDiscount(parseDouble2, 100.0d, 1.0d, parseDouble)) * (1.0d - (parseDouble4 / 100.0d))));
                                            Wizard_order_3_det_remision wizard_order_3_det_remision = wizard;
                                            // When the limit applies and d is above maxDiscount,
                                            // the line is not applied here; the flow moves to the
                                            // password path.
                                            if (!wizard_order_3_det_remision.user.getPermisos().controldescuento.equals("1") || discountDialog.maxDiscount == 0.0d) {
                                                Wizard_order_3_det_remision wizard_order_3_det_remision2 = wizard;
                                                wizard_order_3_det_remision2.applyDiscountDialog(0, wizard_order_3_det_remision2.screenMode, wizard.dto1Input.getText().toString(), wizard.dto2Input.getText().toString(), wizard.dto3Input.getText().toString(), wizard.dto4Input.getText().toString(), wizard.dto5Input.getText().toString());
                                                discountDialog.wizard.currentDialog.dismiss();
                                                discountDialog.wizard.resetSoftInput();
                                            } else if (d <= discountDialog.maxDiscount) {
                                                Wizard_order_3_det_remision wizard_order_3_det_remision3 = wizard;
                                                wizard_order_3_det_remision3.applyDiscountDialog(0, wizard_order_3_det_remision3.screenMode, wizard.dto1Input.getText().toString(), wizard.dto2Input.getText().toString(), wizard.dto3Input.getText().toString(), wizard.dto4Input.getText().toString(), wizard.dto5Input.getText().toString());
                                                discountDialog.wizard.currentDialog.dismiss();
                                                discountDialog.wizard.resetSoftInput();
                                            } else {
                                                // When the limit is exceeded, the discount dialog is
                                                // closed first. Then the stored password and the
                                                // space-separated roles are read for the company. If
                                                // the stored result is missing or too short, the
                                                // exception is caught and the defaults are kept.
                                                wizard_order_3_det_remision.currentDialog.dismiss();
                                                discountDialog.wizard.resetSoftInput();
                                                String password = "";
                                                String[] cargos = new String[]{"", ""};
                                                String[] passwordMax = AppDatabase.getInstance(discountDialog.wizard).getPasswordMax(discountDialog.wizard.companyId);
                                                try {
                                                    password = passwordMax[0];
                                                    cargos = passwordMax[1].split(" ");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // If the order already carries the authorization
                                                // password, the line is applied without prompting.
                                                // Otherwise showPasswordDialog receives the
                                                // quantity, the five discounts, the password and the
                                                // roles.
                                                if (discountDialog.wizard.order.getAuthorizationPassword().equals(password)) {
                                                    discountDialog.wizard.applyDiscountDialog(0, discountDialog.wizard.screenMode, discountDialog.wizard.dto1Input.getText().toString(), discountDialog.wizard.dto2Input.getText().toString(), discountDialog.wizard.dto3Input.getText().toString(), discountDialog.wizard.dto4Input.getText().toString(), discountDialog.wizard.dto5Input.getText().toString());
                                                    return;
                                                }
                                                discountDialog.wizard.showPasswordDialog(discountDialog.wizard.screenMode, discountDialog.wizard.dto1Input.getText().toString(), discountDialog.wizard.dto2Input.getText().toString(), discountDialog.wizard.dto3Input.getText().toString(), discountDialog.wizard.dto4Input.getText().toString(), discountDialog.wizard.dto5Input.getText().toString(), 0, password, cargos);
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                            Toast.makeText(wizard, "Ocurrió un error. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // "No" closes the discount dialog without applying anything, so
                                // the discount edits are lost.
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        wizard.currentDialog.dismiss();
                                        wizard.resetSoftInput();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            wizard_order_3_det_remision.applyDiscountDialog(0, wizard_order_3_det_remision.screenMode, wizard_order_3_det_remision.dto1Input.getText().toString(), wizard_order_3_det_remision.dto2Input.getText().toString(), wizard_order_3_det_remision.dto3Input.getText().toString(), wizard_order_3_det_remision.dto4Input.getText().toString(), wizard_order_3_det_remision.dto5Input.getText().toString());
                            wizard_order_3_det_remision.currentDialog.dismiss();
                            wizard_order_3_det_remision.resetSoftInput();
                        }
                    } catch (Exception unused3) {
                        Log.e("Wizard2", "No se pudo convertir a entero");
                    }
                }
                if (hasError) {
                    Toast.makeText(wizard_order_3_det_remision, "Verifique los datos ingresados", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
