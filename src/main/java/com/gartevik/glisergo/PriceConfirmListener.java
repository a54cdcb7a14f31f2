/*
 * Confirms and applies a manually entered product price through one of two paths, chosen by the
 * constructor used. Built with a Wizard_presupuesto_2_pro_p1 and an EditText, it is a View click
 * listener that validates the input and opens its own SI/No dialog. Built with a
 * ConfirmPriceClickListener and a price, it is the dialog button listener itself and works on a
 * Wizard_order_2_pro. Both paths find the product whose identificador matches the screen,
 * recompute discounts, IVA and the final price, write them into the product and the card views,
 * and close the price dialog. Each constructor nulls the other path's fields, so only the matching
 * onClick may be called.
 */
package com.gartevik.glisergo;

import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import helper.HelperApp;

import modelos.ProductModel;

public final class PriceConfirmListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final Wizard_presupuesto_2_pro_p1 wizard;
    public final EditText input;
    /** The product wizard's path: the "SI" button of its price confirmation (parent and price). */
    public final ConfirmPriceClickListener parent;
    public final String price;

    @Override
    public final void onClick(View view) {
        EditText priceInput = this.input;
        final String value = priceInput.getText().toString();
        // Empty, negative or non-numeric input is rejected below before any dialog appears.
        if (!value.isEmpty() && !UiHelpers.isNegativeOrUnparsable(value)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.wizard);
            builder.setMessage("\u00BFConfirma el nuevo precio establecido?");
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Wizard_presupuesto_2_pro_p1 host = PriceConfirmListener.this.wizard;
                    host.getClass();
                    // strF4 is both compared with the list-price text and later passed to
                    // Double.parseDouble, so formatNumber must return text that parseDouble
                    // accepts.
                    String strF4 = HelperApp.formatNumber(host, value);
                    TextView textView = (TextView) host.rootView.findViewById(R.id.identificador);
                    // No product is changed when the formatted value equals the current list-price
                    // text; the dialog still closes below.
                    if (!StringViewUtils.textEquals((TextView) host.rootView.findViewById(R.id.preciolista), strF4)) {
                        String string = textView.getText().toString();
                        int i = 0;
                        // i tracks the position of detail in the adapter list, so set(i, detail)
                        // writes back to the same slot; only the first matching product is
                        // changed.
                        for (ProductModel detail : Wizard_presupuesto_2_pro_p1.getAdaptadorProductos().products) {
                            if (detail.getName() != null && detail.getIdentificador() != null && detail.getIdentificador().equals(string)) {
                                double dP1 = Double.parseDouble(strF4);
                                double dto = detail.dto;
                                double dto12 = detail.dto1;
                                double dto2 = detail.dto2;
                                double dto3 = detail.dto3;
                                double dto4 = detail.dto4;
                                // Index 0 seeds the total, which is kept when a 100 discount skips
                                // the recomputation. dP1 minus index 1 is shown as the discount
                                // amount, so dSumfor1 below equals index 1.
                                double[] descuentos = HelperApp.applyDiscounts(host, dP1, dto, dto12, dto2, dto3, dto4, detail.getDesprea(), detail.getDtopromo());
                                double dtotal = descuentos[0];
                                double dSubtotal2 = dP1 - descuentos[1];
                                String[] strArr = {HelperApp.formatNumber(host, String.valueOf(dto)), HelperApp.formatNumber(host, String.valueOf(dto12)), HelperApp.formatNumber(host, String.valueOf(dto2)), HelperApp.formatNumber(host, String.valueOf(dto3)), HelperApp.formatNumber(host, String.valueOf(dto4)), HelperApp.formatNumber(host, detail.getDesprea())};
                                String strH1 = HelperApp.buildDiscountText(host, host.currencySymbol, HelperApp.formatAmount(host, dSubtotal2), strArr);
                                double dSumfor1 = dP1 - dSubtotal2;
                                // The three wizard bonus percentages apply in cascade, each to
                                // what the previous one left. Example: with dSumfor1 = 100,
                                // baseAmount 10, discountPercent2 5 and discountPercent3 2, the
                                // discounts are 10, then 4.5 on 90, then 1.71 on 85.5.
                                double discount1 = host.baseAmount / 100.0 * dSumfor1;
                                double afterDiscount1 = dSumfor1 - discount1;
                                double discount2 = host.discountPercent2 / 100.0 * afterDiscount1;
                                double discount3 = host.discountPercent3 / 100.0 * (afterDiscount1 - discount2);
                                boolean noBonificacion = detail.getApboni().equals("0");
                                double dIva = 0.0;
                                // An Apboni value of "0" zeroes all three bonuses before
                                // subtractAll runs.
                                if (noBonificacion) {
                                    discount1 = 0.0;
                                    discount2 = 0.0;
                                    discount3 = 0.0;
                                }
                                // If any of the five discounts is exactly 100, IVA stays 0, the
                                // iva view is not updated, and the total keeps index 0 from
                                // applyDiscounts.
                                if (dto != 100.0d && dto12 != 100.0d && dto2 != 100.0d && dto3 != 100.0d && dto4 != 100.0d) {
                                    double dSubtotal = StringViewUtils.subtractAll(dSumfor1, discount1, discount2, discount3);
                                    dIva = detail.iva * dSubtotal / 100.0;
                                    ((TextView) host.rootView.findViewById(R.id.iva)).setText(host.currencySymbol + HelperApp.formatAmount(host, dIva));
                                    // Internal taxes are added after IVA and are not taxed
                                    // themselves. Example: a subtotal of 83.79 at iva 21 gives
                                    // 17.5959, and with impinternos 0 the total is 101.3859.
                                    dtotal = dSubtotal + dIva + detail.impinternos;
                                }
                                String strtotal = String.valueOf(dtotal);
                                detail.descuentos = strH1;
                                detail.setDescription(strtotal);
                                // Description and priceoriginal both hold the computed total as a
                                // raw double string, while price keeps the formatted entered
                                // value.
                                detail.priceoriginal = strtotal;
                                String newPrice = detail.price = strF4;
                                detail.modifprecio = 1;
                                detail.iva_importe = String.valueOf(dIva);
                                ((TextView) host.rootView.findViewById(R.id.preciolista)).setText(host.currencySymbol + HelperApp.formatAmount(host, Double.parseDouble(newPrice)));
                                ((TextView) host.rootView.findViewById(R.id.card_description)).setText(host.currencySymbol + HelperApp.formatAmount(host, dtotal));
                                ((TextView) host.rootView.findViewById(R.id.descuentos)).setText(strH1);
                                // Reveals the modified-price marker.
                                host.rootView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                                // The same object is written back to its slot, and then the
                                // wizard's selected products are updated with it.
                                Wizard_presupuesto_2_pro_p1.getAdaptadorProductos().products.set(i, detail);
                                host.actualizarProductos(host.selectedProducts, detail, true);
                                break;
                            }
                            i++;
                        }
                    }
                    // Dismissal and the soft-input adjustment run on every SI press, including
                    // when the price was unchanged or no product matched.
                    PriceConfirmListener.this.wizard.dialog.dismiss();
                    PriceConfirmListener.this.wizard.adjustSoftInput();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // No cancels wizard.dialog instead of dismissing it, so any cancel listener on
                    // the dialog runs; no product is changed.
                    PriceConfirmListener.this.wizard.dialog.cancel();
                    PriceConfirmListener.this.wizard.adjustSoftInput();
                }
            });
            builder.create().show();
            return;
        }
        // Reached for empty or rejected input: the error shows on the field and no dialog opens.
        priceInput.setError("Debe ingresar una cantidad v\u00E1lida");
        priceInput.requestFocus();
    }

    public PriceConfirmListener(Wizard_presupuesto_2_pro_p1 wizard_presupuesto_2_pro_p1, EditText editText) {
        this.wizard = wizard_presupuesto_2_pro_p1;
        this.input = editText;
        this.parent = null;
        this.price = null;
    }

    /**
     * The product wizard (Wizard_order_2_pro): applies a confirmed price to the matching product,
     * recomputes discounts, IVA and the final price, then closes the price dialog.
     */
    public PriceConfirmListener(ConfirmPriceClickListener parent, String price) {
        this.wizard = null;
        this.input = null;
        this.parent = parent;
        this.price = price;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmPriceClickListener l = parent;
        PriceDialogShowListener2 l2 = l.listener;
        Wizard_order_2_pro a = l2.activity;
        String price1 = price;
        // Three wizard values feed the bonus cascade below: minPrice, bonusB and averageCost take
        // the roles of the first, second and third percentages.
        double descu = a.minPrice;
        double descuentoempresa = a.bonusB;
        double descuentosduenio = a.averageCost;
        String moneda = a.currencySymbol;

        // This path passes the value through normalizeDecimal, where the other path uses
        // formatNumber, before it is compared and parsed.
        price1 = HelperApp.normalizeDecimal(a, price1);

        double preciofinal;
        double descuentototal;
        String descuentos;

        TextView identificador = a.rootView.findViewById(R.id.identificador);

        // Only update when the entered price differs from the current list price
        if (!StringViewUtils.textEquals((TextView) a.rootView.findViewById(R.id.preciolista), price1)) {

            String id = identificador.getText().toString();

            // inx2 counts every list entry, including those skipped for a null name or
            // identificador, so it stays aligned with the index used by set().
            int inx2 = 0;

            for (ProductModel d : a.adapter.products) {

                if ((d.getName() != null) && (d.getIdentificador() != null)) {

                    if (d.getIdentificador().equals(id)) {

                        double precio = Double.parseDouble(price1);

                        double descuento = d.dto;
                        double descuento2 = d.dto1;
                        double descuento3 = d.dto2;
                        double descuento4 = d.dto3;
                        double descuento5 = d.dto4;

                        double variableauxiliar;

                        double porcentages = d.getDtopromo();

                        double[] descuen = HelperApp.applyDiscounts(a, precio, descuento, descuento2, descuento3, descuento4, descuento5, d.getDesprea(), porcentages);

                        double preciof1 = descuen[0];
                        preciofinal = preciof1;
                        descuentototal = precio - descuen[1];

                        // Each percentage in the discount text goes through normalizeDecimal here,
                        // where the other path uses formatNumber.
                        String porcentajeDescuentos = HelperApp.buildDiscountText(a, moneda, HelperApp.formatAmount(a, descuentototal), new String[]{HelperApp.normalizeDecimal(a, String.valueOf(descuento)), HelperApp.normalizeDecimal(a, String.valueOf(descuento2)), HelperApp.normalizeDecimal(a, String.valueOf(descuento3)),
                                HelperApp.normalizeDecimal(a, String.valueOf(descuento4)), HelperApp.normalizeDecimal(a, String.valueOf(descuento5)), HelperApp.normalizeDecimal(a, d.getDesprea())});
                        descuentos = porcentajeDescuentos;

                        double atotal = precio - descuentototal;


                        // This is the same cascade as the other path: each percentage applies to
                        // what the previous one left, and all three are cleared when Apboni is
                        // "0".
                        double descuento11 = (atotal / 100) * descu;
                        variableauxiliar = atotal - descuento11;

                        double descuento22 = (variableauxiliar / 100) * descuentoempresa;
                        variableauxiliar -= descuento22;

                        double descuento33 = (variableauxiliar / 100) * descuentosduenio;

                        double iva = 0;

                        if (d.getApboni().equals("0")) {
                            descuento22 = 0;
                            descuento11 = 0;
                            descuento33 = 0;
                        }

                        if ((descuento != 100) && (descuento2 != 100) && (descuento3 != 100) && (descuento4 != 100) && (descuento5 != 100)) {

                            variableauxiliar = StringViewUtils.subtractAll(atotal, descuento11, descuento22, descuento33);

                            double vdos = variableauxiliar;
                            iva = vdos * d.iva / 100;
                            ((TextView) (a.rootView.findViewById(R.id.iva))).setText(a.currencySymbol + HelperApp.formatAmount(a, iva));

                            preciofinal = vdos + iva + d.impinternos;
                        }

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

                        a.adapter.products.set(inx2, d);
                        // updateSelectedProducts receives the selection, the changed product and
                        // true, and the loop then stops at this first match.
                        a.updateSelectedProducts(a.selectedProducts, d, true);
                        break;
                    }
                }
                inx2++;
            }
        }

        // The dialog closes and the soft input is reset whether or not the price changed.
        PriceDialogShowListener2 k = l2;
        k.activity.priceDialog.dismiss();
        k.activity.resetSoftInputMode();
    }
}
