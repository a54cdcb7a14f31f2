/*
 * Lowers by one the quantity shown on a product row and keeps the adapter list and the host screen
 * in step. The row's identifier finds the matching product in adapter.products. A quantity still
 * above zero is only reformatted and stored. A quantity of zero or less also removes the product
 * from the host's list, drops it from the host's recorded codes and counters, and resets its
 * fields. Finally the host, picked by its concrete class among four activities, is handed the
 * updated product.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.CargaRapidaDevolucionesActivity;
import com.gartevik.glisergo.CargaRapidaRemisionActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_devolucion;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;

import viewholders.ProductDetailHolder;

public final class ProductDecrementListener implements View.OnClickListener {

    public final ProductDetailHolder holder;
    public final ProductListAdapter2 adapter;

    public ProductDecrementListener(ProductListAdapter2 adapter, ProductDetailHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        TextView cantidadView = (TextView) holder.itemView.findViewById(R.id.card_number);
        // Only a row showing exactly "0" is left alone. Text like "0.0" still goes on and ends in
        // the removal branch.
        if (StringViewUtils.textEquals(cantidadView, "0")) return;

        // 1. Resolve product identifier
        String identifier = ((TextView) holder.itemView.findViewById(R.id.identificador))
                .getText().toString();
        int index = 0;

        // index tracks the position of the product being examined, so the updated model can be
        // written back to the same slot. The loop returns after the first product whose identifier
        // matches, so only that one is handled.
        for (ProductModel product : adapter.products) {
            if (product.getName() == null
                    || product.getIdentificador() == null
                    || !product.getIdentificador().equals(identifier)) {
                index++;
                continue;
            }

            // 2. Reset discount modification flag
            holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
            product.modifdto = false;

            // 3. Calculate new quantity
            String newCantidadStr;
            double newCantidad;
            // Example: text "3" gives newCantidadStr "2.0" and newCantidad 2.0, which stays above
            // zero. Text "0.5" gives -0.5 and empty text gives 0, and both take the removal
            // branch. Text that is not a number makes Float.parseFloat throw
            // NumberFormatException.
            if (cantidadView.getText().length() != 0) {
                float parsed = Float.parseFloat(cantidadView.getText().toString());
                newCantidadStr = Float.toString(parsed - 1f);
                newCantidad = Float.parseFloat(cantidadView.getText().toString()) - 1f;
            } else {
                newCantidadStr = "0";
                newCantidad = 0;
            }

            if (newCantidad > 0) {
                // 4a. Quantity > 0: just decrement the display and model
                product.setNumber(HelperApp.formatQuantity(adapter.context, newCantidadStr));
                cantidadView.setText(HelperApp.formatQuantity(adapter.context, newCantidadStr));
            } else {
                // 4b. Quantity reaches 0: remove product from tracking sets and data lists
                if (identifier.contains("_")) {
                    // Only the part before the first underscore is used for the database lookup,
                    // so "A12_3" becomes "A12". The host sets are still checked against the
                    // product's full identifier.
                    identifier = identifier.substring(0, identifier.indexOf("_"));
                }

                AppDatabase db = AppDatabase.getInstance(adapter.context);
                String shareCode = adapter.shareCode;
                ClienteModel cliente = adapter.client;

                // The cursor is closed whenever it is non-null, whether or not it had rows.
                Cursor productCursor = db.getProductForClient(cliente, identifier, false, shareCode);
                if (productCursor != null && productCursor.getCount() > 0) {
                    List<ProductModel> queried = (List<ProductModel>) ProductModel.parseCursor(
                            productCursor, adapter.context, cliente.getListapre(),
                            adapter.discountPercent1, adapter.discountPercent2,
                            adapter.discountPercent3, adapter.client, adapter.shareCode).get(0);
                    ProductModel queriedProduct = queried.get(0);
                }
                if (productCursor != null) {
                    productCursor.close();
                }

                Context ctx = adapter.context;
                // Each host keeps its own product list and tracking set, and removeProduct is
                // given that host's list.
                if (ctx instanceof Wizard_order_2_pro_devolucion) {
                    adapter.removeProduct(
                            ((Wizard_order_2_pro_devolucion) adapter.context).selectedProducts, product);

                    Wizard_order_2_pro_devolucion wiz = (Wizard_order_2_pro_devolucion) adapter.context;
                    // The counter falls only when it is non-zero and the code is still recorded. A
                    // product already removed therefore does not lower it a second time.
                    if (wiz.cartCount != 0 && wiz.addedCodes.contains(product.getIdentificador())) {
                        wiz = (Wizard_order_2_pro_devolucion) adapter.context;
                        wiz.cartCount--;
                        wiz.addedCodes.remove(product.getIdentificador());
                        ((Wizard_order_2_pro_devolucion) adapter.context).updateBadge();
                    }

                } else if (ctx instanceof Wizard_order_2_pro_p1_devolucion) {
                    adapter.removeProduct(
                            ((Wizard_order_2_pro_p1_devolucion) adapter.context).products, product);

                    Wizard_order_2_pro_p1_devolucion wiz = (Wizard_order_2_pro_p1_devolucion) adapter.context;
                    if (wiz.selectedCount != 0 && wiz.selectedIds.contains(product.getIdentificador())) {
                        wiz.selectedCount--;
                        wiz.selectedIds.remove(product.getIdentificador());
                        ((Wizard_order_2_pro_p1_devolucion) adapter.context).updateBadge();
                    }

                } else if (ctx instanceof CargaRapidaDevolucionesActivity) {
                    adapter.removeProduct(
                            ((CargaRapidaDevolucionesActivity) adapter.context).devolutionItems, product);

                    CargaRapidaDevolucionesActivity wiz = (CargaRapidaDevolucionesActivity) adapter.context;
                    if (wiz.itemCount != 0 && wiz.addedIds.contains(product.getIdentificador())) {
                        wiz.itemCount--;
                        wiz.addedIds.remove(product.getIdentificador());
                        // In both quick-load screens the total falls by the product's
                        // priceoriginal, parsed as a double, once per removal. updateTotals then
                        // refreshes the screen.
                        wiz.total -= Double.parseDouble(product.priceoriginal);
                        ((CargaRapidaDevolucionesActivity) adapter.context).updateTotals();
                    }

                } else if (ctx instanceof CargaRapidaRemisionActivity) {
                    adapter.removeProduct(
                            ((CargaRapidaRemisionActivity) adapter.context).productos, product);

                    CargaRapidaRemisionActivity wiz = (CargaRapidaRemisionActivity) adapter.context;
                    if (wiz.itemCount != 0 && wiz.countedCodes.contains(product.getIdentificador())) {
                        wiz.itemCount--;
                        wiz.countedCodes.remove(product.getIdentificador());
                        wiz.total -= Double.parseDouble(product.priceoriginal);
                        ((CargaRapidaRemisionActivity) adapter.context).updateTotals();
                    }
                }

                // Reset display
                product.setNumber("0");
                product.setEnable("S");
                product.setDesprea("0");
                cantidadView.setText("0");
            }

            // 5. Update model in the list
            if (adapter.products.size() > 0) {
                // Writes the changed model back at the index found in the loop. The list cannot be
                // empty here, because the product came from it.
                adapter.products.set(index, product);
            }

            // 6. Refresh the consumer (Wizard / CargaRapida)
            Context ctx = adapter.context;
            // This runs after both branches, so a removed product is also passed back with its
            // reset fields. CargaRapidaRemisionActivity also receives -1.0 while the quantity is
            // still positive and 0.0 after removal.
            if (ctx instanceof Wizard_order_2_pro_devolucion) {
                ((Wizard_order_2_pro_devolucion) ctx)
                        .replaceOrAddProduct(((Wizard_order_2_pro_devolucion) ctx).selectedProducts, product, false);
            } else if (ctx instanceof Wizard_order_2_pro_p1_devolucion) {
                ((Wizard_order_2_pro_p1_devolucion) ctx)
                        .replaceProductInList(
                                ((Wizard_order_2_pro_p1_devolucion) ctx).products, product, false);
            } else if (ctx instanceof CargaRapidaDevolucionesActivity) {
                ((CargaRapidaDevolucionesActivity) ctx)
                        .replaceOrAddProduct(
                                ((CargaRapidaDevolucionesActivity) ctx).devolutionItems, product, false);
            } else if (ctx instanceof CargaRapidaRemisionActivity) {
                ((CargaRapidaRemisionActivity) ctx).addOrReplaceProduct(
                        ((CargaRapidaRemisionActivity) ctx).productos, product, false,
                        newCantidad > 0 ? -1.0 : 0.0);
            }

            return;
        }
    }
}
