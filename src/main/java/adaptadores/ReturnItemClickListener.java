/*
 * Handles the add button on a product card in return and remission screens: it finds the card's
 * product in the adapter by identifier, raises its quantity by one up to the original quantity,
 * and reports the product to whichever host activity the adapter's context is. The product's
 * enable field, set to "N" after the first click, is the shared marker that keeps the host's
 * counters from growing again on later clicks, and the updated model is written back into the
 * adapter's list.
 */
package adaptadores;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.CargaRapidaDevolucionesActivity;
import com.gartevik.glisergo.CargaRapidaRemisionActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_devolucion;

import helper.HelperApp;

import modelos.ProductModel;

public final class ReturnItemClickListener implements View.OnClickListener {

    public ReturnItemClickListener(ProductListAdapter2 adapter, viewholders.ProductDetailHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        TextView textView = holder.itemView.findViewById(R.id.card_number);
        TextView textView2 = holder.itemView.findViewById(R.id.identificador);
        int count = 0;
        // count ends as the index of the matching product because it grows for each earlier
        // non-match and the loop returns on the first match; products with a null name or
        // identifier never match, and if none match nothing changes.
        for (ProductModel productModel : adapter.products) {
            if (productModel.getName() == null || productModel.getIdentificador() == null || !productModel.getIdentificador().equals(textView2.getText().toString())) {
                count++;
            } else {
                // An empty quantity starts at "1"; otherwise the shown text is parsed and raised
                // by one, so "2" becomes "3.0". A result above numberorigin is replaced by it and
                // the maximum-quantity message is shown, so "3.0" against an origin of "2.5"
                // becomes "2.5".
                String charSequence3 = textView.getText().length() != 0 ? Float.toString(Float.parseFloat(textView.getText().toString()) + 1.0f) : "1";
                if (Double.parseDouble(charSequence3) > Double.parseDouble(productModel.getNumberorigin())) {
                    charSequence3 = productModel.getNumberorigin();
                    HelperApp.showMaxQuantityMessage(adapter.context, productModel.getNumberorigin(), "devolver");
                }
                // Changing the quantity hides the modified-discount badge and clears modifdto on
                // the model.
                holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                productModel.modifdto = false;
                // Model and card both get the formatted quantity, which the next click parses
                // again.
                productModel.setNumber(HelperApp.formatNumber(adapter.context, charSequence3));
                textView.setText(HelperApp.formatNumber(adapter.context, charSequence3));
                // The host is chosen by the context's runtime class; a context of none of these
                // four types only updates the model, the list and the card.
                if (adapter.context instanceof Wizard_order_2_pro_devolucion) {
                    // Enable "N" marks a product that is already counted. Only the first click on
                    // a product raises the host's count, adds its id and, on quick-load screens, adds
                    // priceoriginal. Every click still replaces or adds the product with its new
                    // quantity.
                    if (!productModel.getEnable().equals("N")) {
                        Wizard_order_2_pro_devolucion activity = (Wizard_order_2_pro_devolucion) adapter.context;
                        activity.cartCount++;
                        activity.addedCodes.add(productModel.getIdentificador());
                        ((Wizard_order_2_pro_devolucion) adapter.context).updateBadge();
                    }
                    ((Wizard_order_2_pro_devolucion) adapter.context).replaceOrAddProduct(((Wizard_order_2_pro_devolucion) adapter.context).selectedProducts, productModel, true);
                } else if (adapter.context instanceof Wizard_order_2_pro_p1_devolucion) {
                    if (!productModel.getEnable().equals("N")) {
                        Wizard_order_2_pro_p1_devolucion activity2 = (Wizard_order_2_pro_p1_devolucion) adapter.context;
                        activity2.selectedCount++;
                        activity2.selectedIds.add(productModel.getIdentificador());
                        ((Wizard_order_2_pro_p1_devolucion) adapter.context).updateBadge();
                    }
                    ((Wizard_order_2_pro_p1_devolucion) adapter.context).replaceProductInList(((Wizard_order_2_pro_p1_devolucion) adapter.context).cartProducts, productModel, true);
                } else if (adapter.context instanceof CargaRapidaDevolucionesActivity) {
                    // priceoriginal must parse as a double, otherwise the click throws before the
                    // product reaches the host's list.
                    if (!productModel.getEnable().equals("N")) {
                        CargaRapidaDevolucionesActivity cargaRapidaActivity = (CargaRapidaDevolucionesActivity) adapter.context;
                        cargaRapidaActivity.itemCount++;
                        cargaRapidaActivity.addedIds.add(productModel.getIdentificador());
                        ((CargaRapidaDevolucionesActivity) adapter.context).total += Double.parseDouble(productModel.priceoriginal);
                        ((CargaRapidaDevolucionesActivity) adapter.context).updateTotals();
                    }
                    CargaRapidaDevolucionesActivity cargaRapidaActivity3 = (CargaRapidaDevolucionesActivity) adapter.context;
                    cargaRapidaActivity3.replaceOrAddProduct(cargaRapidaActivity3.devolutionItems, productModel, true);
                } else if (adapter.context instanceof CargaRapidaRemisionActivity) {
                    if (!productModel.getEnable().equals("N")) {
                        CargaRapidaRemisionActivity cargaRapidaActivity = (CargaRapidaRemisionActivity) adapter.context;
                        cargaRapidaActivity.itemCount++;
                        cargaRapidaActivity.countedCodes.add(productModel.getIdentificador());
                        ((CargaRapidaRemisionActivity) adapter.context).total += Double.parseDouble(productModel.priceoriginal);
                        ((CargaRapidaRemisionActivity) adapter.context).updateTotals();
                    }
                    CargaRapidaRemisionActivity cargaRapidaActivity2 = (CargaRapidaRemisionActivity) adapter.context;
                    cargaRapidaActivity2.addOrReplaceProduct(cargaRapidaActivity2.productos, productModel, true, 1.0);
                }
                // The "N" mark is set after the host update, so the checks above saw the state
                // from before this click.
                productModel.setEnable("N");
                // The list entry at the matched index is replaced, and the card is then painted
                // green as a counted product.
                adapter.products.set(count, productModel);
                ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                return;
            }
        }
    }

    /**
     * Supplies the product list and the context that identifies the host screen.
     */
    public final ProductListAdapter2 adapter;

    /**
     * Card whose quantity and identifier texts drive the lookup and receive the new quantity.
     */
    public final viewholders.ProductDetailHolder holder;

}
