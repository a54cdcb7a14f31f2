/*
 * Applies a confirmed manual price. The typed price is normalized, and if it differs from the
 * shown list price, the adapter item whose identificador matches the screen is found. Its discount
 * chain and tax are recomputed, and the model, the screen fields and the selected products are
 * updated. In every case the price dialog is then dismissed and the activity is notified.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import adaptadores.UiUtils;

import helper.HelperApp;

import modelos.ProductModel;

public final class PriceConfirmListener implements DialogInterface.OnClickListener {
    public final ConfirmPriceClickListener parent;
    public final String price;

    public PriceConfirmListener(ConfirmPriceClickListener parent, String price) {
        this.parent = parent;
        this.price = price;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmPriceClickListener l = parent;
        PriceDialogShowListener2 l2 = l.listener;
        Wizard_order_2_pro a = l2.activity;
        String price1 = price;
        // These three activity values are applied further down as successive percentage
        // reductions: minPrice, then bonusB, then averageCost.
        double descu = a.minPrice;
        double descuentoempresa = a.bonusB;
        double descuentosduenio = a.averageCost;
        String moneda = a.currencySymbol;

        price1 = HelperApp.normalizeDecimal(a, price1);

        double preciofinal;
        double descuentototal;
        String descuentos;

        TextView identificador = a.rootView.findViewById(R.id.identificador);

        // Only update when the entered price differs from the current list price
        if (!UiUtils.textEquals((TextView) a.rootView.findViewById(R.id.preciolista), price1)) {

            String id = identificador.getText().toString();

            // inx2 tracks the item's position, so the updated model can be written back with set.
            int inx2 = 0;

            for (ProductModel d : a.adapter.items) {

                if ((d.getName() != null) && (d.getIdentificador() != null)) {

                    if (d.getIdentificador().equals(id)) {

                        double precio = Double.parseDouble(price1);

                        double descuento = d.dto;
                        double descuento2 = d.dto1;
                        double descuento3 = d.dto2;
                        double descuento4 = d.dto3;
                        double descuento5 = d.dto4;

                        double variableauxiliar;

                        String porcentages = d.getDtopromo();

                        // applyDiscounts returns two values. Index 0 is the final price when a
                        // discount equals 100, and descuentototal is precio minus index 1.
                        double[] descuen = HelperApp.applyDiscounts(a, precio, descuento, descuento2, descuento3, descuento4, descuento5, d.getDesprea(), porcentages);

                        double preciof1 = descuen[0];
                        preciofinal = preciof1;
                        descuentototal = precio - descuen[1];

                        String porcentajeDescuentos = HelperApp.buildDiscountText(a, moneda, HelperApp.formatAmount(a, descuentototal), HelperApp.normalizeDecimal(a, String.valueOf(descuento)), HelperApp.normalizeDecimal(a, String.valueOf(descuento2)), HelperApp.normalizeDecimal(a, String.valueOf(descuento3)),
                                HelperApp.normalizeDecimal(a, String.valueOf(descuento4)), HelperApp.normalizeDecimal(a, String.valueOf(descuento5)), HelperApp.normalizeDecimal(a, d.getDesprea()));
                        descuentos = porcentajeDescuentos;

                        double atotal = precio - descuentototal;


                        // Each reduction is a percentage of what remains after the one before. For
                        // example, atotal 200 with 10, 5 and 2 gives 20, then 9, then 3.42,
                        // leaving 167.58.
                        double descuento11 = (atotal / 100) * descu;
                        variableauxiliar = atotal - descuento11;

                        double descuento22 = (variableauxiliar / 100) * descuentoempresa;
                        variableauxiliar -= descuento22;

                        double descuento33 = (variableauxiliar / 100) * descuentosduenio;

                        double iva = 0;

                        // When apboni is "0", all three reductions are zeroed, so the tax base
                        // below is atotal itself.
                        if (d.getApboni().equals("0")) {
                            descuento22 = 0;
                            descuento11 = 0;
                            descuento33 = 0;
                        }

                        // If any item discount equals 100, the tax step is skipped, iva stays 0
                        // and preciofinal keeps applyDiscounts' first value.
                        if ((descuento != 100) && (descuento2 != 100) && (descuento3 != 100) && (descuento4 != 100) && (descuento5 != 100)) {

                            // subtractAll gives the base, atotal minus the three reductions, and
                            // iva is d.iva percent of that base. For example, a base of 167.58
                            // with iva 21 adds 35.19, and impinternos is added on top.
                            variableauxiliar = UiUtils.subtractAll(atotal, descuento11, descuento22, descuento33);

                            double vdos = variableauxiliar;
                            iva = vdos * d.iva / 100;
                            ((TextView) (a.rootView.findViewById(R.id.iva))).setText(a.currencySymbol + HelperApp.formatAmount(a, iva));

                            preciofinal = vdos + iva + d.impinternos;
                        }

                        // price keeps the entered text, while description and priceoriginal hold
                        // the computed final price. modifprecio 1 marks the price as changed by
                        // hand.
                        d.descuentos = porcentajeDescuentos;
                        d.setDescription(String.valueOf(preciofinal));
                        d.priceoriginal = String.valueOf(preciofinal);
                        d.price = price1;
                        d.modifprecio = 1;
                        d.iva_importe = String.valueOf(iva);

                        ((TextView) a.rootView.findViewById(R.id.preciolista)).setText(moneda + HelperApp.formatAmount(a, Double.parseDouble(d.price)));
                        ((TextView) a.rootView.findViewById(R.id.card_description)).setText(moneda + HelperApp.formatAmount(a, preciofinal));
                        ((TextView) a.rootView.findViewById(R.id.descuentos)).setText(descuentos);

                        a.rootView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);

                        // Writing back at inx2 and then refreshing selectedProducts keeps both
                        // lists consistent with the edited item. The break stops at the first
                        // match.
                        a.adapter.items.set(inx2, d);
                        a.refreshProduct(a.selectedProducts, d, true);
                        break;
                    }
                }
                inx2++;
            }
        }

        // The dialog is dismissed whether or not the price changed or a match was found.
        PriceDialogShowListener2 k = l2;
        k.activity.priceDialog.dismiss();
        k.activity.onPriceDialogClosed();
    }
}
