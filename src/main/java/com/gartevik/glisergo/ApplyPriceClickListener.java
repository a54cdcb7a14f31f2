/*
 * Applies a list price that the user has typed and confirmed to the product shown in a
 * ProductSelectionFragment. The entered text is formatted and then matched against the fragment's
 * adapter products by the identificador shown on screen. For the first match the code recomputes
 * discounts, cascaded bonuses, IVA and the final price. It writes those results into the
 * ProductModel and the fragment's views, then passes the product to updateItems. The fragment is
 * reached through confirm.owner.owner, which is set only by the ConfirmPriceClickListener
 * constructor that takes a PriceEditDialogListener2. The fragment's activeDialog is dismissed
 * whether or not anything changed.
 */
package com.gartevik.glisergo;

import adaptadores.StringViewUtils;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import helper.HelperApp;

import java.util.Iterator;

import modelos.ProductModel;

public final class ApplyPriceClickListener implements DialogInterface.OnClickListener {
    public final ConfirmPriceClickListener confirm;
    /**
     * Raw text from the price field, already checked by ConfirmPriceClickListener to be non-empty
     * and not negative or unparsable.
     */
    public final String price;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Declared outside the branches because it is stored at the end. It is set to 0 when any
        // discount is 100%.
        double ivaAmount;
        ProductSelectionFragment productSelectionFragment = this.confirm.owner.owner;
        // The formatted text is later read back with Double.parseDouble, so formatNumber must
        // yield plain decimal text or the apply step throws NumberFormatException.
        String newPrice = HelperApp.formatNumber(productSelectionFragment, this.price);
        TextView identificadorView = (TextView) productSelectionFragment.rootView.findViewById(R.id.identificador);
        TextView precioListaView = (TextView) productSelectionFragment.rootView.findViewById(R.id.preciolista);
        // If the list-price view already shows exactly newPrice, nothing is recalculated, but the
        // dialog is still dismissed below.
        if (!StringViewUtils.textEquals(precioListaView, newPrice)) {
            String identificador = identificadorView.getText().toString();
            // Index of the current product in the adapter list. It is incremented only after a
            // non-match, so at a match it is that product's index and is used by products.set
            // below.
            int position = 0;
            Iterator<ProductModel> it = productSelectionFragment.productAdapter.products.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ProductModel next = it.next();
                // Products with a null name or a null identificador are skipped. Only the first
                // product whose identificador equals the on-screen text is updated, because the
                // loop breaks after it.
                if (next.getName() != null && next.getIdentificador() != null && next.getIdentificador().equals(identificador)) {
                    double listPrice = Double.parseDouble(newPrice);
                    double dto = next.dto;
                    double dto1 = next.dto1;
                    double dto2 = next.dto2;
                    double dto3 = next.dto3;
                    double dto4 = next.dto4;
                    // Element 0 is kept as the final price only when some discount is 100%.
                    // Element 1 is the discounted price, and subtracting it from the list price
                    // gives the discount amount.
                    double[] calcularDescuentos = HelperApp.applyDiscounts(productSelectionFragment, listPrice, dto, dto1, dto2, dto3, dto4, next.getDesprea(), next.getDtopromo());
                    double finalPrice = calcularDescuentos[0];
                    double discountAmount = listPrice - calcularDescuentos[1];
                    // Builds the descuentos text: "$" plus the discount amount, then each non-zero
                    // percentage. The first non-zero percentage gets " | " and later ones get "+".
                    // For example, dto 0, dto1 10 and dto2 5 give "$X | 10%+5%".
                    StringBuilder sb = new StringBuilder("$").append(HelperApp.formatAmount(productSelectionFragment, discountAmount));
                    String dtoText = "";
                    if (dto != 0.0d) {
                        dtoText = " | " + HelperApp.formatNumber(productSelectionFragment, String.valueOf(dto)) + "%";
                    }
                    StringBuilder append = sb.append(dtoText);
                    String dto1Text = "";
                    if (dto1 != 0.0d) {
                        StringBuilder append2 = new StringBuilder().append(dto == 0.0d ? " | " : "+");
                        dto1Text = HelperApp.formatNumber(productSelectionFragment, String.valueOf(dto1));
                        dto1Text = append2.append(dto1Text).append("%").toString();
                    }
                    StringBuilder append3 = append.append(dto1Text);
                    String dto2Text = "";
                    if (dto2 != 0.0d) {
                        StringBuilder append4 = new StringBuilder().append(dto == 0.0d && dto1 == 0.0d ? " | " : "+");
                        dto2Text = HelperApp.formatNumber(productSelectionFragment, String.valueOf(dto2));
                        dto2Text = append4.append(dto2Text).append("%").toString();
                    }
                    StringBuilder append5 = append3.append(dto2Text);
                    String dto3Text = "";
                    if (dto3 != 0.0d) {
                        StringBuilder append6 = new StringBuilder().append(dto == 0.0d && dto1 == 0.0d && dto2 == 0.0d ? " | " : "+");
                        dto3Text = HelperApp.formatNumber(productSelectionFragment, String.valueOf(dto3));
                        dto3Text = append6.append(dto3Text).append("%").toString();
                    }
                    StringBuilder append7 = append5.append(dto3Text);
                    String dto4Text = "";
                    if (dto4 != 0.0d) {
                        StringBuilder append8 = new StringBuilder().append(dto == 0.0d && dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d ? " | " : "+");
                        dto4Text = HelperApp.formatNumber(productSelectionFragment, String.valueOf(dto4));
                        dto4Text = append8.append(dto4Text).append("%").toString();
                    }
                    StringBuilder append9 = append7.append(dto4Text);
                    String despreaText = "";
                    // desprea is compared as the text "0", so any other text (including a
                    // different spelling of zero) is shown as a percentage. It takes " | " only
                    // when all five dto values are 0.
                    if (!next.getDesprea().equals("0")) {
                        despreaText = (dto == 0.0d && dto1 == 0.0d && dto2 == 0.0d && dto3 == 0.0d && dto4 == 0.0d ? " | " : "+") + HelperApp.formatNumber(productSelectionFragment, next.getDesprea()) + "%";
                    }
                    String descuentosText = append9.append(despreaText).toString();
                    // Equals calcularDescuentos[1], the price after all line discounts.
                    double netPrice = listPrice - discountAmount;
                    // The three bonus percentages cascade. bonus is taken on the net price, bonus1
                    // on what remains after bonus, and bonus2 on what remains after both. For
                    // example, net 100 with 10, 5 and 2 gives 10, 4.5 and 1.71.
                    double bonus = (productSelectionFragment.basePrice / 100.0d) * netPrice;
                    double afterBonus = netPrice - bonus;
                    double bonus1 = (productSelectionFragment.bonificacion1 / 100.0d) * afterBonus;
                    double bonus2 = (productSelectionFragment.totalAmount / 100.0d) * (afterBonus - bonus1);
                    // bonus is deducted from the taxable base only when apboni is not "0". bonus1
                    // and bonus2 are computed on the amount after bonus either way.
                    double appliedBonus = next.getApboni().equals("0") ? 0.0d : bonus;
                    // With any 100% discount, IVA is 0, finalPrice stays calcularDescuentos[0],
                    // and the iva view keeps its previous text.
                    if (dto == 100.0d || dto1 == 100.0d || dto2 == 100.0d || dto3 == 100.0d || dto4 == 100.0d) {
                        ivaAmount = 0.0d;
                    } else {
                        // subtractAll combines the net price with the three bonuses to give the
                        // base that IVA is charged on.
                        double taxable = StringViewUtils.subtractAll(netPrice, appliedBonus, bonus1, bonus2);
                        // iva is a percentage of the taxable base; for example, iva 21 on 84.29
                        // gives about 17.70.
                        ivaAmount = (next.iva * taxable) / 100.0d;
                        ((TextView) productSelectionFragment.rootView.findViewById(R.id.iva)).setText("$" + HelperApp.formatAmount(productSelectionFragment, ivaAmount));
                        // The final price adds the internal taxes (impinternos) on top of the
                        // taxable base plus IVA.
                        finalPrice = taxable + ivaAmount + next.impinternos;
                    }
                    // The model stores the unrounded double as text, while the views show
                    // formatAmount output.
                    String finalPriceText = String.valueOf(finalPrice);
                    next.descuentos = descuentosText;
                    next.setDescription(finalPriceText);
                    next.priceoriginal = finalPriceText;
                    next.price = newPrice;
                    // Marks the product's price as manually modified. The card_modifprecio view is
                    // made visible to match.
                    next.modifprecio = 1;
                    next.iva_importe = String.valueOf(ivaAmount);
                    precioListaView.setText("$" + HelperApp.formatAmount(productSelectionFragment, Double.parseDouble(newPrice)));
                    ((TextView) productSelectionFragment.rootView.findViewById(R.id.card_description)).setText("$" + HelperApp.formatAmount(productSelectionFragment, finalPrice));
                    ((TextView) productSelectionFragment.rootView.findViewById(R.id.descuentos)).setText(descuentosText);
                    productSelectionFragment.rootView.findViewById(R.id.card_modifprecio).setVisibility(View.VISIBLE);
                    // Writes the product back at its found index in the adapter's list.
                    productSelectionFragment.productAdapter.products.set(position, next);
                    // Passes the updated product on to the fragment's item refresh.
                    productSelectionFragment.updateItems(productSelectionFragment.products, next, true);
                    break;
                }
                position++;
            }
        }
        // Runs on every path: unchanged price, no matching product, or an applied change.
        productSelectionFragment.activeDialog.dismiss();
        productSelectionFragment.setSoftInputModes();
    }

    /**
     * confirm must have come from the PriceEditDialogListener2 constructor, since onClick
     * dereferences confirm.owner.
     */
    public ApplyPriceClickListener(ConfirmPriceClickListener confirmPriceClickListener, String price) {
        this.confirm = confirmPriceClickListener;
        this.price = price;
    }
}
