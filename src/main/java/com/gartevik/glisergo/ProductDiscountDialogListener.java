/*
 * Handles the positive button of the discount dialog in CargaRapidaRemisionActivity. On click it
 * reads a quantity and five discount percentages from HelperApp and finds the product whose
 * identifier matches the card in dialogAnchor. It checks the quantity against the product's step
 * or pack size, flags discounts that differ from findDtoAuto's values, and counts or uncounts the
 * product. It then recomputes the price with bonuses and IVA and writes the product back to
 * searchResultsCopy and productos. Empty input keeps the dialog open; otherwise it closes after
 * the search, matched or not.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.math.BigDecimal;

import adaptadores.StringViewUtils;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.ProductModel;

public final class ProductDiscountDialogListener implements DialogInterface.OnShowListener {
    public final CargaRapidaRemisionActivity activity;
    public final AlertDialog dialog;
    public final HelperApp app;
    public ProductDiscountDialogListener(CargaRapidaRemisionActivity act, AlertDialog dialog, HelperApp app) {
        this.activity = act;
        this.dialog = dialog;
        this.app = app;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button exists only once the dialog is shown. Replacing its click listener also stops
        // the dialog from closing by itself, so the empty-input case below can return and leave it
        // open.
        Button possitiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        possitiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CargaRapidaRemisionActivity actividad = activity;
                // Index 0 holds the quantity text and indexes 1 to 5 hold the five discount
                // percentages, as they are used below.
                String[] descuentos = app.getDiscountValues();
                // Nothing was entered: an empty quantity with all five discounts at "0" only shows
                // a toast and keeps the dialog open.
                if (descuentos[0].equals("") && descuentos[1].equals("0") && descuentos[2].equals("0") && descuentos[3].equals("0") && descuentos[4].equals("0") && descuentos[5].equals("0")) {
                    Toast.makeText(activity, activity.getString(R.string.dialog_descuentos_toast), Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty quantity is taken as "0", which later uncounts the product instead of
                // counting it.
                String nro = descuentos[0].equals("") ? "0" : descuentos[0];
                String descuento1 = descuentos[1];
                String descuento2 = descuentos[2];
                String descuento3 = descuentos[3];
                String descuento4 = descuentos[4];
                String descuento5 = descuentos[5];
                // The later parses and labels read these formatted strings, not the raw input.
                descuento1 = HelperApp.formatNumber(actividad, descuento1);
                descuento2 = HelperApp.formatNumber(actividad, descuento2);
                descuento3 = HelperApp.formatNumber(actividad, descuento3);
                descuento4 = HelperApp.formatNumber(actividad, descuento4);
                descuento5 = HelperApp.formatNumber(actividad, descuento5);
                // dialogAnchor is the card view the results are written to; its identificador text
                // selects the product to update.
                View view_producto = actividad.dialogAnchor;
                TextView cardNumber = view_producto.findViewById(R.id.card_number);
                String identificador = ((TextView) view_producto.findViewById(R.id.identificador)).getText().toString();
                CardView cardView_bg = view_producto.findViewById(R.id.cvProducto);
                // Linear search; the break after the update stops at the first match, so only one
                // product with a given identifier changes.
                for (int k = 0; k < actividad.adapter.products.size(); k++) {
                    ProductModel prod = actividad.adapter.products.get(k);
                    // Products with no name or no identifier are skipped.
                    if (prod.getName() == null || prod.getIdentificador() == null) {
                    } else if (prod.getIdentificador().equals(identificador)) {
                        // Stays true unless quantity validation is on and the quantity fails the
                        // step rule; a parse failure inside a case is logged and leaves it true.
                        boolean isValidatedDec = true;
                        double nroD = Double.parseDouble(nro);
                        if (actividad.validarCantidad.equals("1")) {
                            String incrementar = actividad.incrementar;
                            switch (incrementar) {
                                case "1":
                                    try {
                                        double incremento = Double.parseDouble(prod.incremento);
                                        // For incrementar "1", the quantity must be a whole
                                        // multiple of incremento: 6 with 1.5 passes and 5 fails.
                                        // BigDecimal gives an exact remainder for the decimal
                                        // values, and an incremento of 0 always fails.
                                        isValidatedDec = incremento != 0 && BigDecimal.valueOf(nroD).remainder(BigDecimal.valueOf(incremento)).signum() == 0;
                                    } catch (Exception e) {
                                        Log.e("Wizard2", "No se pudo optener el incremento unidad");
                                    }
                                    break;
                                case "2":
                                    try {
                                        // For incrementar "2", the quantity must be an exact
                                        // multiple of getBulto: 24 with 12 passes. A bulto of 0
                                        // gives NaN, which never equals 0, so it fails.
                                        double bulto = nroD % Double.parseDouble(prod.getBulto());
                                        isValidatedDec = bulto == 0;
                                    } catch (Exception e) {
                                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                                    }
                                    break;
                            }
                        }
                        try {
                            AppDatabase db = AppDatabase.getInstance(actividad);
                            // modifdto and the card_modifdescuento marker are set when the
                            // quantity is non-zero and any of the five entered values differs from
                            // findDtoAuto's result; otherwise both are cleared. A failure here is
                            // printed and leaves them as they were.
                            double dtoautomatico[] = db.findDtoAuto(actividad.cliente, prod.grupo_dto, Double.parseDouble(nro), actividad.usuario.getPermisos().codigoempresa, prod.getDtocli(), prod.getPrecli(), prod.incremento, prod.getBulto());
                            if (nroD != 0 && (dtoautomatico[0] != Double.parseDouble(descuento1) || dtoautomatico[1] != Double.parseDouble(descuento2) || dtoautomatico[2] != Double.parseDouble(descuento3) || dtoautomatico[3] != Double.parseDouble(descuento4) || dtoautomatico[4] != Double.parseDouble(descuento5))) {
                                prod.modifdto = true;
                                actividad.dialogAnchor.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                            } else {
                                prod.modifdto = false;
                                actividad.dialogAnchor.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        boolean regalo = false;
                        // regalo is decided on the formatted text: any discount string that
                        // contains "100" counts.
                        if (descuento1.contains("100") || descuento2.contains("100") ||
                                descuento3.contains("100") || descuento4.contains("100") || descuento5.contains("100"))
                            regalo = true;

                        // Only products marked isnew get a new type label, with the regalo mark
                        // appended when it applies.
                        if (prod.isnew) {
                            TextView tipo_producto = actividad.dialogAnchor.findViewById(R.id.card_tipo);
                            tipo_producto.setText("Producto Duplicado");
                            if (regalo)
                                tipo_producto.setText("Producto Duplicado" + " | " + "REGALO");
                        }
                        double descuento1d;
                        double descuento2d;
                        double descuento3d;
                        double descuento4d;
                        double descuento5d;
                        // Defaults come from the product's original entry in searchResultsCopy, so
                        // a zero or invalid quantity puts its stored discounts back.
                        ProductModel productoOriginal = HelperApp.findProduct(prod.getIdentificador(), actividad.searchResultsCopy);
                        descuento1d = productoOriginal.dto;
                        descuento2d = productoOriginal.dto1;
                        descuento3d = productoOriginal.dto2;
                        descuento4d = productoOriginal.dto3;
                        descuento5d = productoOriginal.dto4;
                        // A non-zero, valid quantity counts the product. countedCodes keeps
                        // itemCount from counting the same identifier twice. The product is
                        // disabled, its card is recolored, and the entered discounts replace the
                        // defaults.
                        if (!nro.equals("0") && isValidatedDec) {
                            if (!actividad.countedCodes.contains(prod.getIdentificador())) {
                                actividad.itemCount++;
                                actividad.countedCodes.add(prod.getIdentificador());
                                actividad.updateTotals();
                            }
                            prod.setEnable("N");
                            cardView_bg.setCardBackgroundColor(Color.parseColor("#CCFF90"));
                            try {
                                // The parses run in order, so if one fails, the discounts parsed
                                // before it are kept and the rest stay at the defaults.
                                descuento1d = Double.parseDouble(descuento1);
                                descuento2d = Double.parseDouble(descuento2);
                                descuento3d = Double.parseDouble(descuento3);
                                descuento4d = Double.parseDouble(descuento4);
                                descuento5d = Double.parseDouble(descuento5);
                            } catch (Exception ex) {
                                StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                        } else {
                            // Otherwise, a product not already at "S" is uncounted if it was
                            // counted, set back to "S" and its card reset; an invalid quantity
                            // also shows the error toast.
                            if (!prod.getEnable().equals("S")) {
                                // The itemCount check keeps the counter from going below zero.
                                if (actividad.itemCount != 0 && actividad.countedCodes.contains(prod.getIdentificador())) {
                                    actividad.itemCount--;
                                    actividad.countedCodes.remove(prod.getIdentificador());
                                    actividad.updateTotals();
                                }
                                prod.setEnable("S");
                                cardView_bg.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                            if (isValidatedDec == false)
                                HelperApp.showToast(R.color.toast_error, actividad.getBaseContext(), actividad.getBaseContext().getString(R.string.txt_error_value_cant));
                        }
                        prod.setNumber(HelperApp.formatNumber(actividad, nro));
                        cardNumber.setText(HelperApp.formatNumber(actividad, nro));
                        double precio2 = Double.parseDouble(prod.price);
                        try {
                            // The price is left alone when the quantity is non-zero and all five
                            // discounts equal those already on the product. A quantity of "0"
                            // always recomputes it.
                            if (!nro.equals("0") && prod.dto == descuento1d && prod.dto1 == descuento2d && prod.dto2 == descuento3d && prod.dto3 == descuento4d && prod.dto4 == descuento5d) {
                            } else {
                                String desprea = prod.getDesprea();
                                double dtopromo = prod.getDtopromo();
                                double ret[] = HelperApp.applyDiscounts(actividad, precio2, descuento1d, descuento2d, descuento3d, descuento4d, descuento5d, desprea, dtopromo);
                                double precioFinal = ret[0];
                                // allDtos is the list price minus ret[1]; for example, 100 and 90
                                // give 10, shown as the "$" amount. importeNeto below comes back
                                // to ret[1].
                                double allDtos = precio2 - ret[1];
                                String simpleDescAux = "$" + HelperApp.formatAmount(actividad, allDtos);
                                // Label: the amount, then each non-zero percentage. The first one
                                // shown gets " | " before it and later ones get "+"; for example,
                                // discounts 0, 10 and 5 add " | 10%+5%" as formatNumber prints
                                // them.
                                simpleDescAux += descuento1d == 0 ? "" : " | " + HelperApp.formatNumber(actividad, String.valueOf(descuento1d)) + "%";
                                simpleDescAux += descuento2d == 0 ? "" : (descuento1d == 0 ? " | " : "+") + HelperApp.formatNumber(actividad, String.valueOf(descuento2d)) + "%";
                                simpleDescAux += descuento3d == 0 ? "" : (descuento1d == 0 && descuento2d == 0 ? " | " : "+") + HelperApp.formatNumber(actividad, String.valueOf(descuento3d)) + "%";
                                simpleDescAux += descuento4d == 0 ? "" : (descuento1d == 0 && descuento2d == 0 && descuento3d == 0 ? " | " : "+") + HelperApp.formatNumber(actividad, String.valueOf(descuento4d)) + "%";
                                simpleDescAux += descuento5d == 0 ? "" : (descuento1d == 0 && descuento2d == 0 && descuento3d == 0 && descuento4d == 0 ? " | " : "+") + HelperApp.formatNumber(actividad, String.valueOf(descuento5d)) + "%";
                                simpleDescAux += prod.getDesprea().equals("0") ? "" : (descuento1d == 0 && descuento2d == 0 && descuento3d == 0 && descuento4d == 0 && descuento5d == 0 ? " | " : "+") + HelperApp.formatNumber(actividad, prod.getDesprea()) + "%";
                                double importeNeto = precio2 - allDtos;
                                // The bonuses chain on the net amount: net 100 with bonuses 10, 10
                                // and 10 gives 10, 9 and 8.1. The chain always includes the first
                                // bonus, even when it is left out below.
                                double importeBonificacion1 = (actividad.bonusSave / 100.0) * importeNeto;
                                double importeTrasBonificacion1 = importeNeto - importeBonificacion1;
                                double importeBonificacion2 = (actividad.bonusSave1 / 100.0) * importeTrasBonificacion1;
                                double importeBonificacion3 = (actividad.bonusSave2 / 100.0) * (importeTrasBonificacion1 - importeBonificacion2);
                                // The first bonus is left out when the product's apboni flag is "0"
                                double bonificacion1Aplicada = prod.getApboni().equals("0") ? 0.0 : importeBonificacion1;
                                double totalIVA;
                                // A 100 percent discount makes IVA 0. precioFinal then stays at
                                // ret[0] from applyDiscounts, and the iva label is not updated.
                                if (descuento1d == 100 || descuento2d == 100 || descuento3d == 100 || descuento4d == 100 || descuento5d == 100) {
                                    totalIVA = 0.0;
                                } else {
                                    // Continuing the example, 100 less 10, 9 and 8.1 is 72.9; at
                                    // an IVA of 21 that adds 15.309, and impinternos is added
                                    // after it.
                                    double precioBonificado = StringViewUtils.subtractAll(importeNeto, bonificacion1Aplicada, importeBonificacion2, importeBonificacion3);
                                    totalIVA = (prod.iva * precioBonificado) / 100.0;
                                    TextView ivaText = actividad.dialogAnchor.findViewById(R.id.iva);
                                    ivaText.setText("$" + HelperApp.formatAmount(actividad, totalIVA));
                                    precioFinal = precioBonificado + totalIVA + prod.impinternos;
                                }
                                // The entered discounts become the product's current ones, so the
                                // unchanged check above sees them on the next click.
                                String price = String.valueOf(precioFinal);
                                prod.descuentos = simpleDescAux;
                                prod.setDescription(price);
                                prod.priceoriginal = price;
                                prod.dto = descuento1d;
                                prod.dto1 = descuento2d;
                                prod.dto2 = descuento3d;
                                prod.dto3 = descuento4d;
                                prod.dto4 = descuento5d;
                                prod.iva_importe = String.valueOf(totalIVA);
                                ((TextView) actividad.dialogAnchor.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(actividad, precioFinal));
                                ((TextView) actividad.dialogAnchor.findViewById(R.id.descuentos)).setText(simpleDescAux);
                            }
                        } catch (Exception e) {
                            StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                        }
                        // Runs even when the price step failed, so the quantity and count changes
                        // are still stored in both lists.
                        actividad.searchResultsCopy = HelperApp.replaceProduct(actividad.searchResultsCopy, prod, k, !prod.isnew);
                        actividad.addOrReplaceProduct(actividad.productos, prod, !nro.equals("0"), nro.equals("0") ? 0.0 : 1.0);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });
    }
}
