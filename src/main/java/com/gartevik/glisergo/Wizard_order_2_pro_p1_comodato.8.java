/*
 * Drives the product-selection step of a comodato order: it builds the options menu with a text
 * search, a numeric code search, an item-count badge and an optional campaign icon fetched from
 * the server, then routes each menu action to filtering, syncing, toggling views or the next
 * activity. Selection markers, the pager, its adapter and the client, user and comodato live in
 * static fields, so every instance of the screen shares them; onDestroy and, when resumeReset is
 * set, onResume put the markers back to "-1". A refresh runnable is posted 3000 ms after each
 * resume and removed on pause, but only when modo is not "Editar". Closing either search view
 * clears the text filter and starts a ProductLoadTask.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter2;
import adaptadores.ProductAdapter5;
import adaptadores.ProductListAdapter2;
import adaptadores.ProductPagerAdapter;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import upload.ImageUploadTask;
import viewholders.ProductDetailHolder;

/**
 * Both search views register this activity as their query listener, and the two callback
 * interfaces are served by onProductAction, getUsuario and getOperacion further down.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener,
        ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {

    /**
     * Working list of the order's products; item_count scans it for quantities and it is passed
     * whole to the quick-load screen.
     */
    public ArrayList<ProductModel> products2;
    public String codigoEmpresa;
    public String codigoCategorias;
    public List<ProductModel> allProducts;
    public List<String> categoryNames;
    public List<String> allBrands;
    public List<String> filterValues;
    public LinkedHashMap<String, ArrayList<String>> categoryIndex;
    public String groupKey;
    /**
     * Any value other than "Editar" enables the periodic refresh in onResume; the value is also
     * forwarded as the "mode" extra.
     */
    public String modo = "";
    public String imageModel;
    public String campaignImage;
    public String imageFolder;
    public String clientCode;
    /**
     * Opening the text search sets this to 3, while opening the code search sets it to 1 or 2
     * depending on boxConfig.
     */
    public int columnasGrid;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts2;
    public MenuItem itemBuscar;
    public MenuItem barcodeItem;
    public MenuItem filterItem;
    public MenuItem sincItem;
    public MenuItem volcadoItem;
    public MenuItem itemMenu;
    /**
     * Flipped on every action_visual tap and decides which icon that tap shows.
     */
    public boolean filtrando;
    public MenuItem itemFiltro;
    public MenuItem itemCountItem;
    public TextView countView;
    public SearchView searchView;
    public SearchView codeSearchView;
    public Menu optionsMenu;
    public ProductLoadTask currentTask;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabCategoria;
    public FloatingActionButton fabMarca;
    public FloatingActionButton fabProveedor;
    public FloatingActionButton fabOrden;
    public FloatingActionButton fabDescuento;
    public FloatingActionButton fabEspecie;
    public FloatingActionButton fabLimpiar;
    public HashMap<String, ProductoMasComprado> masComprados;

    public String categoryKey;
    public int homeIndex;
    public String[] filterOptions;
    /**
     * While true, closing a search view leaves the product list as it is instead of reloading it.
     */
    public boolean esPrimeraVez;
    public int columns = 2;
    /**
     * Read by position; with this nine-character default, boxConfig.length() > 9 is false, so the
     * code search uses 2 columns.
     */
    public String boxConfig = "111000000";
    public double descuentoActual = 0;
    public double globalDiscount2 = 0;
    public double deudaCliente = 0;
    public String criterioOrden;
    public String validateQuantity = "0";
    public LayerDrawable badgeDrawable;

    public final Handler manejador;
    /**
     * Posted on resume and removed on pause through manejador, so it never runs while the screen
     * is paused outside "Editar" mode.
     */
    public final RefreshRunnable refreshRunnable;

    public static ProductPagerAdapter productAdapter;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static ComodatoModel comodato;
    /**
     * true while the full pager is shown; action_agregados flips it to switch to and from the list
     * of added products.
     */
    public static boolean firstLoad = true;
    public static String lastQuery = "";
    /**
     * Holds active filter keys; the entry "1" is removed whenever a search view is closed.
     */
    public static ArrayList<String> activeFilters;
    public static String filterText;
    public static boolean reloadPending;
    public static ViewPager pager;
    public static TextView filterLabel;
    public static boolean acopio;
    public static int lastCategory = -1;
    public static int lastBrand = -1;
    public static int lastSupplier = -1;
    public static int lastSort = -1;
    public static boolean resumeReset = false;
    /**
     * "-1" means nothing is selected; these markers are cleared together in onDestroy and in
     * onResume when resumeReset is true.
     */
    public static String codigoSeleccionado = "-1";
    public static String lastDiscountFilter = "-1";
    public static String especieSeleccionada = "-1";
    public static String proveedorSeleccionado = "-1";

    public EditText codeInput;
    public EditText searchInput;
    public EditText descuento5;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        itemBuscar = menu.findItem(R.id.action_search);
        itemFiltro = menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);
        // The count item's icon must be a LayerDrawable or this cast throws; it is stored before
        // updateBadge runs below, which relies on it.
        LayerDrawable icon = (LayerDrawable) itemCountItem.getIcon();
        badgeDrawable = icon;
        itemMenu = menu.findItem(R.id.action_visual).setVisible(false);
        volcadoItem = menu.findItem(R.id.action_volcado);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        sincItem = menu.findItem(R.id.action_sinc).setVisible(true);
        volcadoItem.setVisible(false);

        if (client.getCargaRapida() == 0) {
            // ocultar “Carga Rápida” y mantener “Home” visible
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            // Flag 2 is SHOW_AS_ACTION_ALWAYS, which keeps Home in the action bar once the
            // quick-load entry is hidden.
            menu.findItem(R.id.action_home).setShowAsActionFlags(2);
        }

        // The demo client never gets barcode scanning or the account screen; for other clients
        // AppUtils decides per user whether the account item is visible.
        if (clientCode.equals("clientedemo")) {
            barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem cuentaItem = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, cuentaItem);
        }

        updateBadge();

        searchView = (SearchView) itemBuscar.getActionView();
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button))
                    .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // cuando toca la lupa de búsqueda de cuerpo del producto
                    columnasGrid = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            // Returning false keeps the SearchView's default close behaviour; the reload starts
            // with argument 1 once the text filter and lastQuery are cleared.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!esPrimeraVez) {
                        activeFilters.remove("1");
                        lastQuery = "";
                        currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        codeSearchView = (SearchView) itemFiltro.getActionView();
        if (codeSearchView != null) {
            codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ((ImageView) codeSearchView.findViewById(R.id.search_button))
                    .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Uses the tenth character of boxConfig: for "1110000001" it is "1", giving
                    // one column; shorter strings or any other character give two.
                    columnasGrid = boxConfig.length() > 9
                            && boxConfig.substring(9, 10).equals("1") ? 1 : 2;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!esPrimeraVez) {
                        activeFilters.remove("1");
                        lastQuery = "";
                        currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        final MenuItem campanaItem = menu.findItem(R.id.action_campana);
        // The campaign icon is loaded only when a campaign name is set and the client's campana
        // flag equals 1.
        if (!campaignImage.equals("") && client.getCampana() == 1) {
            String dominio = "";
            // The inner try-with-resources closes the cursor; any failure while reading it drops
            // to the outer catch, which puts the literal "ocupado" in dominio.
            try {
            try (Cursor cursor = AppDatabase.getInstance(this)
                        .getAppMaster("SERVER")) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The domain is taken from column index 3 of the first "SERVER" row; with no
                    // rows dominio stays empty.
                    dominio = cursor.getString(3);
                }
            }
            } catch (Exception ex) {
                ex.printStackTrace();
                dominio = "ocupado";
            }

            String empresa = AppDatabase.getInstance(this)
                    .resolveEmpresa(codigoEmpresa);

            new HelperApp<>(this).init();
            // The image URL is built from the domain, the "/uploads/" path and the company
            // resolved from codigoEmpresa.
            String uploadUrl = HelperApp.buildUrl(dominio, "/uploads/", empresa);

            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(this).asDrawable();
            request.load(uploadUrl);
            request.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    Drawable drawable = (Drawable) resource;
                    campanaItem.setIcon(drawable);
                    campanaItem.setTitle(campaignImage);
                    campanaItem.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(1);
                    menu.findItem(R.id.action_home).setShowAsAction(1);
                }

                @Override
                public final void onLoadCleared(Drawable drawable) {
                }
            });
        }

        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }

        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public final void onDestroy() {
        // Resets the shared selection markers, so a new instance of the screen starts with no
        // category, brand, supplier or discount filter chosen.
        super.onDestroy();
        descuentoActual = 0;
        globalDiscount2 = 0;
        deudaCliente = 0;
        lastCategory = -1;
        lastBrand = -1;
        lastSupplier = -1;
        codigoSeleccionado = "-1";
        lastDiscountFilter = "-1";
        especieSeleccionada = "-1";
        proveedorSeleccionado = "-1";
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every case falls through to super.onOptionsItemSelected, whose result is the return
        // value.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_agregados:
                // With no products and the full pager showing, the toggle does nothing and
                // firstLoad stays as it is.
                if (products2.size() <= 0 && firstLoad) break;

                if (firstLoad) {
                    // Takes a shallow copy of the pager's grouped map, so the full view can be
                    // rebuilt later; the lists inside it are shared, not copied.
                    groupedProducts2 = new LinkedHashMap<>(productAdapter.groupedProducts);
                    itemBuscar.setVisible(false);
                    itemFiltro.setVisible(false);
                    barcodeItem.setVisible(false);
                    volcadoItem.setVisible(false);
                    filterItem.setVisible(false);
                    sincItem.setVisible(false);
                    countView.setVisibility(View.GONE);
                    List<ProductModel> list = new ArrayList<>(products2);
                    refreshProductList(list, false);
                } else {
                    itemBuscar.setVisible(true);
                    itemFiltro.setVisible(true);
                    barcodeItem.setVisible(true);
                    volcadoItem.setVisible(true);
                    filterItem.setVisible(true);
                    sincItem.setVisible(true);
                    countView.setVisibility(View.VISIBLE);
                    new ArrayList<ProductModel>();
                    // Rebuilds the pager adapter from the saved map, keeping the current list/grid
                    // choice and, on the next line, the sort key.
                    productAdapter = new ProductPagerAdapter(this, groupedProducts2, groupKey, codigoCategorias, columns, boxConfig, filterOptions, categoryKey, client, imageModel, productAdapter.isSingleList, codigoEmpresa, validateQuantity);
                    productAdapter.sortKey = criterioOrden;
                    pager.removeAllViews();
                    pager.setAdapter(productAdapter);
                    // The label shows the title of page 0, since the new adapter starts on its
                    // first page.
                    filterLabel.setText(productAdapter.getPageTitle(0));
                }
                firstLoad = !firstLoad;
                break;

            case R.id.action_filtro:
                setMenuVisibility(false);
                // The floating filter menu is made visible and expanded with animation.
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);
                break;

            case R.id.action_barcode:
                openBarcodeScanner();
                break;

            case R.id.action_campana:
                Intent campanaIntent = new Intent(this, CampanaActivity.class);
                campanaIntent.putExtra("usuario", user);
                campanaIntent.putExtra("cliente", client);
                startActivity(campanaIntent);
                break;

            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, user);
                    break;
                }

                HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
                break;

            case R.id.action_cuentacorriente:
                Intent ficha = new Intent(this, FichaActivity.class);
                ficha.putExtra("usuario", user);
                ficha.putExtra("cliente", client);
                ficha.putExtra("from", -1);
                startActivity(ficha);
                break;

            case R.id.action_sinc:
                // Syncing starts only when HelperApp reports the device online; otherwise a toast
                // shows the connection message.
                if (HelperApp.isOnline(this, true)) {
                    new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_carga_rapida:
                // saveComodato runs before the quick-load screen opens, and that screen gets every
                // setting it needs as extras; request code 1 is the same one the detail step uses.
                saveComodato();
                Intent rapida = new Intent(this, CargaRapidaComodatoActivity.class);
                rapida.putExtra("cliente", client);
                rapida.putExtra("usuario", user);
                rapida.putExtra("bonificacionsave", descuentoActual);
                rapida.putExtra("bonificacionsave1", globalDiscount2);
                rapida.putExtra("bonificacionsave2", deudaCliente);
                rapida.putExtra("productos", products2);
                rapida.putExtra("mostrarstock", columns);
                rapida.putExtra("etiquetas", filterOptions);
                rapida.putExtra("cajaproducto", boxConfig);
                rapida.putExtra("incrementar", categoryKey);
                rapida.putExtra("validarcantidad", validateQuantity);
                rapida.putExtra("modimgprod", imageModel);
                rapida.putExtra("isacopio", acopio);
                rapida.putExtra("home", homeIndex);
                rapida.putExtra("comprobante padre", comodato);
                rapida.putExtra("mode", modo);
                startActivityForResult(rapida, 1);
                break;

            case R.id.action_visual:
                // The icon is chosen from filtrando before it flips, and isSingleList is flipped
                // separately on the adapter.
                if (filtrando) {
                    itemMenu.setIcon(getDrawable(R.mipmap.grid_icon));
                } else {
                    itemMenu.setIcon(getDrawable(R.mipmap.list_icon));
                }
                ProductPagerAdapter adapter = Wizard_order_2_pro_p1_comodato.productAdapter;
                boolean previous = filtrando;
                adapter.isSingleList = !adapter.isSingleList;
                int i = 0;
                // Walks the pages by index, so the pageRecyclers and pageAdapters keys must run
                // 0..n-1, or get(i) returns null.
                while (true) {
                    LinkedHashMap<Integer, RecyclerView> recyclers = adapter.pageRecyclers;
                    if (i >= recyclers.size()) break;
                    LinkedHashMap<Integer, RecyclerView.Adapter<ProductDetailHolder>> adapters = adapter.pageAdapters;
                    if (adapter.isGrouped) {
                        ProductListAdapter2 listAdapter = (ProductListAdapter2) adapters.get(i);
                        // XOR with true flips the boolean, and the mode flag swaps between 0 and 1
                        // at the same time.
                        listAdapter.keyMode ^= true;
                        listAdapter.listMode = listAdapter.listMode == 0 ? 1 : 0;
                    } else {
                        // Non-grouped pages must hold ProductAdapter5 instances, or this cast
                        // throws.
                        ProductAdapter2 pageAdapter = (ProductAdapter5) adapters.get(i);
                        pageAdapter.linearMode ^= true;
                        pageAdapter.layoutType = pageAdapter.layoutType == 0 ? 1 : 0;
                    }
                    // The single-list view uses a vertical list, and the grouped view uses a
                    // two-column grid; notifyDataSetChanged then rebinds the rows in the new
                    // layout.
                    recyclers.get(i).setLayoutManager(adapter.isSingleList
                            ? new LinearLayoutManager(recyclers.get(i).getContext())
                            : new GridLayoutManager(recyclers.get(i).getContext(), 2));
                    adapters.get(i).notifyDataSetChanged();
                    i++;
                }
                // Gives the same result as negating filtrando; the value is read again on the next
                // tap.
                filtrando = !previous;
                break;

            // fabMenu.close(true) is called before the selection is checked, so it runs even when the
            // "must select a product" dialog follows.
            case R.id.item_count:
                fabMenu.close(true);
                if (products2.size() > 0) {
                    int count = 0;
                    // Stops at the first product with a quantity above 0 that is not disabled
                    // ("N"); such a product means the comodato still has unconfirmed items.
                    for (int idx = 0; idx < products2.size(); idx++) {
                        String cantidad = products2.get(idx).getNumber();
                        String habilitado = products2.get(idx).getEnable();
                        // The isEmpty check comes first because Float.valueOf throws
                        // NumberFormatException on an empty string; any other non-numeric quantity
                        // still throws.
                        if (!cantidad.isEmpty() && Float.valueOf(cantidad) > 0.0f
                                && !habilitado.equals("N")) {
                            count = 1;
                            break;
                        }
                    }

                    if (count == 1) {
                        AlertDialog.Builder confirmacion = new AlertDialog.Builder(this);
                        confirmacion.setCustomTitle(HelperApp.createDialogTitle(this,
                                getString(R.string.dialog_pago_tit), false, false));
                        confirmacion.setIcon(R.mipmap.ic_warning_black_24dp);
                        confirmacion.setMessage("Su comodato tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al comdato.");
                        confirmacion.setCancelable(false);
                        // "Sí" goes on through ComodatoConfirmListener2, and "No" only closes the
                        // dialog.
                        confirmacion.setPositiveButton("Sí", new ComodatoConfirmListener2(this));
                        confirmacion.setNegativeButton("No", new NoOpDialogListener6());
                        AlertDialog dialog = confirmacion.create();
                        dialog.show();
                        TextView message = dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        Typeface typeface = Typeface.DEFAULT;
                        message.setTypeface(typeface);
                    } else {
                        ArrayList<ProductModel> seleccionados = new ArrayList<>();
                        int idx = 0;
                        // addProductAndSum returns the next index to visit, so it must return a
                        // value greater than idx or this loop never ends.
                        while (products2 != null && idx < products2.size()) {
                            ProductModel actual = products2.get(idx);
                            idx = AppUtils.addProductAndSum(actual, seleccionados, idx, 1);
                        }
                        // Opens the detail step with the collected products under the "productos
                        // min" extra, using request code 1.
                        Intent detalle = new Intent(this, Wizard_order_3_det_comodato.class);
                        detalle.putExtra("cliente", client);
                        detalle.putParcelableArrayListExtra("productos min", seleccionados);
                        detalle.putExtra("usuario", user);
                        detalle.putExtra("comprobante padre", comodato);
                        detalle.putExtra("mode", modo);
                        detalle.putExtra("isacopio", acopio);
                        detalle.putExtra("home", homeIndex);
                        startActivityForResult(detalle, 1);
                    }
                } else {
                    Dialog dialog = HelperApp.createMessageDialog(this,
                            getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    // createMessageDialog may return null, and in that case no dialog is shown.
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // In "Editar" mode nothing was posted in onResume, so there is nothing to remove here.
        if (!modo.equals("Editar")) {
            manejador.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!modo.equals("Editar")) {
            this.manejador.postDelayed(this.refreshRunnable, 3000);
        }
        // resumeReset is static, so any screen that sets it makes this one clear its selection
        // markers on the next resume.
        if (resumeReset) {
            lastCategory = -1;
            lastBrand = -1;
            lastSupplier = -1;
            codigoSeleccionado = "-1";
            lastDiscountFilter = "-1";
            especieSeleccionada = "-1";
            proveedorSeleccionado = "-1";
        }
    }

    public static ProductAdapter2 currentPageAdapter() {
        // Pages are tagged "view" plus their index, so page 2 is found by "view2"; if no view has
        // that tag, findViewWithTag returns null and getAdapter throws.
        RecyclerView recycler = (RecyclerView) pager.findViewWithTag("view" + pager.getCurrentItem());
        return (ProductAdapter2) recycler.getAdapter();
    }

    @Override
    public final void onProductAction(String codigoProducto, String imagenUnificada) {
        new ImageUploadTask(this).execute(new String[]{codigoEmpresa, codigoProducto, imagenUnificada, user.getIdUsuario(), client.getIdentificador()});
    }


    /**
     * Keeps the Context passed in at construction; the search views run it on the thread pool with
     * the single argument 1.
     */
    public final class ProductLoadTask extends AsyncTask {

        public final Context context;

        public ProductLoadTask(Context context) {
            this.context = context;
        }
    }

    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }

    @Override
    public final int getOperacion() {
        return 10;
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
