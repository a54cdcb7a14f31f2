/*
 * Applies a confirmed manual price to the product shown in the price dialog of
 * Wizard_order_2_pro_p1. PriceConfirmClickListener creates this listener with the typed text. On
 * "SI" it formats the price and finds the adapter product whose identificador matches the screen's
 * identificador view. It then recomputes that product's discounts, general discounts, IVA and
 * total, writes them into the product and the on-screen views, puts the product back in the
 * adapter list and passes it to updateItems. The price dialog is dismissed afterwards.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import adaptadores.StringViewUtils;
import helper.HelperApp;

import modelos.ProductModel;

public final class ConfirmPriceDialogClickListener implements DialogInterface.OnClickListener {
    public final PriceConfirmClickListener outer;
    /**
     * The price as typed. It is formatted with HelperApp.formatNumber before it is compared or
     * stored.
     */
    public final String price;

    public ConfirmPriceDialogClickListener(final PriceConfirmClickListener outer,
                                           final String price) {
        this.outer = outer;
        this.price = price;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        final Wizard_order_2_pro_p1 wizard = this.outer.owner.priceWizard;
        final String newPrice = HelperApp.formatNumber(wizard, this.price);
        final TextView tvidentificador = (TextView) wizard.rootView.findViewById(R.id.identificador);
        // Nothing is recalculated when the formatted price equals the text of the preciolista
        // view, but the dialog is still dismissed below.
        if (!StringViewUtils.textEquals((TextView) wizard.rootView.findViewById(R.id.preciolista), newPrice)) {

            final String identificador = tvidentificador.getText().toString();
            // count is the index of p in the adapter list. It goes up for every product passed
            // over, including those skipped for a null name or identificador, and the loop breaks
            // before counting a match, so set(count, p) writes to p's own slot.
            int count = 0;
            for (final ProductModel p : Wizard_order_2_pro_p1.getAdapter2().products) {
                if (p.getName() != null && p.getIdentificador() != null) {
                    if (p.getIdentificador().equals(identificador)) {

                        final double indexDouble = Double.parseDouble(newPrice);
                        final double discount1 = p.dto;
                        final double discount2 = p.dto1;
                        final double discount3 = p.dto2;
                        final double discount4 = p.dto3;
                        final double discount5 = p.dto4;

                        // Element 0 of the returned array seeds totalDescuento, and element 1 is
                        // subtracted from the new price to give priceValue.
                        final double[] discounts = HelperApp.applyDiscounts(wizard, indexDouble, discount1, discount2, discount3, discount4, discount5, p.getDesprea(), p.getDtopromo());
                        double totalDescuento = discounts[0];

                        final double priceValue = indexDouble - discounts[1];

                        final String[] discountLabels = new String[6];
                        discountLabels[0] = HelperApp.formatNumber(wizard, String.valueOf(discount1));
                        discountLabels[1] = HelperApp.formatNumber(wizard, String.valueOf(discount2));
                        discountLabels[2] = HelperApp.formatNumber(wizard, String.valueOf(discount3));
                        discountLabels[3] = HelperApp.formatNumber(wizard, String.valueOf(discount4));
                        discountLabels[4] = HelperApp.formatNumber(wizard, String.valueOf(discount5));
                        discountLabels[5] = HelperApp.formatNumber(wizard, p.getDesprea());

                        final String finalDescripcion = HelperApp.buildDiscountText(wizard, wizard.currencySymbol, HelperApp.formatAmount(wizard, priceValue), discountLabels);

                        // general discounts applied in cascade over the net amount
                        final double netAmount = indexDouble - priceValue;
                        // Since priceValue is indexDouble minus discounts[1], netAmount equals
                        // discounts[1]. Example: netAmount 100 with percentages 10, 5 and 10 gives
                        // dto1s 10, dto2s 4.5 (of 90) and dto3s 8.55 (of 85.5).
                        double dto1s = wizard.discountPct1 / 100.0 * netAmount;
                        final double afterFirstDiscount = netAmount - dto1s;
                        double dto2s = wizard.discountPct2 / 100.0 * afterFirstDiscount;
                        double dto3s = wizard.discountPct3 / 100.0 * (afterFirstDiscount - dto2s);
                        double ivaaplicado = 0.0;

                        // A product with apboni "0" gets none of the general discounts; the
                        // amounts are computed first and then zeroed.
                        if (p.getApboni().equals("0")) {
                            dto3s = 0.0;
                            dto1s = 0.0;
                            dto2s = 0.0;
                        }

                        // If any of the five product discounts is exactly 100, IVA is skipped:
                        // ivaaplicado stays 0, the iva view keeps its old text and totalDescuento
                        // stays discounts[0].
                        if (discount1 != 100.0 && discount2 != 100.0 && discount3 != 100.0 && discount4 != 100.0 && discount5 != 100.0) {
                            final double montoTotal = StringViewUtils.subtractAll(netAmount, dto1s, dto2s, dto3s);
                            // IVA is p.iva percent of montoTotal, so iva 21 on 80 gives 16.8;
                            // p.impinternos is added on top for the total.
                            ivaaplicado = p.iva * montoTotal / 100.0;
                            ((TextView) wizard.rootView.findViewById(R.id.iva))
                                    .setText(wizard.currencySymbol + HelperApp.formatAmount(wizard, ivaaplicado));
                            totalDescuento = montoTotal + ivaaplicado + p.impinternos;
                        }

                        // The total is stored as text in both description and priceoriginal, and
                        // modifprecio 1 goes with the card_modifprecio view being shown.
                        final String descuentos = String.valueOf(totalDescuento);
                        p.descuentos = finalDescripcion;
                        p.setDescription(descuentos);
                        p.priceoriginal = descuentos;
                        p.price = newPrice;
                        p.modifprecio = 1;
                        p.iva_importe = String.valueOf(ivaaplicado);
                        ((TextView) wizard.rootView.findViewById(R.id.preciolista))
                                .setText(wizard.currencySymbol + HelperApp.formatAmount(wizard, Double.parseDouble(p.price)));
                        ((TextView) wizard.rootView.findViewById(R.id.card_description)).setText(wizard.currencySymbol + HelperApp.formatAmount(wizard, totalDescuento));
                        final TextView tvItem = (TextView) wizard.rootView.findViewById(R.id.descuentos);
                        tvItem.setText(finalDescripcion);
                        wizard.rootView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                        Wizard_order_2_pro_p1.getAdapter2().products.set(count, p);
                        wizard.updateItems(wizard.products2, p, true);
                        break;
                    }
                }
                count++;
            }
        }
        // These two calls run on every path, whether or not the price changed or a product
        // matched.
        this.outer.owner.priceWizard.confirmDialog.dismiss();
        this.outer.owner.priceWizard.adjustSoftInput();
    }
}
