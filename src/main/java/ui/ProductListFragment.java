/*
 * Shows the products of the promotion chosen in the hosting activity, which must implement
 * ProductListCallbacks. onCreateView sets up the list and starts LoadProductsTask. The task
 * queries the database off the main thread and tallies totals for promotion codes "8" and "2" into
 * the fragment's fields. On the main thread it builds a PromoProductAdapter and posts a runnable
 * that copies those fields into the activity's cart and summary. When refreshing is true, the task
 * instead copies fresh discount values onto the items the adapter already holds.
 */
package ui;

import adaptadores.PromoProductAdapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.gartevik.glisergo.R;

import dialogs.ProgressWaitDialog;

import helper.AppConstants;
import helper.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.PromocionModel;
import modelos.UsuarioModel;

public class ProductListFragment extends Fragment {

    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Replaced on each load by element 0 of the query result; onPostExecute and the posted
     * runnables read it after doInBackground sets it.
     */
    public List<ProductModel> products = new ArrayList<>();
    public PromoProductAdapter productAdapter;
    /**
     * Picks the background branch: false collects new products and totals, true updates the
     * adapter's existing items. True needs productAdapter to exist already, and doInBackground
     * resets the flag to false when done.
     */
    public boolean refreshing;
    /**
     * Copies of items whose enable flag is "N", plus the third result list unless the promo code
     * is "7"; the posted runnables put these into the activity's cart.
     */
    public final ArrayList<ProductModel> newProducts = new ArrayList<>();
    /**
     * Distinct codes of "N" items in a promotion "2", passed to showSummary.
     */
    public final ArrayList<String> productCodes = new ArrayList<>();
    /**
     * For promotion "2", the promo discount of the last "N" item seen, because each later item
     * overwrites it.
     */
    public double discountRate = 0.0d;
    /**
     * For promotion "2", the sum of quantity divided by increment over "N" items; for example,
     * quantity "12" with increment "6" adds 2.0.
     */
    public double totalQuantity = 0.0d;
    /**
     * For promotion "8", the sum of quantity divided by cantpromo over "N" items; handed to
     * setOriginCount.
     */
    public double totalAmount = 0.0d;
    /**
     * For promotion "8", the quantity per product code of "N" items; a repeated code keeps its
     * last value.
     */
    public final HashMap<String, Double> customPrices = new HashMap<>();
    public ProductListCallbacks listener;
    /**
     * Position of the first product whose code equals the filter code, or 0 when none matches;
     * ProductListUpdateRunnable scrolls to it.
     */
    public int selectedIndex;

    /**
     * Callback interface implemented by the Activity to supply data and
     * receive state updates from the product list fragment.
     */
    public interface ProductListCallbacks {
        void selectTab(int position);

        void prepareLoad();

        /**
         * Read by index in onPostExecute and cast to int, String, String[] and Boolean, so each
         * element's type must match its cast.
         */
        Object[] getExtras2();

        ArrayList getProducts();

        boolean isEditable();

        ClienteModel getClient();

        /**
         * Only index 2 is read here, and it is passed to the adapter.
         */
        String[] getData();

        /**
         * Index 0 is a product code to preselect; an empty string means no preselection.
         */
        String[] getFilterValues();

        void updateCount(int count);

        PromocionModel getPromotion();

        double getDiscountPercent();

        ArrayList<BonificacionRecargo> getBonuses();

        ArrayList<ProductModel> getCart();

        void updateStatus(int position, ProductModel item, boolean selected);

        /**
         * Called from doInBackground, so it runs off the main thread, as do prepareLoad and
         * updateStatus.
         */
        void updateProductLists(ArrayList<ProductModel> cart, ArrayList<ProductModel> bonuses);

        AppBarLayout getAppBar();

        void refreshSummary();

        void showSummary(ArrayList<String> productCodes, double discountRate, double totalQuantity);

        void setAppliedAmount(double value);

        void setOriginCount(double count);

        void onProductsLoaded2();

        UsuarioModel getUsuario();

    }

    public ProductListFragment() {
    }

