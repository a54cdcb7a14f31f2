/*
 * Shows the products of a budget draft in a list and lets the user remove products or promotions,
 * open pre-authorised discount requests and see the count and total labels change. Quantities per
 * product identifier in quantitiesByCode drive updateProductDiscounts, which re-prices the
 * products of one price group and keeps products, the adapter's items, pendingCodes and
 * selectedCount in agreement. confirmRemove starts every removal: a promotion goes through
 * HelperApp and a recomputed totals table, while a single product has its quantity zeroed and its
 * price group re-priced. Both count labels add CommonUtils.sizeOfSharedValue() to products.size().
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.github.clans.fab.FloatingActionButton;
import adaptadores.AdapterUtils;
import adaptadores.ProductListAdapter;
import config.CommonUtils;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.Currency;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_presupuesto_3_det extends AppCompatActivity
        implements SearchView.OnQueryTextListener, ProductListAdapter.OnProductActionListener, View.OnClickListener {
    public Toolbar toolbar;
    /**
     * Sent as the "validarcantidad" extra and to renderPromotions as a string flag.
     */
    public String discountTypeValue = "0";
    public boolean hasPromotion = false;
    public boolean priceReady = false;
    public ArrayList<ProductMinModel> products;
    public RecyclerView productList;
    public SearchView productSearchView;
    public MenuItem accountMenuItem;
    public SearchView codeSearchView;
    public Menu optionsMenu;
    public MenuItem closeMenuItem;
    /**
     * Identifiers of products that got a nonzero quantity while not yet in products;
     * updateProductDiscounts adds and removes them in step with selectedCount.
     */
    public final ArrayList<String> pendingCodes = new ArrayList<>();
    public HelperApp appHelper;
    public TextView totalView, costSummaryView, countLabel, bonusLabel;
    /**
     * Set by confirmRemove after a promotion is removed, from either the no-IVA total or
     * KEY_TOTAL, the same key shown in totalView.
     */
    public double grandTotal = 0d;
    public String currencySymbol;
    public ProductListAdapter adapter;
    public ClienteModel client;
    public UsuarioModel user;
    public Currency currency;
    public String bonusCode;
    public HashMap<String, List<String>> additionalProducts;
    public MenuItem menuHome;
    public FloatingActionButton fabAdd;
    public String priceType;
    public int currentIndex;
    public int selectedCount = 0;
    public EditText editText;
    /**
     * Passed to ProductModel.parseCursor when updateProductDiscounts reloads a product.
     */
    public double bonusAmount001, bonusAmount101, bonusAmount201;
    /**
     * Running quantity per price-group id as returned by findDpaPrice; removing a product numbered
     * "3" from a group holding 10 leaves 7, and a missing key is left untouched.
     */
    public HashMap<String, Double> amountsByKey;
    public PresupuestoModel budget;
    /**
     * Lowered by the quantity of each single product removed in confirmRemove.
     */
    public double difference;
    public boolean allowBonus;
    public String conditionEmpresa;

    public View anchorView;
    /**
     * Quantity per product identifier; a value of 0 marks a product to drop on the next
     * updateProductDiscounts pass, and entries not in the adapter's items are loaded from the
     * database there.
     */
    public HashMap<String, Double> quantitiesByCode;
    public int lineCount;
    public ProductMinModel selectedProduct;
    public String[] extraLabels;

    public static final Comparator<ProductMinModel> priceComparator = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel o1, ProductMinModel o2) {
            // The prices are compared as doubles, so values less than 1 apart still keep their
            // order. Each number must parse as a double,
            // or the sort throws NumberFormatException.
            return Double.compare(Double
                    .parseDouble(o1.getNumber()),
                    Double.parseDouble(o2
                    .getNumber()));
        }
    };
    public String clientFilter = "";
    public String[] labels;
    public ArrayList<BonificacionRecargo> bonusSurcharges;
    /**
     * Used as the activity name when the budget draft is saved.
     */
    public static String activityName;
    public ArrayList<ProductMinModel> allProducts;
    /**
     * Column mask handed to the adapter, the discounts view, the promotions panel and the discount
     * request as "cajaproducto".
     */
    public String columnMask = "11100";
    public String discountFlag = "0";
    public String clientCode = "";
    public String priceTypeValue = "1";

    /**
     * Rebuilds the adapter from scratch over the current products, resets both search views and
     * refreshes the summary.
     */
    public final void refreshProductList() {
        // With 3 products and 2 shared values the label reads "5 Productos"; a count of exactly 1
        // drops the "s".
        int index = products.size() + CommonUtils.sizeOfSharedValue();
        AdapterUtils.appendToView(AdapterUtils
                .newBuilderWithInt(index)
                .append(" Producto").append(index == 1 ? "" : "s"), currencySymbol, countLabel);
        if (discountFlag.equals("0")) {}
        adapter = new ProductListAdapter(this, products, columnMask, labels, bonusSurcharges, additionalProducts, clientFilter, user, client, false, false, true, true, priceReady);
        // Clears the old rows before the new adapter is attached.
        productList.removeAllViews();
        productList.setAdapter(adapter);

        if (productSearchView != null) {
            if (!productSearchView.isIconified()) {
                productSearchView.setIconified(true);
                // On a SearchView the first setIconified(true) clears any typed query and the
                // second collapses it, so both calls are needed when text remains.
                productSearchView.setIconified(true);
            }
        }
        if (codeSearchView != null) {
            if (!codeSearchView.isIconified()) {
                codeSearchView.setIconified(true);
                codeSearchView.setIconified(true);
            }
        }
        // Runs after the new adapter is set, so the summary reflects the rebuilt list.
        updateSummary();
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the budget as a draft before leaving for the discount request screen; its result
     * returns through onActivityResult under request code 5.
     */
    public final void openDiscountRequest(final ProductMinModel p1, String idDespreaut) {
        final Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        appHelper.saveDraft("presupuesto", budget, activityName, clientCode, user.getUserId(), user.getPermisos().codigoempresa);
        intent.putExtra("dpa_productselected", p1.getDpa());
        intent.putExtra("codempresa", bonusCode);
        intent.putExtra("incrementar", priceTypeValue);
        intent.putExtra("validarcantidad", discountTypeValue);
        intent.putExtra("condicionempresadespreaut", conditionEmpresa);
        intent.putExtra("cajaproducto", columnMask);
        intent.putExtra("etiquetas", labels);
        intent.putExtra("idDespreaut", idDespreaut);
        intent.putExtra("productMin", 1);
        startActivityForResult(intent, 5);
    }

    public final void showDiscountDialog(View view, String enable, String despre, String statusDespre,
                                    String despreft, double boni, String discounts,
                                    String idDespreaut, String presupuesto,
                                    ArrayList<String> productos) {
        this.anchorView = view;
        // buildDiscountsView returns two slots: the dialog content view at index 0 and a Boolean
        // at index 1 that decides whether the positive button is added.
        Object[] obj = appHelper.buildDiscountsView(client, enable, despre, statusDespre, despreft, boni, columnMask, labels, user.getPermisos().codigoempresa, true, idDespreaut, presupuesto, productos);
        View v = (View) obj[0];
        boolean any = (Boolean) obj[1];
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(v).setTitle(getString(R.string.dialog_descuentos_titulo));
        if (any)
            adb.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new NoOpDialogListener13());
        adb.setNegativeButton(getString(R.string.dialog_descuentos_btn2), new NoOpDialogListener35());
        final AlertDialog dialog = adb.create();
        dialog.setOnShowListener(new DiscountDialogShowListener(this, dialog));
        dialog.show();
    }

    public void hideKeyboardView(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the given view, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for confirmation and, on confirm, removes either a promotion or one product and updates
     * totals or discounts.
     */
    public final void confirmRemove(final ProductMinModel product, final boolean promocion, final boolean eliminarPromo) {
        // Promotion with eliminarPromo asks to delete the promotion; promotion alone warns that
        // every linked product goes too; otherwise it asks to delete the product.
        String mensaje = promocion ? eliminarPromo ? "¿Desea eliminar esta promoción?" : "Al eliminar este producto se eliminarán todos los productos asociados a la promoción. ¿Desea continuar?" : "¿Desea eliminar este producto del presupuesto?";
        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_3_det.this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
        builder.setMessage(mensaje);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (promocion) {
                    HelperApp.removePromotion(Wizard_presupuesto_3_det.this, product.getIdpromo(), product.getIdentificador(), product.asociado_a, currency.getSymbol(), bonusSurcharges, eliminarPromo);
                    // Re-renders the promotions panel, using the budget's surcharges or an empty
                    // list when there is no budget.
                    appHelper.renderPromotions((LinearLayout) findViewById(R.id.expandable_promo), user, columnMask, labels,
                            client, priceTypeValue, false, bonusCode, allowBonus, discountTypeValue, budget != null ? budget.getBonificacionesRecargo() : new ArrayList<BonificacionRecargo>(), hasPromotion);

                    // With nothing left in either list, empty-state handling replaces the totals
                    // update.
                    if (products.size() == 0 && CommonUtils.sizeOfSharedValue() == 0) {
                        handleEmptyList(false);
                    } else {
                        // Totals are computed on a copy of products.
                        Hashtable<String, Object> hashTotales = HelperApp.calculateTotals(Wizard_presupuesto_3_det.this, new ArrayList<>(products)
                                , bonusSurcharges,
                                false, false, currency.getSymbol());
                        // the helper writes into the same builder before the formatted amount is appended
                        if (budget != null && budget.findBonificacionRecargo("001") != null) {
                            // The general discount row shows the budget's "001" entry as a
                            // percentage plus the KEY_BONI_GEN amount; without a budget or that
                            // entry both read zero.
                            costSummaryView.setText(HelperApp.formatNumber(Wizard_presupuesto_3_det.this, HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    budget.findBonificacionRecargo("001").getBrPercentage()))
                                    + "%");
                            StringBuilder bonusText = new StringBuilder();
                            bonusLabel.setText(bonusText.append(HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    (Double) ListUtils.appendSymbolAndGet(currency, bonusText, hashTotales, "KEY_BONI_GEN")))
                                    .toString());
                        } else {
                            costSummaryView.setText("0%");
                            bonusLabel.setText(currency.getSymbol() + "0");
                        }

                        // The totals table must hold KEY_IVA_TYPE or this throws; "IVA_2" selects
                        // the bonus-applied total without IVA, anything else KEY_TOTAL.
                        if (hashTotales.get("KEY_IVA_TYPE").equals("IVA_2")) {
                            grandTotal = (Double) hashTotales.get("KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P");
                            StringBuilder totalText = new StringBuilder();
                            totalView.setText(totalText.append(HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    (Double) ListUtils.appendSymbolAndGet(currency, totalText, hashTotales, "KEY_ENCANTA_TOTAL_BONI_SIN_IVA_P")))
                                    .toString());
                        } else {
                            grandTotal = (Double) hashTotales.get("KEY_TOTAL");
                            StringBuilder totalText = new StringBuilder();
                            totalView.setText(totalText.append(HelperApp.formatAmount(Wizard_presupuesto_3_det.this,
                                    (Double) ListUtils.appendSymbolAndGet(currency, totalText, hashTotales, "KEY_TOTAL")))
                                    .toString());
                        }
                        int cant = products.size() + CommonUtils.sizeOfSharedValue();
                        AdapterUtils.appendToView(AdapterUtils.newBuilderWithInt(cant)
                                .append(" Producto").append(cant == 1 ? "" : "s"), currencySymbol, countLabel);
                    }
                } else {                           //Eliminación producto individual
                    // Price group of the removed product, used both to lower the group's quantity
                    // and to re-price the rest of that group.
                    String despre = AppDatabase.getInstance(Wizard_presupuesto_3_det.this).findDpaPrice(product.getDpa(), conditionEmpresa, client);
                    if (amountsByKey.get(despre) != null) {
                        amountsByKey.put(despre, amountsByKey.get(despre) - Double.parseDouble(product.getNumber()));
                    }
                    // Set to zero instead of removing the key, so updateProductDiscounts treats
                    // the product as dropped.
                    quantitiesByCode.put(product.getIdentificador(), 0d);
                    difference -= Double.parseDouble(product.getNumber());
                    products.remove(product);
                    // When products empties but shared values remain, only the list is cleared;
                    // otherwise the rest of the group is re-priced.
                    if (products.size() == 0) {
                        if (CommonUtils.sizeOfSharedValue() == 0) {
                            handleEmptyList(false);
                        } else {
                            adapter.items = new ArrayList<>();
                            adapter.notifyDataSetChanged();
                            updateEmptyListState();
                        }
                    } else {
                        updateProductDiscounts(despre);
                    }
                }
            }
        });
        builder.setNegativeButton("Cancelar", new ClickNoOpListenerB());
        Dialog dialog = builder.create();
        dialog.show();
        TextView mensajes = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        mensajes.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Shows or hides the toolbar actions together, and swaps the back arrow in or out with them.
     */
    public final void setActionsVisible(boolean b) {
        try {
            optionsMenu.findItem(R.id.action_search)
                    .setVisible(b);

            optionsMenu.findItem(R.id.action_search_code)
                    .setVisible(b);

            optionsMenu.findItem(R.id.action_sort)
                    .setVisible(b);

            optionsMenu.findItem(R.id.action_home)
                    .setVisible(b);

            // menuHome is only changed when a promotion is present.
            if (hasPromotion) {
                menuHome.setVisible(b);
            }

            String clienteConfig = AppDatabase.getInstance(Wizard_presupuesto_3_det.this).getClienteConfig(user.getPermisos().codigoempresa);
            // One client configuration value hides the account item regardless of b; otherwise it
            // needs both b and the account permission.
            if (clienteConfig.equals("razzini")) {
                accountMenuItem.setVisible(false);
            } else
                accountMenuItem
                        .setVisible(user.getPermisos().isAccountEnabled() && b);

            if (b) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            // Any exception, such as a null optionsMenu, is logged and the remaining steps are
            // skipped.
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Re-prices the products of price group despre after quantities change, then brings products,
     * adapter items, pendingCodes and selectedCount in line with quantitiesByCode.
     */
    public final void updateProductDiscounts(String despre) {
        ArrayList<String> vis = new ArrayList<>();
        ArrayList<ProductMinModel> listaEliminar = new ArrayList<>();
        boolean yaEstaEnCarrito = false;
        double cantidad;
        AppDatabase appDatabase = AppDatabase.getInstance(this);

        // Removals from adapter.items are collected in listaEliminar and applied after the loop,
        // so indexes stay valid while iterating.
        for (int i = 0; i < adapter.items.size(); i++) {
            String idPromo = adapter.items.get(i).getIdentificador();
            String idDespreTemp = appDatabase.findDpaPrice(adapter.items.get(i).getDpa(), conditionEmpresa, client);

            // Only items with a quantity entry in the same group are handled here; their
            // identifiers go into vis so the second loop skips them.
            if ((quantitiesByCode.get(idPromo) != null) && idDespreTemp.equals(despre)) {
                vis.add(idPromo);
                cantidad = quantitiesByCode.get(idPromo);
                // Only the first element of the discount lookup is kept; a quantity of 4.0 is
                // stored as formatNumber("4.0").
                String[] a = appDatabase.getDescuentoDespreaut(despre, conditionEmpresa, cantidad);

                adapter.items.get(i).setNumber(HelperApp.formatNumber(Wizard_presupuesto_3_det.this, String.valueOf(cantidad)));
                adapter.items.get(i).setDesprea(a[0]);

                // Nonzero quantity on an item not yet flagged "N" replaces or adds it to the cart;
                // zero on a flagged item undoes the selection; anything else just updates the
                // adapter row.
                if (cantidad != 0.0 && !adapter.items.get(i).getEnable().equals("N")) {
                    for (int j = 0; j < products.size(); j++) {
                        if (adapter.items.get(i).getIdentificador().equals(products.get(j).getIdentificador())) {
                            yaEstaEnCarrito = true;
                            adapter.items.get(i).setEnable("N");
                            products.remove(products.get(j));
                            // Inserting at the same index j keeps the cart order.
                            products.add(j, adapter.items.get(i));
                            break;
                        }
                    }
                    if (!yaEstaEnCarrito) {
                        selectedCount++;
                        pendingCodes.add(idPromo);
                    }
                } else if (cantidad == 0.0 && adapter.items.get(i).getEnable().equals("N")) {
                    selectedCount--;
                    pendingCodes.remove(idPromo);
                    ProductMinModel productoEliminar = adapter.items.get(i);
                    products.remove(productoEliminar);
                    listaEliminar.add(productoEliminar);
                } else {
                    adapter.replaceProduct(adapter.items.get(i));
                }

                mergeProductIntoList(adapter.items, adapter.items.get(i));

            }
            // Reset per item so one match does not carry over to the next.
            yaEstaEnCarrito = false;
        }
        for (int i = 0; i < listaEliminar.size(); i++) {
            adapter.items.remove(listaEliminar.get(i));
        }

        // Second pass over quantity entries the first loop did not handle, each loaded fresh from
        // the database.
        for (Map.Entry<String, Double> entry : quantitiesByCode.entrySet()) {
            if (!vis.contains(entry.getKey())) {

                final String idProducto = entry.getKey();
                // The first element of parseCursor's result is a list whose first ProductModel is
                // used; this lookup sits outside the try, so its failures propagate.
                List productos = (List) ProductModel.parseCursor(appDatabase.getProductForClient(client, entry.getKey(), false, bonusCode),
                        Wizard_presupuesto_3_det.this, client.getListapre(), bonusAmount001, bonusAmount101, bonusAmount201, client, bonusCode).get(0);
                ProductMinModel productMin;
                yaEstaEnCarrito = false;
                // Failures from here, such as an empty product list, are printed and that entry is
                // skipped.
                try {
                    productMin = ProductModel.toProductMin((ProductModel) productos.get(0));

                    // Zero quantity drops the product from cart and items, then merges the freshly
                    // loaded copy and moves to the next entry.
                    if (entry.getValue() == 0) {
                        selectedCount--;
                        pendingCodes.remove(entry.getKey());
                        ProductMinModel productoEliminado = findProductByCode(entry.getKey());
                        products.remove(productoEliminado);
                        adapter.items.remove(productoEliminado);
                        mergeProductIntoList(adapter.items, productMin);
                        continue;
                    }
                    // Already in the cart: replaced at the same index with the new quantity, the
                    // "N" flag and the discount tier.
                    for (int j = 0; j < products.size(); j++) {
                        if (productMin.getIdentificador().equals(products.get(j).getIdentificador())) {
                            yaEstaEnCarrito = true;
                            String[] a = appDatabase.getDescuentoDespreaut(despre, conditionEmpresa, entry.getValue());
                            productMin.setNumber(HelperApp.formatNumber(Wizard_presupuesto_3_det.this, entry.getValue() + ""));
                            productMin.setEnable("N");
                            productMin.setDesprea(a[0]);
                            products.remove(products.get(j));
                            products.add(j, productMin);
                            break;
                        }
                    }
                    // Not in the cart: counted, recorded as pending and appended to the adapter's
                    // items.
                    if (!yaEstaEnCarrito) {
                        selectedCount++;
                        pendingCodes.add(idProducto);
                        adapter.items.add(productMin);
                    }

                    mergeProductIntoList(adapter.items, productMin);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // If every product was dropped, empty-state handling runs once at the end.
        if (products.size() == 0) {
            handleEmptyList(false);
        }
    }
}
