/*
 * Handles the Done key on a returned-product quantity field. It finds the product whose
 * identificador matches the row's identifier text. A quantity of 0 clears the product; any other
 * quantity is stored, capped at the product's original quantity. In both cases the hosting
 * screen's counter, id set and product list are updated. The host is found by testing the
 * adapter's context against three return screens, each with its own list, counter and id set; any
 * other context only gets the product-level changes.
 */
package adaptadores;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gartevik.glisergo.CargaRapidaDevolucionesActivity;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_devolucion;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.Iterator;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import viewholders.ProductDetailHolder;

public final class QuantityEditorActionListener implements TextView.OnEditorActionListener {

    public final ProductDetailHolder holder;
    public final ProductListAdapter2 adapter;

    public QuantityEditorActionListener(ProductListAdapter2 productListAdapter2, ProductDetailHolder productDetailHolder) {
        this.adapter = productListAdapter2;
        this.holder = productDetailHolder;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        ProductDetailHolder holder = this.holder;
        // Any other action is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String text;
            // Text that does not parse becomes quantity 0 and text "0", so input such as "abc" is
            // handled as a removal.
            double quantity = 0.0d;
            try {
                text = holder.numberEdit.getText().toString();
                quantity = Double.parseDouble(text);
            } catch (Exception e) {
                text = "0";
            }
            // The identifier label in the row is the key that ties the edited row to its product
            // in adapter.products.
            String identificador = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
            ProductListAdapter2 adapter = this.adapter;
            Iterator<ProductModel> iterator = adapter.products.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                ProductModel product = iterator.next();
                // Products without a name or identificador never match. index ends up as the
                // matched product's position in adapter.products, for the write-back below.
                if (product.getName() == null || product.getIdentificador() == null || !product.getIdentificador().equals(identificador)) {
                    index++;
                } else {
                    // Every quantity edit hides the modified-discount card and clears the
                    // product's modifdto flag.
                    holder.itemView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                    product.modifdto = false;
                    if (quantity == 0.0d) {
                        AppDatabase appDatabase = AppDatabase.getInstance(adapter.context);
                        String configKey = adapter.shareCode;
                        ClienteModel clienteModel = adapter.client;
                        Cursor productForClient = appDatabase.getProductForClient(clienteModel, identificador, false, configKey);
                        if (productForClient != null && productForClient.getCount() > 0) {
                            ProductModel reloaded = (ProductModel) ((List) ProductModel.parseCursor(productForClient, adapter.context, clienteModel.getListapre(), adapter.discountPercent1, adapter.discountPercent2, adapter.discountPercent3, adapter.client, adapter.shareCode).get(0)).get(0);
                        }
                        // The cursor is closed whether or not it returned rows.
                        if (productForClient != null) {
                            productForClient.close();
                        }
                        Context context = adapter.context;
                        if (context instanceof Wizard_order_2_pro_devolucion) {
                            adapter.removeProduct(((Wizard_order_2_pro_devolucion) context).selectedProducts, product);
                            Wizard_order_2_pro_devolucion wizard = (Wizard_order_2_pro_devolucion) adapter.context;
                            // The host only counts down if it holds this id, so a product that was
                            // never counted cannot lower cartCount.
                            if (wizard.cartCount != 0 && wizard.addedCodes.contains(product.getIdentificador())) {
                                Wizard_order_2_pro_devolucion current = (Wizard_order_2_pro_devolucion) adapter.context;
                                current.cartCount--;
                                current.addedCodes.remove(product.getIdentificador());
                                ((Wizard_order_2_pro_devolucion) adapter.context).updateBadge();
                            }
                        } else if (context instanceof Wizard_order_2_pro_p1_devolucion) {
                            adapter.removeProduct(((Wizard_order_2_pro_p1_devolucion) context).cartProducts, product);
                            Wizard_order_2_pro_p1_devolucion wizard = (Wizard_order_2_pro_p1_devolucion) adapter.context;
                            if (wizard.selectedCount != 0 && wizard.selectedIds.contains(product.getIdentificador())) {
                                Wizard_order_2_pro_p1_devolucion current = (Wizard_order_2_pro_p1_devolucion) adapter.context;
                                current.selectedCount--;
                                current.selectedIds.remove(product.getIdentificador());
                                ((Wizard_order_2_pro_p1_devolucion) adapter.context).updateBadge();
                            }
                        } else if (context instanceof CargaRapidaDevolucionesActivity) {
                            adapter.removeProduct(((CargaRapidaDevolucionesActivity) context).devolutionItems, product);
                            CargaRapidaDevolucionesActivity activity = (CargaRapidaDevolucionesActivity) adapter.context;
                            // On the quick-load screen a removal also lowers total by the
                            // product's priceoriginal, for example from 150 to 100 for a price of
                            // "50", and then refreshes the totals.
                            if (activity.itemCount != 0 && activity.addedIds.contains(product.getIdentificador())) {
                                CargaRapidaDevolucionesActivity current = (CargaRapidaDevolucionesActivity) adapter.context;
                                current.itemCount--;
                                current.addedIds.remove(product.getIdentificador());
                                ((CargaRapidaDevolucionesActivity) adapter.context).total -= Double.parseDouble(product.priceoriginal);
                                ((CargaRapidaDevolucionesActivity) adapter.context).updateTotals();
                            }
                        }
                        // The zero state sets enable to "S", so a later positive quantity counts
                        // the product again in the branch below.
                        product.setNumber("0");
                        product.setEnable("S");
                        product.setDesprea("0");
                        holder.numberEdit.setText("0");
                        holder.numberEdit.clearFocus();
                        holder.itemView.requestFocus();
                    } else {
                        // numberorigin is the most that can be returned. For example, origin "3"
                        // and input "5" store "3" and show the maximum-quantity message. Otherwise
                        // the input is stored in its formatted form.
                        if (Double.parseDouble(text) > Double.parseDouble(product.getNumberorigin())) {
                            product.setNumber(product.getNumberorigin());
                            HelperApp.showMaxQuantityMessage(adapter.context, product.getNumberorigin(), "devolver");
                        } else {
                            product.setNumber(HelperApp.formatQuantity(adapter.context, text));
                        }
                        Context context = adapter.context;
                        if (context instanceof Wizard_order_2_pro_devolucion) {
                            // A product is counted only while enable is not "N". Enable is set to
                            // "N" below, so re-entering a positive quantity does not count it
                            // twice; only a zero resets it.
                            if (!product.getEnable().equals("N")) {
                                Wizard_order_2_pro_devolucion wizard = (Wizard_order_2_pro_devolucion) adapter.context;
                                wizard.cartCount++;
                                wizard.addedCodes.add(product.getIdentificador());
                                ((Wizard_order_2_pro_devolucion) adapter.context).updateBadge();
                            }
                        } else if (context instanceof Wizard_order_2_pro_p1_devolucion) {
                            if (!product.getEnable().equals("N")) {
                                Wizard_order_2_pro_p1_devolucion wizard = (Wizard_order_2_pro_p1_devolucion) adapter.context;
                                wizard.selectedCount++;
                                wizard.selectedIds.add(product.getIdentificador());
                                ((Wizard_order_2_pro_p1_devolucion) adapter.context).updateBadge();
                            }
                        } else if ((context instanceof CargaRapidaDevolucionesActivity) && !product.getEnable().equals("N")) {
                            CargaRapidaDevolucionesActivity activity = (CargaRapidaDevolucionesActivity) adapter.context;
                            activity.itemCount++;
                            activity.addedIds.add(product.getIdentificador());
                            CargaRapidaDevolucionesActivity current = (CargaRapidaDevolucionesActivity) adapter.context;
                            // total grows by one priceoriginal per counted product, whatever the
                            // quantity. For example, 100 plus "50" gives 150 for a quantity of 1
                            // or of 4.
                            current.total = Double.parseDouble(product.priceoriginal) + current.total;
                            ((CargaRapidaDevolucionesActivity) adapter.context).updateTotals();
                        }
                        product.setEnable("N");
                        ((CardView) holder.itemView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                    }
                    // Writes the updated product back at its matched position in adapter.products.
                    if (adapter.products.size() > 0) {
                        adapter.products.set(index, product);
                    }
                    Context context = adapter.context;
                    // The host's own list gets the updated product in both cases, including after
                    // a zero has removed it above.
                    if (context instanceof Wizard_order_2_pro_devolucion) {
                        Wizard_order_2_pro_devolucion wizard = (Wizard_order_2_pro_devolucion) context;
                        wizard.replaceOrAddProduct(wizard.selectedProducts, product, true);
                    } else if (context instanceof Wizard_order_2_pro_p1_devolucion) {
                        Wizard_order_2_pro_p1_devolucion wizard = (Wizard_order_2_pro_p1_devolucion) context;
                        wizard.replaceProductInList(wizard.cartProducts, product, true);
                    } else if (context instanceof CargaRapidaDevolucionesActivity) {
                        CargaRapidaDevolucionesActivity activity = (CargaRapidaDevolucionesActivity) context;
                        activity.replaceOrAddProduct(activity.devolutionItems, product, true);
                    }
                    // Stops at the first matching product, so one edit changes at most one
                    // product.
                    return false;
                }
            }
        }
        return false;
    }
}