    /**
     * Inflates the products tab and starts the async load that queries
     * products matching the selected promotion.
     */
    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle extras) {
        View root = inflater.inflate(R.layout.frag_promociones, container, false);
        // The cast throws ClassCastException if the hosting activity does not implement
        // ProductListCallbacks.
        listener = (ProductListCallbacks) getActivity();
        emptyView = root.findViewById(R.id.empty_view);
        emptyView.setText(String.format(getString(R.string.promocion_no_products), AppConstants.productsLabel));
        recyclerView =  root.findViewById(R.id.reciclador);
        // Orientation 1 is vertical, and false keeps the normal item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        refreshing = false;

        LoadProductsTask loadTask = new ProductListFragment.LoadProductsTask();
        // Every phase of the task reads listener, so it must be assigned before this call.
        loadTask.execute(new Void[0]);
        // Tab 1 is the products tab; onResume selects it again.
        listener.selectTab(1);
        return root;
    }

    public final class LoadProductsTask extends AsyncTask<Void, Void, Void> {
        public ProgressWaitDialog dialog;
        /**
         * Exposes the outer fragment so that the posted runnables can reach its state through the
         * task.
         */
        public final ProductListFragment fragment = ProductListFragment.this;

        /**
         * Shows a progress dialog while the product query runs
         * off the main thread.
         */
        @Override protected void onPreExecute() {
            dialog = new ProgressWaitDialog(getContext(), getString(R.string.cargando_informacion), false);
            dialog.show();
        }

        /**
         * Queries products for the current promotion client, tracks new
         * products and refreshes already-loaded items when re-loading.
         */
        @Override protected Void doInBackground(Void... aVoids) {
            listener.prepareLoad();
            // Element 0 of the untyped result holds the products and element 2 an extra list that
            // is merged into the cart; element 1 is not read here.
            ArrayList promoResult = AppDatabase.getInstance(getContext()).queryPromoProducts(listener.getPromotion(), listener.getClient(), "", listener.getProducts(), listener.isEditable());
            products = (List<ProductModel>) promoResult.get(0);
            // Snapshot so the refresh branch can remove matched entries without changing products.
            ArrayList<ProductModel> initialProducts = new ArrayList<>(products);
            if (!refreshing) {
                for (ProductModel item : products) {
                    if (item.getEnable().equals("N")) {
                        newProducts.add(item.copy());
                    }
                    // Switches on the String promo code; any code other than "8" or "2" only adds
                    // to newProducts.
                    switch (listener.getPromotion().getPromo()) {
                        case "8":
                            if (item.getEnable().equals("N")) {
                                // For example, quantity "10" with cantpromo 5 adds 2.0; a
                                // non-numeric quantity makes parseDouble throw and ends the task.
                                totalAmount = totalAmount + Double.parseDouble(item.getCantidad()) / item.getCantpromo();
                                customPrices.put(item.getCode(), Double.parseDouble(item.getCantidad()));
                                break;
                            }
                            break;
                        case "2":
                            if (item.getEnable().equals("N")) {
                                totalQuantity = totalQuantity + (Double.parseDouble(item.getCantidad()) / Double.parseDouble(item.incremento));
                                discountRate = item.getDtopromo();
                                if (!productCodes.contains(item.getCode())) {
                                    productCodes.add(item.getCode());
                                }
                                break;
                            }
                            break;
                    }
                }
                // Code "7" neither sends the lists to the activity nor adds the third result list
                // to newProducts.
                if (!listener.getPromotion().getPromo().equals("7")) {
                    // A copy is passed, so the addAll on the next line does not reach the list the
                    // activity received.
                    listener.updateProductLists(new ArrayList<>(newProducts), (ArrayList) promoResult.get(2));
                    newProducts.addAll((ArrayList) promoResult.get(2));
                }
            } else {
                // Each adapter item takes the discounts of the first fresh product with the same
                // code; items with no match keep their old values.
                for (ProductModel item2 : productAdapter.products) {
                    for (ProductModel item3 : initialProducts) {
                        if (item3.getCode().equals(item2.getCode())) {
                            // Actualiza descuentos
                            item2.dto = item3.dto;
                            item2.dto1 = item3.dto1;
                            item2.dto2 = item3.dto2;
                            item2.dto3 = item3.dto3;
                            item2.dto4 = item3.dto4;
                            item2.setDtopromo(item3.getDtopromo());
                            // Both calls run on the background thread, once per matched item.
                            listener.updateStatus(0, item2, false);
                            productAdapter.applyPromotion(null, item2, item2.incremento, true, true, item2.getCantidad(), item2.getCantidad());
                            // The break that follows stops the inner for-each before it iterates
                            // the list it just changed.
                            initialProducts.remove(item3);
                            break;
                        }
                    }
                }
            }
            refreshing = false;
            return null;
        }

        /**
         * Creates the adapter with promotion-specific parameters, applies the
         * optional code filter to pre-select a product, and notifies the activity.
         */
        @Override protected void onPostExecute(Void aVoid) {
            dialog.dismiss();
            // An empty result shows the empty view and builds no adapter.
            if (products.size() != 0) {
                // The adapter is built once; later loads only call notifyDataSetChanged.
                if (productAdapter == null) {
                    // Read alongside the adapter arguments but not passed to it
                    String extraValue = (String) listener.getExtras2()[4];
                    String orderDiscount = listener.getUsuario().getPermisos().p_pedidos_descuento;
                    String discount2 = listener.getUsuario().getPermisos().descuento2;
                    String discount3 = listener.getUsuario().getPermisos().descuento3;
                    String discount4 = listener.getUsuario().getPermisos().descuento4;
                    String discount5 = listener.getUsuario().getPermisos().descuento5;
                    // Arguments come by position from getExtras2 indices 0–3 and 5–9 and from
                    // getData index 2.
                    productAdapter = new PromoProductAdapter(listener.getPromotion(),
                            getContext(),
                            products,
                            (int) listener.getExtras2()[0],
                            (String) listener.getExtras2()[1],
                            (String[]) listener.getExtras2()[2],
                            listener.getBonuses(),
                            listener.getClient(),
                            (String) listener.getExtras2()[3],
                            listener.getData()[2],
                            (Boolean) listener.getExtras2()[5],
                            (String) listener.getExtras2()[6],
                            (String) listener.getExtras2()[7],
                            (Boolean) listener.getExtras2()[8],
                            (String) listener.getExtras2()[9]);
                    recyclerView.setAdapter(productAdapter);
                    String param = listener.getFilterValues()[0];
                    // A non-empty code selects a row to scroll to; with no match, selectedIndex
                    // stays 0.
                    if (!param.equals("")) {
                        selectedIndex = 0;
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getCode().equals(param)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        // The post runs on the main thread after this method returns, once the new
                        // adapter is attached.
                        recyclerView.post(new ProductListUpdateRunnable(this));
                    } else {
                        recyclerView.post(new ProductListUpdateNoExpandRunnable(this));
                    }
                    // Runs before the posted runnable, so the cart and summary are not yet updated
                    // at this point.
                    listener.onProductsLoaded2();
                } else {
                    productAdapter.notifyDataSetChanged();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Reported for both empty and non-empty results.
            listener.updateCount(products.size());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        listener.selectTab(1);
    }

}
