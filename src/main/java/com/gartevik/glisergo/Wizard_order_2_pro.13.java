/*
 * Activity screen where products are browsed and added to an order for one client. setProductList
 * builds the ProductAdapter once and afterwards only swaps its data. The first build seeds the
 * order with the client's bonus and surcharge concepts. toggleListMode, driven by the autoLoad
 * flag, switches between the paged catalogue, which has an infinite-scroll footer, and a flat list
 * of added or imported products, keeping the catalogue list in savedProducts so it can be put
 * back. Tapping a product opens showProductOptions or showProductMenu, whose choices lead to
 * quantity editing, a price dialog, the discount dialog or the gallery. Barcode scanning and
 * discount pre-authorisation return to this activity through request codes 3 and 5.
 */
package com.gartevik.glisergo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import config.CommonUtils;
import helper.BadgeDrawable;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.Pagination;
import helper.SpanCountProvider;
import java.util.ArrayList;
import java.util.List;

import modelos.BonificacionRecargo;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_order_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener,
        Pagination.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    /**
     * Products the user has added. toggleListMode shows a copy of this list when it is not in
     * imported mode.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    /**
     * Imported products. They are shown by toggleListMode(true), which then replaces this field
     * with an empty list, so the size check that hides the extra menu items only passes again once
     * the list is refilled.
     */
    public ArrayList<ProductModel> allProducts;
    /**
     * Snapshot of the adapter's catalogue list, taken when switching to the added/imported view
     * and handed back to setProductList when switching back.
     */
    public ArrayList savedProducts;

    public ProductAdapter adapter;
    public UsuarioModel user;
    public ClienteModel client;
    public String[] cajaPetiquetaParts, optionLabels;
    public Intent intent;
    public FastScrollRecyclerView productList;
    /**
     * cajaProducto, defaultPriceList and defaultDiscount are passed unchanged to the adapter and
     * to the discount activity. defaultPriceList is sent as the "incrementar" extra and
     * defaultDiscount as "validarcantidad".
     */
    public String companyCode,mode = "",cajaProducto = "111000000",cs_prod_text,aux_wa_text,auxText,defaultPriceList = "1", defaultDiscount = "0";
    public boolean isAcopio, cs_prod_bool;
    public HelperApp helperApp;
    /**
     * autoLoad is true while the catalogue with infinite scroll is showing. toggleListMode
     * branches on it and inverts it as its last step.
     */
    public boolean filterActive2, autoLoad = true;
    public Handler handler;

    /**
     * currentPage2 is set to -1 each time the price dialog is opened from the product menu.
     */
    public int columnCount = 2,currentPage2,currentPage3 =0,rowCount;
    public boolean hasCaja;
    public FloatingActionButton fabFilterOne, fabFilterTwo, fabFilterThree;
    public Menu optionsMenu;
    public MenuItem menuCart, menuCart2, menuPrint, menuClear, menuFilter, menuFilter2, menuHelp;
    /**
     * minPrice, bonusB and averageCost are copied into the adapter's discount1, discount2 and
     * discount3 each time setProductList refreshes an existing adapter.
     */
    public double minPrice=0.0, bonusB=0.0, averageCost=0.0, totalAmount;

    /**
     * Static, so the value is shared by every instance of this activity. It is forwarded to the
     * discount pre-authorisation screen.
     */
    public static String dpaCondicionEmpresa;

    public List<String> categories2;
    public View rootView;
    public LinearLayout bottomBar2;
    public ArrayList<String> selectedFilters;
    public TextView totalText;
    public boolean isLoaded;

    public PedidoModel order;
    public com.google.android.material.floatingactionbutton.FloatingActionButton defaultFab;
    public ArrayList bonusList;

    public String currencySymbol;
    public Toolbar toolbar;
    public boolean filtersEnabled = true;

    public InfiniteScrollController infiniteScroller;
    public int viewMode;
    public List<ProductModel> allProducts2;
    public List<Object> displayItems;

    /**
     * Count shown on the cart badge, together with the shared-value count from CommonUtils.
     */
    public int selectedCount = 0;

    /**
     * Holds the price dialog currently open, so that its show and button listeners can reach it
     * through the activity.
     */
    public AlertDialog priceDialog;
    public ArrayList extraList;
    /**
     * Pending refresh task. It is removed from the handler when leaving the catalogue view so it
     * cannot run against the swapped list.
     */
    public RefreshRunnable refreshRunnable;

    /**
     * Supplies the "loading more" footer row for InfiniteScrollController. Each footer it creates
     * also stores its progress layout in the activity's circularprogressli field, so the activity
     * can show or hide that spinner. release has nothing to free.
     */
    public final class LoadingMoreFactory implements paging.LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview, parent, false);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            Wizard_order_2_pro.this.circularprogressli = layout;
            return new LoadingMoreViewHolder(view);
        }

        @Override
        public final void release() {

        }
    }

    /**
     * Shows the given products. On the first call it creates the adapter and attaches it to
     * productList. On later calls it reloads the bonus concepts and discount fields into the
     * existing adapter and swaps its list reference before notifying. client and user must already
     * be set, because their values are read while the adapter is built.
     */
    public final void setProductList(List<ProductModel> products) {
        if (adapter == null) {
            // Each value is a string passed to Double.parseDouble, so a null or non-numeric value
            // throws here. Concepts are only seeded when at least one of the four values is
            // positive.
            if (( Double.parseDouble(client.getRecargo()) > 0 || Double.parseDouble(client.getBonificacion()) > 0  ||  Double.parseDouble(client.getBonificacion101()) > 0 ||  Double.parseDouble(client.getBonificacion201()) > 0 )) {

                if (order == null) {
                    order = new PedidoModel();
                    order.cliente = client;
                }
                // Agregar las bonificaciones y recargos como conceptos a la lista de conceptos
                if (order.getConcepto("001") == null) {
                    // Concept 001 takes the general bonus when it is positive and otherwise the
                    // surcharge. For example, bonificacion "0" and recargo "3.5" give 3.5. Every
                    // concept is checked for presence first, so repeated calls never add
                    // duplicates.
                    Double bonus = Double.parseDouble( Double.parseDouble(client.getBonificacion()) > 0 ? client.getBonificacion() : client.getRecargo() );
                    BonificacionRecargo bf = new BonificacionRecargo("001", "B", "GEN", "0", bonus);
                    order.addConcepto(bf);
                }
                if (order.getConcepto("101") == null) {
                    Double bonus = Double.parseDouble(client.getBonificacion101());
                    BonificacionRecargo bf = new BonificacionRecargo("101", "B", "GEN", "0", bonus);
                    order.addConcepto(bf);
                }
                if (order.getConcepto("201") == null) {
                    Double bonus = Double.parseDouble(client.getBonificacion201());
                    BonificacionRecargo bf = new BonificacionRecargo("201", "B", "GEN", "0", bonus);
                    order.addConcepto(bf);
                }
            }

            String p_pedidos_descuento = user.getPermisos().p_pedidos_descuento;
            String descuento2 = user.getPermisos().descuento2;
            String descuento3 = user.getPermisos().descuento3;
            String descuento4 = user.getPermisos().descuento4;
            String descuento5 = user.getPermisos().descuento5;
            // The concepts list comes from the order when one exists, otherwise an empty list.
            // This way the adapter always receives a non-null list even for clients with no bonus
            // or surcharge.
            adapter = new ProductAdapter(-1, products, columnCount, cajaProducto, cajaPetiquetaParts, "", "", order != null ? order.getConceptos() : new ArrayList<BonificacionRecargo>(), client, defaultPriceList, isAcopio, companyCode, cs_prod_bool, cs_prod_text, aux_wa_text, hasCaja, defaultDiscount);
            // Existing child views are cleared before the new adapter is attached, so rows left
            // from an earlier layout are not reused.
            productList.removeAllViews();
            productList.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        } else {
            // This refresh path replaces only the data and discount fields. The adapter keeps the
            // column count, client and flags it was created with.
            adapter.loadRecargos(order != null ? order.getConceptos() : new ArrayList<BonificacionRecargo>());
            adapter.discount1 = minPrice;
            adapter.discount2 = bonusB;
            adapter.discount3 = averageCost;
            adapter.products = products;
            adapter.notifyDataSetChanged();
        }

        // The badge is only refreshed when something is selected. A zero count leaves the badge as
        // it was.
        if (selectedCount != 0) { updateBadge(); }
    }

    public LayerDrawable badgeDrawable;

    /**
     * Rebuilds the number on the cart icon. It reuses the BadgeDrawable already in the ic_badge
     * layer, or creates one if that layer holds something else. The shown number is selectedCount
     * plus CommonUtils.sizeOfSharedValue(), which counts as 0 if it throws. For example, 3
     * selected and 2 shared show "5". Nothing happens until badgeDrawable has been set.
     */
    public final void updateBadge() {
        if (badgeDrawable != null) {
            Drawable reuse = badgeDrawable.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;
            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(this);
            }

            int size_shared_prefs = 0;
            try { size_shared_prefs = CommonUtils.sizeOfSharedValue(); } catch (Exception e) { e.printStackTrace(); }
            badge.setText(String.valueOf(selectedCount + size_shared_prefs));

            // mutate() stops the layer drawable from sharing state with other users of the same
            // resource, so replacing the layer changes only this icon.
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    /**
     * Switches between the catalogue and the added/imported list, alternating on each call through
     * autoLoad. Leaving the catalogue unbinds infinite scroll, cancels the pending refresh, saves
     * the current list and hides the order menu actions. Returning rebuilds the infinite-scroll
     * controller, shows those actions again and restores the saved list.
     */
    public final void toggleListMode(boolean imported) {
        bottomBar2.setVisibility(View.GONE);
        if (autoLoad) {
            optionsMenu.findItem(R.id.action_agregados).setTitle("Lista de Productos");
            if (infiniteScroller != null) {
                infiniteScroller.unbind();
            }

            handler.removeCallbacks(refreshRunnable);
            isLoaded = false;
            // The list is copied here because setProductList later replaces adapter.products with
            // another list.
            savedProducts = new ArrayList(adapter.products);
            menuCart.setVisible(false);

            menuFilter.setVisible(false);
            menuFilter2.setVisible(false);
            menuClear.setVisible(false);
            menuPrint.setVisible(false);
            menuCart2.setVisible(false);
            menuHelp.setVisible(false);

            totalText.setVisibility(View.GONE);

            // The home, added-products, account, count and quick-load items are hidden only when
            // imported products exist. Otherwise they stay as they were.
            if (allProducts.size() > 0) {
                optionsMenu.findItem(R.id.action_home).setVisible(false);
                optionsMenu.findItem(R.id.action_agregados).setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
                optionsMenu.findItem(R.id.item_count).setVisible(false);
                optionsMenu.findItem(R.id.action_carga_rapida).setVisible(false);
            }

            if (imported)
            {
                toolbar.setTitle("Productos importados");
                setProductList(allProducts);
            }
            else
            {
                toolbar.setTitle("Productos agregados");
                // A copy is passed, so changes made to the adapter's list while in this view do
                // not alter selectedProducts itself.
                setProductList(new ArrayList(selectedProducts));
            }

            allProducts = new ArrayList<>();
        } else {
            toolbar.setTitle("");
            optionsMenu.findItem(R.id.action_agregados).setTitle("Productos Agregados");
            RecyclerView inner = productList;
            LoadingMoreFactory factory = new LoadingMoreFactory();
            // The controller is built from the list's current adapter and layout manager. Calling
            // this branch before either is set fails with IllegalStateException instead of
            // building a broken scroller.
            if (inner.getAdapter() == null) {
                throw new IllegalStateException("Adapter needs to be set!");
            } else if (inner.getLayoutManager() == null) {
                throw new IllegalStateException("LayoutManager needs to be set on the RecyclerView");
            } else {
                SpanCountProvider spanCountProvider = new SpanCountProvider(inner.getLayoutManager());
                infiniteScroller = new InfiniteScrollController(
                        inner, Wizard_order_2_pro.this, true, factory, spanCountProvider);
            }

            menuCart.setVisible(true);

            menuFilter.setVisible(true);
            menuFilter2.setVisible(true);
            menuClear.setVisible(true);
            menuPrint.setVisible(true);
            menuCart2.setVisible(true);
            menuHelp.setVisible(true);

            totalText.setVisibility(View.VISIBLE);

            optionsMenu.findItem(R.id.action_home).setVisible(true);
            optionsMenu.findItem(R.id.action_agregados).setVisible(true);
            optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(true);
            optionsMenu.findItem(R.id.item_count).setVisible(true);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(true);

            // The saved catalogue is restored after the scroller has been rebound, so the
            // controller watches the list it will page.
            setProductList(savedProducts);
        }

        autoLoad = !autoLoad;
    }

    /**
     * Opens the camera scanner in barcode mode. Its result comes back to onActivityResult under
     * request code 3.
     */
    public final void openBarcodeScanner() {
        Intent openCameraIntent = new Intent(getApplicationContext(), BarCodeActivity.class);
        openCameraIntent.putExtra("barcode", true);
        startActivityForResult(openCameraIntent, 3);
    }

    /**
     * Starts the discount pre-authorisation screen for one product. It passes the client, user,
     * product data and company settings, plus the given identifier as "idDespreaut". The result
     * comes back under request code 5.
     */
    public final void openDiscountAuth(String optional, ProductModel product) {
        Intent intent = new Intent(this, DescuentosPreAutActivity.class);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("dpa_productselected", product.getDpaData());
        intent.putExtra("codempresa", companyCode);
        intent.putExtra("incrementar",defaultPriceList);
        intent.putExtra("validarcantidad",defaultDiscount);
        intent.putExtra("condicionempresadespreaut",dpaCondicionEmpresa);
        intent.putExtra("cajaproducto",cajaProducto);
        intent.putExtra("etiquetas",cajaPetiquetaParts);
        intent.putExtra("idDespreaut",optional);
        startActivityForResult(intent, 5);
    }

    /**
     * Builds the discount view through helperApp.buildDiscountView, which returns a two-element
     * array: the view at index 0 and, at index 1, a Boolean that decides whether a positive button
     * is added. The negative button is always present. The show listener receives the dialog so it
     * can adjust its buttons or contents once shown.
     */
    public final void showDiscountDialog(String groupDto, String desc, String name, String code, double price, String tipoIncremento, String incremento, String bulto, ArrayList<String> dtoList) {
        Object[] results = helperApp.buildDiscountView(client,groupDto,desc,name,code,price,cajaProducto,cajaPetiquetaParts,companyCode,true,incremento,bulto,dtoList);
        View dialogView = (View) results[0];
        Boolean isDialog1 = (Boolean) results[1];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setTitle(getString(R.string.dialog_descuentos_titulo));
        if (isDialog1) {
            builder.setPositiveButton(getString(R.string.dialog_descuentos_btn1),
                    new EmptyCancelClickListener());
        }

        builder.setNegativeButton(getString(R.string.dialog_descuentos_btn2),
                new EmptyDismissClickListener());

        AlertDialog dialog = builder.create();


        dialog.setOnShowListener(new DiscountDialogShowListener(Wizard_order_2_pro.this, dialog));
        dialog.show();
    }

    /**
     * Stores the tapped row view in rootView before opening the dialog, so that code reacting to
     * the dialog can find the row it came from.
     */
    public final void showDiscountDialogFromView(View view, String groupDto, String desc, String name, String code, double price, String tipoIncremento, String incremento, String bulto, ArrayList<String> dtoList) {
        rootView = view;
        showDiscountDialog(groupDto,desc,name,code,price,tipoIncremento,incremento,bulto,dtoList);
    }

    /**
     * Warns that stock is missing. The dialog cannot be cancelled, so it only closes through Ok,
     * which starts a ProductLoadTask on the shared thread pool with the argument 0.
     */
    public final void showNoStockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_2_pro.this);

        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        View customTitle = HelperApp.createDialogTitle(Wizard_order_2_pro.this, "Atenci\u00f3n", false, false);
        builder.setCustomTitle(customTitle);
        builder.setMessage(getString(R.string.dialog_msjnostock));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                new ProductLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // The message view is looked up after show(), because the dialog's views are only created
        // when it is shown.
        TextView dialogTextView = dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(),"fonts/coolvetica_rg.ttf");
        dialogTextView.setTypeface(Typeface.DEFAULT);
    }

    public final void openGallery(String code, String name) {
        boolean connection_avail = HelperApp.isOnline(this, true);
        if (connection_avail) {
            Intent intent = new Intent(Wizard_order_2_pro.this, GalleryActivity.class);
            intent.putExtra("cliente", client);
            intent.putExtra("usuario",user);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos", mode);
            intent.putExtra("operacion", 3);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Chooses the option menu for a tapped product. Products with estado "N" go to
     * showProductMenu, which receives the price list string as the amount. Others get the
     * discounts entry only when the user's discount permission is not "0", the product has no
     * discount or discount code, and the order is not acopio. Every other case falls through to
     * the two-option menu at the end.
     */
    public final void showProductOptions(View view, ProductModel product, String pricelist) {
        rootView = view;
        if (product.getEstado().equals("N")) {
            showProductMenu(pricelist, product);
        } else {
            boolean showDescuentos;
            boolean p_pedidos_descuento = !user.getPermisos().p_pedidos_descuento.equals("0");
            if (p_pedidos_descuento) {
                if (product.getDescuento() == 0.0) {
                    if (product.getCodigoDescuento().equals("")) {
                        showDescuentos = true;
                        optionLabels = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
                        if (showDescuentos && !isAcopio) {
                            optionLabels = new String[]{getString(R.string.dialog_opcio_producto_modificar2), getString(R.string.dialog_opcio_producto_descuentos), getString(R.string.dialog_opcio_producto_ficha)};
                        }
                        // The six dto entries passed to the listener are dto to dto4 followed by
                        // the extra discount. The extra discount goes through Double.parseDouble,
                        // so "5" is passed on as "5.0" and a non-numeric value throws before the
                        // menu opens.
                        ArrayList dtoList = new ArrayList();
                        dtoList.add(String.valueOf(product.dto));
                        dtoList.add(String.valueOf(product.dto1));
                        dtoList.add(String.valueOf(product.dto2));
                        dtoList.add(String.valueOf(product.dto3));
                        dtoList.add(String.valueOf(product.dto4));
                        dtoList.add(String.valueOf(Double.parseDouble(product.getDescuentoExtra())));
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                        View dialogView = HelperApp.createDialogTitle(this, null, false, false);
                        builder.setCustomTitle(dialogView);
                        androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new ProductOptionClickListener4(this, pricelist, product, dtoList));
                        grupo_dto.create().show();
                        return;
                    }
                }
            }
            // Fallback menu with only modify and product sheet, used when the discount conditions
            // above are not all met.
            optionLabels = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};

            ArrayList dtoList = new ArrayList();
            dtoList.add(String.valueOf(product.dto));
            dtoList.add(String.valueOf(product.dto1));
            dtoList.add(String.valueOf(product.dto2));
            dtoList.add(String.valueOf(product.dto3));
            dtoList.add(String.valueOf(product.dto4));
            dtoList.add(String.valueOf(Double.parseDouble(product.getDescuentoExtra())));
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
            View dialogView = HelperApp.createDialogTitle(this, null, false, false);
            builder.setCustomTitle(dialogView);
            androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new ProductOptionClickListener4(this, pricelist, product, dtoList));
            grupo_dto.create().show();
        }

    }

    /**
     * Builds and shows the option menu for a product already in the order. Duplicate is offered
     * only when the parsed amount is not zero, and "Modificar Precio" only when the user has
     * p_main_modifprecio. For example, amount "2" with both discounts and price rights gives five
     * options, while amount "0" gives at most four. The listener dispatches on the label text, so
     * the same handler works whatever subset and order of labels was built.
     */
    public final void showProductMenu(String amount, ProductModel product) {
        boolean showDescuentos,modifPrecio;
        final ProductModel localproduct = product;
        boolean p_pedidos_descuento = !user.getPermisos().p_pedidos_descuento.equals("0");
        if (p_pedidos_descuento) {
            if (product.getDescuento() == 0.0) {
                if (product.getCodigoDescuento().equals("")) {
                    showDescuentos =true;
                    modifPrecio = user.getPermisos().p_main_modifprecio;
                    final String localamount = amount;
                    // amount must be numeric: Double.parseDouble throws on null or text, before
                    // any menu is shown.
                    boolean exactamount = Double.parseDouble(amount) != 0;
                    if (exactamount) {
                        optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Ficha"};
                        if (showDescuentos && modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
                        } else if (modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Ficha"};
                        } else if(showDescuentos) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
                        }
                    } else {
                        optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Ficha"};
                        if (showDescuentos && modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
                        } else if (modifPrecio) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
                        } else if(showDescuentos) {
                            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos", "Ver Ficha"};
                        }
                    }

                    ArrayList dtoList = new ArrayList();
                    dtoList.add(String.valueOf(product.dto));
                    dtoList.add(String.valueOf(product.dto1));
                    dtoList.add(String.valueOf(product.dto2));
                    dtoList.add(String.valueOf(product.dto3));
                    dtoList.add(String.valueOf(product.dto4));
                    dtoList.add(String.valueOf(Double.parseDouble(product.getDescuentoExtra())));

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new android.view.ContextThemeWrapper(Wizard_order_2_pro.this, R.style.AppTheme));
                    View customTitle = HelperApp.createDialogTitle(Wizard_order_2_pro.this, null, false, false);
                    builder.setCustomTitle(customTitle);
                    androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {

                            // The label is read from the optionLabels field at click time, so that
                            // field must not be reassigned by another menu while this one is open.
                            switch (optionLabels[which]) {
                                case "Modificar Cantidad y Descuentos": {
                                    // The clicked position is passed through, so the same call
                                    // serves both editing and duplicating.
                                    editOrderProduct(localamount, localproduct, which, null, Wizard_order_2_pro.this);
                                    break;
                                }
                                case "Modificar Precio": {
                                    double price = Double.parseDouble(localproduct.price);
                                    String code = localproduct.getCodigo();
                                    String name = localproduct.getName();
                                    LayoutInflater schedulesInflater = LayoutInflater.from(Wizard_order_2_pro.this);
                                    View customView = schedulesInflater.inflate(R.layout.dialog_ingresarprecio, null);
                                    // The description shows the code up to its first underscore,
                                    // so "A100_2" is displayed as "(A100) name".
                                    TextView descriptionText;
                                    (descriptionText = customView.findViewById(R.id.descripcion)).setText("(" + (code.contains("_") ? code.substring(0, code.indexOf("_")) : code) + ")" + " " + name);
                                    TextView currentPriceText = customView.findViewById(R.id.card_preciolista);
                                    final EditText nuevoprecio = customView.findViewById(R.id.nuevoprecio);
                                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;

                                    currentPriceText.setText(activity.currencySymbol + HelperApp.formatAmount(activity, price));
                                    // The field starts with the rounded current price, focused and
                                    // fully selected, so typing replaces the whole value.
                                    nuevoprecio.setText(String.valueOf(HelperApp.round(activity, price)));
                                    nuevoprecio.requestFocus();
                                    nuevoprecio.selectAll();
                                    currentPage2 = -1;
                                    nuevoprecio.setOnFocusChangeListener(new SelectAllOnFocusListener2(nuevoprecio));
                                    // The text watcher and key listener work on the same field.
                                    // They receive the activity so they can reach priceDialog and
                                    // the other shared state.
                                    nuevoprecio.addTextChangedListener(new WizardDecimalTextWatcher(activity, nuevoprecio));
                                    nuevoprecio.setOnKeyListener(new OrderBackspaceKeyListener(activity, nuevoprecio));
                                    android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(activity);
                                    builder2.setView(customView).setTitle("Modificar Precio");
                                    android.app.AlertDialog.Builder positiveBtn = builder2.setPositiveButton("Ok", new PriceOkListener());
                                    AlertDialog created = positiveBtn.setNegativeButton("CANCELAR", new CancelAndResetClickListener(activity)).create();
                                    // The dialog is stored on the activity before its show
                                    // listener is attached, because that listener and the buttons
                                    // reach it through this field.
                                    activity.priceDialog = created;
                                    activity.priceDialog.setOnShowListener(new PriceDialogShowListener2(activity, nuevoprecio));

                                    activity.priceDialog.getWindow().setSoftInputMode(5);
                                    // Cancellation is turned off, so only Ok or CANCELAR can close
                                    // the dialog and the reset done by CancelAndResetClickListener
                                    // cannot be skipped by tapping outside.
                                    activity.priceDialog.setCancelable(false);
                                    activity.priceDialog.show();

                                    break;
                                }
                                case "Duplicar Producto": {
                                    editOrderProduct(localamount, localproduct, which, null, Wizard_order_2_pro.this);
                                    break;
                                }
                                case "Ver Descuentos": {
                                    // Discounts are shown with the same six-entry dto list built
                                    // for this menu, and with the product's numeric price parsed
                                    // from its string.
                                    showDiscountDialog(localproduct.grupo_dto, localproduct.getCodigo(), localproduct.getName(), localproduct.getCodigoAlternativo(), Double.parseDouble(localproduct.price), localproduct.tipoincremento, localproduct.incremento, localproduct.getBulto(), dtoList);
                                    break;
                                }
                                case "Ver Ficha": {
                                    // The gallery is only opened when the device is online.
                                    // Otherwise openGallery shows a toast.
                                    openGallery(localproduct.getCodigo(), localproduct.getName());
                                    break;
                                }
                            }

                        }
                    });
                    grupo_dto.create().show();
                    return;
                }
            }
        }
        // This path is reached when the discount permission or the product's discount state rules
        // out discounts. showDescuentos is false here, so this menu never contains "Ver
        // Descuentos".
        showDescuentos = false;
        modifPrecio = user.getPermisos().p_main_modifprecio;
        final String localamount = amount;
        // The same amount rule applies as above: a non-zero amount adds "Duplicar Producto".
        boolean exactamount = Double.parseDouble(amount) != 0;
        if (exactamount) {
            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Ficha"};
            if (showDescuentos && modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            } else if (modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Ficha"};
            } else if(showDescuentos) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos", "Ver Ficha"};
            }
        } else {
            optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Ficha"};
            if (showDescuentos && modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos", "Ver Ficha"};
            } else if (modifPrecio) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Ficha"};
            } else if(showDescuentos) {
                optionLabels = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos", "Ver Ficha"};
            }
        }

        // The same six dto values are built as in the discount path, and the same parse rule
        // applies to the extra discount.
        ArrayList dtoList = new ArrayList();
        dtoList.add(String.valueOf(product.dto));
        dtoList.add(String.valueOf(product.dto1));
        dtoList.add(String.valueOf(product.dto2));
        dtoList.add(String.valueOf(product.dto3));
        dtoList.add(String.valueOf(product.dto4));
        dtoList.add(String.valueOf(Double.parseDouble(product.getDescuentoExtra())));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new android.view.ContextThemeWrapper(Wizard_order_2_pro.this, R.style.AppTheme));
        View customTitle = HelperApp.createDialogTitle(Wizard_order_2_pro.this, null, false, false);
        builder.setCustomTitle(customTitle);
        androidx.appcompat.app.AlertDialog.Builder grupo_dto = builder.setItems(optionLabels, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The handler matches the one above, so a change to either menu's actions has to
                // be made in both places.
                switch (optionLabels[which]) {
                    case "Modificar Cantidad y Descuentos": {
                        editOrderProduct(localamount, localproduct, which, null, Wizard_order_2_pro.this);
                        break;
                    }
                    case "Modificar Precio": {
                        // localproduct.price is a string, so it must be numeric or this choice
                        // throws before the dialog opens.
                        double price = Double.parseDouble(localproduct.price);
                        String code = localproduct.getCodigo();
                        String name = localproduct.getName();
                        LayoutInflater schedulesInflater = LayoutInflater.from(Wizard_order_2_pro.this);
                        View customView = schedulesInflater.inflate(R.layout.dialog_ingresarprecio, null);
                        TextView descriptionText;
                        (descriptionText = customView.findViewById(R.id.descripcion)).setText("(" + (code.contains("_") ? code.substring(0, code.indexOf("_")) : code) + ")" + " " + name);
                        TextView currentPriceText = customView.findViewById(R.id.card_preciolista);
                        final EditText nuevoprecio = customView.findViewById(R.id.nuevoprecio);
                        Wizard_order_2_pro activity = Wizard_order_2_pro.this;

                        currentPriceText.setText(activity.currencySymbol + HelperApp.formatAmount(activity, price));
                        nuevoprecio.setText(String.valueOf(HelperApp.round(activity, price)));
                        nuevoprecio.requestFocus();
                        nuevoprecio.selectAll();
                        // currentPage2 is reset here just as in the discount-path menu, so both
                        // price dialogs start from the same state.
                        currentPage2 = -1;
                        nuevoprecio.setOnFocusChangeListener(new SelectAllOnFocusListener2(nuevoprecio));
                        nuevoprecio.addTextChangedListener(new WizardDecimalTextWatcher(activity, nuevoprecio));
                        nuevoprecio.setOnKeyListener(new OrderBackspaceKeyListener(activity, nuevoprecio));
                        android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(activity);
                        builder2.setView(customView).setTitle("Modificar Precio");
                        android.app.AlertDialog.Builder positiveBtn = builder2.setPositiveButton("Ok", new PriceOkListener());
                        AlertDialog created = positiveBtn.setNegativeButton("CANCELAR", new CancelAndResetClickListener(activity)).create();
                        activity.priceDialog = created;
                        activity.priceDialog.setOnShowListener(new PriceDialogShowListener2(activity, nuevoprecio));

                        // The soft input mode is applied to the window before show(), so the
                        // keyboard setting is in place when the focused price field appears.
                        activity.priceDialog.getWindow().setSoftInputMode(5);
                        activity.priceDialog.setCancelable(false);
                        activity.priceDialog.show();

                        break;
                    }
                    case "Duplicar Producto": {
                        // Duplicating uses the same editor call as editing. Only the clicked
                        // position differs.
                        editOrderProduct(localamount, localproduct, which, null, Wizard_order_2_pro.this);
                        break;
                    }
                    case "Ver Descuentos": {
                        showDiscountDialog(localproduct.grupo_dto, localproduct.getCodigo(), localproduct.getName(), localproduct.getCodigoAlternativo(), Double.parseDouble(localproduct.price), localproduct.tipoincremento, localproduct.incremento, localproduct.getBulto(), dtoList);
                        break;
                    }
                    case "Ver Ficha": {
                        openGallery(localproduct.getCodigo(), localproduct.getName());
                        break;
                    }
                }

            }
        });
        // The menu is shown at once. The only work left is done by its click handler.
        grupo_dto.create().show();

    }
}
