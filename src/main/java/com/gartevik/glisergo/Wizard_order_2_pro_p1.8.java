/*
 * Runs the product-picking step of an order wizard. It builds a toolbar with a text search, a code
 * search, a cart badge and, for featured clients, a campaign icon loaded with Glide. Menu actions
 * open other screens (home, account, campaign, quick load, order detail, gallery), passing
 * `cliente`, `usuario` and order settings as extras. Search closes and the no-stock dialog start
 * `ProductLoadTask` reloads, and the order is saved on pause and resume unless the mode is
 * "Editar". Filter and position state lives in static fields, so it is shared by every instance
 * and is reset in `onDestroy` and, when `reloadRequested` is set, in `onResume`.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import adaptadores.ProductPagerAdapter;
import helper.AppDatabase;
import helper.HelperApp;
import helper.SpinnerItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_order_2_pro_p1 extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
                   View.OnClickListener,
                   ProductAdapter.ProductActionListener,
                   HelperApp.HelperCallback  {

    public static ArrayList validProductCodes;
    public static boolean isAcopio;
    public static Wizard_order_2_pro_p1 instance;

    /**
     * Saved list positions; -1 is the reset value written by `onDestroy` and by `onResume` when
     * `reloadRequested` is true.
     */
    public static int savedIndex = -1;
    public static int savedSubIndex = -1;
    public static int savedSubSubIndex = -1;

    /**
     * Filter ids use the string "-1" as their cleared value and are reset together with the saved
     * indexes; `filterNameText` and `searchQuery` are not part of that reset.
     */
    public static String filterCategoryId = "-1";
    public static String filterSubcategoryId = "-1";
    public static String defaultSelection = "-1";
    public static String filterSupplierId = "-1";
    public static String filterNameText = "";

    /**
     * Only read in `onResume`, where a true value clears indexes and filter ids; nothing shown
     * here sets it back to false.
     */
    public static boolean reloadRequested;
    /**
     * Static, so `action_visual` toggles the layout on whatever adapter instance was last stored
     * here.
     */
    public static ProductPagerAdapter productAdapter;
    public static ClienteModel cliente;
    public static UsuarioModel usuario;
    /**
     * When false, `action_agregados` toggles the product list even if `products2` is empty.
     */
    public static boolean allowEmptyOrder = true;
    public static int counter;
    /**
     * Each search view removes the entry "1" from this list when it closes, before reloading.
     */
    public static ArrayList<String> activeFilters;
    public static String searchQuery = "";

    public FloatingActionButton fab1, fab2, fab3, fab4, fab5, fab6, fab7, fab8, fab9;

    // --------------------------
    // Contadores y flags
    // --------------------------
    public int currentTab;
    public int counterProducts;
    public boolean reload;
    /**
     * Holds the current layout state: `action_visual` picks the icon from the old value, then
     * stores the value `toggleLayout` returns.
     */
    public boolean autoSelect;
    /**
     * While true, closing either search view leaves the filter and query untouched and starts no
     * reload.
     */
    public boolean busy;
    public int homeFlag;
    public int counter2;                     // Buscador abierto: 1 o 2 (por código), 3 (por texto)
    public boolean hasBonus = false;
    public int pageNumber = 0;
    /**
     * Sent to the quick-load screen under the key "mostrarstock".
     */
    public int maxRetries = 2;

    public String productMode = "";
    public String priceList3;
    public String companyName;
    public String campaignCode;

    public MenuItem clearItem, menuSearch, itemCountItem, menuDelete, importItem, filterItem, barcodeItem, menuDelete2;
    public LayerDrawable badgeDrawable;
    public TextView counterText;

    // Menú de opciones del Toolbar personalizado.
    public Menu optionsMenu;

    // Barra de búsqueda.
    public SearchView searchView;
    public SearchView searchViewSecondary;

    public FloatingActionMenu fabMenu;

    public String[] labels;          // etiquetas
    /**
     * The code search reads the tenth character (index 9) of this string; the nine-character
     * default has none, so it yields `counter2 = 2`.
     */
    public String boxConfig = "111000000";
    public String channel, channel2;
    /**
     * Sent to quick load as "bonificacionsave", "bonificacionsave1" and "bonificacionsave2", and
     * zeroed in `onDestroy`.
     */
    public double discountPct1 = 0.0, discountPct2 = 0.0, discountPct3 = 0.0;

    public View root;

    // --------------------------
    // Matrices y listas
    // --------------------------
    public List<ProductModel> products;
    /**
     * Products added to the order; the cart action scans it for a positive quantity whose status
     * is not "N".
     */
    public ArrayList<ProductModel> products2;
    public ArrayList<ProductModel> filteredProducts;

    public LinkedHashMap<String, ArrayList<String>> especieMap;
    public List<String> codes;              // lista con los códigos de productos

    /**
     * Sent to quick load as "validarcantidad" and "incrementar" respectively.
     */
    public String validateQuantity = "0";
    public String defaultQuantity = "1";
    /**
     * "1" makes the code search accept text; any other value, including the empty default, gives a
     * numeric keyboard.
     */
    public String codeInputType = "";
    /**
     * Replaced by a new task each time a search view closes; every task is started on the
     * thread-pool executor, so loads may run in parallel.
     */
    public ProductLoadTask loadTask;
    public Cursor cursor;


    /**
     * `cliente`, `companyName`, `campaignCode`, `codeInputType` and `priceList3` must be set
     * before the menu is built; a null in any of them throws here.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);

        clearItem=menu.findItem(R.id.action_search);
        menuSearch=menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);   //item contador del shopping
        // The cart item's icon must be a layer-list drawable, or this cast throws
        // `ClassCastException`.
        badgeDrawable = (LayerDrawable)itemCountItem.getIcon();
        menuDelete = menu.findItem(R.id.action_visual);
        menuDelete.setVisible(false);
        importItem = menu.findItem(R.id.action_volcado);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        menuDelete2 = menu.findItem(R.id.action_sinc);
        menuDelete2.setVisible(true);
        // A `getCr()` of 0 hides quick load and pins the home item to the toolbar.
        if(cliente.getCr() == 0){
            MenuItem itemCargaRapida = menu.findItem(R.id.action_carga_rapida);
            itemCargaRapida.setVisible(false);
            MenuItem itemHome = menu.findItem(R.id.action_home);
            itemHome.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        // The demo company hides both barcode and current-account items; otherwise the account
        // item's visibility is decided per user by `AppUtils`.
        if (companyName.equals("empresademo")) {
            barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        }else{
            MenuItem item = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(usuario, item);
        }

        updateBadge();
    //-------------------------------
        searchView = (SearchView) clearItem.getActionView();
        if (searchView != null) {
            ImageView searchIcon = searchView.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    counter2 = 3;
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Clears the text filter and reloads with argument 1.
                    if (!busy) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1.this);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        searchViewSecondary = (SearchView) menuSearch.getActionView();
        if (searchViewSecondary != null) {
            // Input type must be set before the user types; alphanumeric only for codeInputType
            // "1".
            if (codeInputType.equals("1")) {
               searchViewSecondary.setInputType(InputType.TYPE_CLASS_TEXT);  //alfanumérico
            } else {
               searchViewSecondary.setInputType(InputType.TYPE_CLASS_NUMBER);  //numérico
            }
            ImageView searchIcon = searchViewSecondary.findViewById(R.id.search_button);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchViewSecondary.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length check guards `substring`; "1110000001" gives 1, while "111000000"
                    // or "1110000000" gives 2.
                    if (boxConfig.length() > 9 && boxConfig.substring(9, 10).equals("1")) {
                        counter2 = 1;
                    } else {
                        counter2 = 2;
                    }
                }
            });
            searchViewSecondary.setOnQueryTextListener(this);
            searchViewSecondary.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Same reset-and-reload as the text search's close listener.
                    if (!busy) {
                        activeFilters.remove("1");
                        searchQuery = "";
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1.this);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        MenuItem coItem0 = menu.findItem(R.id.action_campana);
        // The campaign icon is requested only when a campaign code exists and the client is
        // featured (`getDestacado() == 1`).
        if (!campaignCode.equals("") && cliente.getDestacado() == 1) {
            String logo = "";
            // Try-with-resources closes the cursor; the logo comes from column 3 of the first row,
            // stays "" for an empty or null cursor, and becomes "ocupado" if reading throws.
            try (Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER")) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    logo = cursor.getString(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logo = "ocupado";
            }
            String codEmpresa = AppDatabase.getInstance(this).resolveEmpresa(priceList3);
            String nameImage2 = getString(R.string.url_image2);
            // `HelperApp` is initialized just before `buildUrl`, which combines the logo, a URL
            // resource string and the company code resolved from `priceList3`.
            new HelperApp<>(this).initialize();
            String url = HelperApp.buildUrl(logo, nameImage2, codEmpresa);

            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(this).asDrawable();
            request.load(url);
            request.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    coItem0.setIcon((Drawable) resource);
                    coItem0.setTitle(campaignCode);
                    coItem0.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(Drawable placeholder) {

                }
            });
        }


        // With the alternate home, the home item is set up by `HelperApp.setReturnToTaskItem`.
        if(HelperApp.usesAlternateHome(this)){
            MenuItem itemHome = menu.findItem(R.id.action_home);
            HelperApp.setReturnToTaskItem(itemHome);
        }

        // Returning true makes the menu shown.
        return true;
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        discountPct1 = 0;
        discountPct2 = 0;
        discountPct3 = 0;
        savedIndex = -1;
        savedSubIndex = -1;
        savedSubSubIndex = -1;
        filterCategoryId = "-1";
        filterSubcategoryId = "-1";
        defaultSelection = "-1";
        filterSupplierId = "-1";
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                // Home goes either to the alternate home or to the standard one chosen by screen
                // type for the user.
                if(HelperApp.usesAlternateHome(this)){
                    HelperApp.openAlternateHome(this, usuario);
                }else{
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                }
                break;
            case R.id.action_cuentacorriente:
                Intent intent0 = new Intent(this, FichaActivity.class);
                intent0.putExtra("usuario", usuario);
                intent0.putExtra("cliente", cliente);
                intent0.putExtra("from", -1);
                startActivity(intent0);
                break;
            case R.id.action_campana:
                Intent intentca = new Intent(this, CampanaActivity.class);
                intentca.putExtra("usuario", usuario);
                intentca.putExtra("cliente", cliente);
                startActivity(intentca);
                break;
            case R.id.action_visual:
                // The icon is chosen from the state before toggling: grid while `autoSelect` is
                // true, list while it is false.
                if (autoSelect) {
                    menuDelete.setIcon(getDrawable(R.mipmap.grid_icon));
                } else {
                    menuDelete.setIcon(getDrawable(R.mipmap.list_icon));
                }
                autoSelect = productAdapter.toggleLayout(autoSelect);
                break;
            case R.id.action_barcode:
                launchBarcodeScanner();
                break;
            case R.id.action_sinc:
            // Sync runs only when `isOnline` reports a connection; otherwise a connection toast is
            // shown.
            if (HelperApp.isOnline(Wizard_order_2_pro_p1.this,true)) {
                new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else {
                Toast.makeText(Wizard_order_2_pro_p1.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
              break;
              case R.id.action_carga_rapida: {
                // The current order is saved before quick load opens; its result comes back with
                // request code 1.
                saveOrder();
                Intent intent = new Intent(this,CargaRapidaActivity.class);
                intent.putExtra("cliente",cliente);
                intent.putExtra("usuario",usuario);
                intent.putExtra("tipoComprobante","pedido");
                intent.putExtra("bonificacionsave",discountPct1);
                intent.putExtra("bonificacionsave1",discountPct2);
                intent.putExtra("bonificacionsave2",discountPct3);
                intent.putExtra("mostrarstock",maxRetries);
                intent.putExtra("etiquetas",labels);
                intent.putExtra("cajaproducto",boxConfig);
                intent.putExtra("incrementar",defaultQuantity);
                intent.putExtra("validarcantidad",validateQuantity);
                intent.putExtra("modimgprod",channel);
                intent.putExtra("isacopio",isAcopio);
                intent.putExtra("home",homeFlag);
                intent.putExtra("mode",productMode);

                startActivityForResult(intent,1);

                break;
              }
            case R.id.action_volcado:
                // The import list holds one entry per permission the user has, so it can be empty,
                // one item or two.
                ArrayList<SpinnerItem> list1 = new ArrayList<SpinnerItem>();
                if (HelperApp.hasPermission("consultar pedido", usuario)) {
                    list1.add(new SpinnerItem("Importar Pedidos" , R.mipmap.carrito));
                }
                if (HelperApp.hasPermission("consultar presupuesto", usuario)) {
                    list1.add(new SpinnerItem("Importar Presupuestos" , R.mipmap.presupuesto));
                }

                SpinnerItem[] names = list1.toArray(new SpinnerItem[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // P: desactivo el título del Dialog
                builder.setCustomTitle(HelperApp.createDialogTitle(this, null,false,  false));
                ListAdapter adapter = HelperApp.createAdapter(this, names, 32);
                // The dialog's row clicks are handled by `ImportDialogClickListener` with this
                // activity.
                DialogInterface.OnClickListener listener = new ImportDialogClickListener(this);
                builder.setAdapter(adapter, listener);   // Listener para este diálogo
                // Creamos y mostramos el diálogo.
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.action_filtro:
                // Opening filters hides the toolbar items and shows the floating menu already
                // expanded.
                setMenuItemsVisible(false);
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);
                break;
            case R.id.action_agregados:
                // An empty `products2` opens nothing unless `allowEmptyOrder` is false.
                if (products2.size() > 0 || !allowEmptyOrder) {
                    toggleProductList(false);
                }
                break;

            case R.id.item_count:
                fabMenu.close(true);
                // An empty order shows the "select a product" message instead.
                if (products2.size() > 0) {
                    boolean isStock = false;
                    // Verificamos si algún producto en `products2` tiene cantidad mayor a 0
                    for (int oo = 0; oo < products2.size(); oo++) {
                        String qt = products2.get(oo).getQuantity();
                        String noQuantity = products2.get(oo).getStatus();
                        if (!qt.isEmpty() && Float.valueOf(qt) > 0 && !noQuantity.equals("N")) {
                            isStock = true;
                            break;
                        }
                    }
                    // If such a product exists, a non-cancelable dialog asks before going on, and
                    // "Sí" hands off to `ProceedToOrderDetailsListener`; otherwise the order is
                    // saved and the detail screen opens directly with request code 1.
                    if (isStock) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
                        dialog.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        dialog.setIcon(R.mipmap.ic_warning_black_24dp);
                        String mensaje = "Su pedido tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al pedido.";
                        dialog.setMessage(mensaje);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("Sí", new ProceedToOrderDetailsListener(Wizard_order_2_pro_p1.this)
                        );
                        dialog.setNegativeButton("No", new NoOpDialogListenerC3());
                        Dialog dialogo1 = dialog.create();
                        dialogo1.show();
                        TextView messageText = dialogo1.findViewById(android.R.id.message);
                        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageText.setTypeface(Typeface.DEFAULT);
                    } else {
                        saveOrder();
                        Intent intent = new Intent(this, Wizard_order_3_det.class);
                        intent.putExtra("cliente", cliente);
                        intent.putExtra("usuario", usuario);
                        intent.putExtra("mode",productMode);
                        intent.putExtra("isacopio", isAcopio);
                        intent.putExtra("home",homeFlag);
                        intent.putExtra("haspromocion",hasBonus);

                        startActivityForResult(intent, 1);
                    }
                } else {
                    // The message dialog is shown only if `createMessageDialog` returned one.
                    Dialog customDialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (customDialog != null) {
                        customDialog.show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Opens the gallery for one product code with operation 3, but only when `isOnline` reports a
     * connection; otherwise a connection toast is shown.
     */
    public final void openGallery(String code, String name){
        if (HelperApp.isOnline(Wizard_order_2_pro_p1.this,true)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("cliente", cliente);
            intent.putExtra("usuario", usuario);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos",productMode);
            intent.putExtra("operacion",3);
            startActivity(intent);

        } else {
            Toast.makeText(Wizard_order_2_pro_p1.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }

    }
    @Override
    public final void onResume() {
        super.onResume();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }

        if (reloadRequested) {
            savedIndex = -1;
            savedSubIndex = -1;
            savedSubSubIndex = -1;
            filterCategoryId = "-1";
            filterSubcategoryId = "-1";
            defaultSelection = "-1";
            filterSupplierId = "-1";
        }

    }


    /**
     * Keeps the tapped row's view in `root`, then passes all product data unchanged to
     * `showDiscountDialog`.
     */
    public final void showProductOrder(View view, String brand, String name, String listPrice, String sku, double price1, String stock, String quantityProduct, String barcode, ArrayList<String> listProducts ) {
        root = view;
        showDiscountDialog(brand,name,listPrice,sku,price1,stock, quantityProduct, barcode, listProducts);

    }

    /**
     * Non-cancelable, so the product list is reloaded (argument 0, unlike the 1 used when a search
     * closes) only after the user taps "Ok".
     */
    public final void showNoStockDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Wizard_order_2_pro_p1.this);
        dialog.setIcon(R.mipmap.ic_warning_black_24dp);
        dialog.setCustomTitle(HelperApp.createDialogTitle(this,"Atención", false,  false));
        String mensaje = getString(R.string.dialog_msjnostock);
        dialog.setMessage(mensaje);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                new ProductLoadTask(Wizard_order_2_pro_p1.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
        });
        Dialog dialogo1 = dialog.create();
        dialogo1.show();
        TextView messageText = (TextView) dialogo1.findViewById(android.R.id.message);
        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/coolvetica_rg.ttf" );
        messageText.setTypeface(Typeface.DEFAULT);
    }

}
