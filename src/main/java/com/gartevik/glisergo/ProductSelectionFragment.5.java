/*
 * An Android activity that lists products for a client's voucher and offers toolbar searches by
 * name and by numeric code, a filter menu, a grid or list toggle, a cart badge and hand-off to the
 * quick-load and order-detail screens. onCreateOptionsMenu caches the toolbar items into fields,
 * and onOptionsItemSelected reads those fields, so item handling relies on the menu having been
 * built first. Static filter fields are shared by every instance and go back to "-1" in onDestroy,
 * or in onResume when resetSavedState is set. Pause and resume save the order unless productMode
 * is "Editar". Product reloads run LoadProductsTask on the thread pool executor.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class ProductSelectionFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, helper.ActionHandler.ActionCallbacks, adaptadores.ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    /**
     * Sentinel meaning no filter; onDestroy and onResume write it into the saved filter strings
     * and defaultFilterValue.
     */
    public static final String FILTER_DISABLED = "-1";
    /**
     * These statics outlive the activity instance, so a new screen sees the last filter ids until
     * onDestroy or a resume with resetSavedState resets them to -1.
     */
    public static int lastFilterIdA = -1;
    public static int lastFilterIdB = -1;
    public static int lastFilterIdC = -1;
    public static int lastFilterIdD = -1;
    public static String savedFilterA = "-1";
    public static String savedFilterB = "-1";
    public static String savedFilterC = "-1";
    public static String defaultFilterValue = "-1";
    /**
     * Read only in onResume, where a true value clears every static filter field; nothing shown
     * here sets it.
     */
    public static boolean resetSavedState;
    public FloatingActionButton fabMenuButton;
    public EditText discount2Input;
    public SearchView searchView;
    public SearchView codeSearchView;
    public MenuItem itemCountMenuItem;
    public boolean isBusy;
    public MenuItem editMenuItem;
    /**
     * Holds productAdapter.gridMode after each layout toggle; true selects a vertical
     * LinearLayoutManager and false a two-column grid.
     */
    public boolean isEditable;
    public MenuItem addMenuItem;
    public MenuItem barcodeMenuItem;
    public LayerDrawable cartBadgeDrawable;
    public MenuItem menuCart;
    public MenuItem menuItemF;
    public MenuItem menuItem;
    public int homeMode;
    public String filterText;
    public String companyCode;
    /**
     * When true, closing either search view leaves activeFilterIds, category and the product list
     * untouched instead of reloading.
     */
    public boolean isSearchCloseSuppressed;
    public String companyName;
    public int rowCount;
    public String[] discountTypes;
    public String campaignCode;
    public int searchMode; // 1-2 code search, 3 name search
    public List<String> availableCodes;
    /**
     * The entry "1" is dropped whenever a search view closes without suppression, before the list
     * reloads.
     */
    public ArrayList<String> activeFilterIds;
    public FastScrollRecyclerView productList;
    public adaptadores.ProductAdapter2 productAdapter;
    public Menu optionsMenu;
    public List<String> especieCodes;
    public String voucherTypeName;
    public ArrayList filterItems;
    public ArrayList<ProductModel> products;
    public int selectedPosition;
    public View rootView;
    public ClienteModel client;
    public UsuarioModel user;
    public FloatingActionButton fabExtraButton;
    public ComprobantePadreModel parentVoucher;
    public FloatingActionMenu actionMenuFilter;
    public FloatingActionButton fabActionButton;
    public dialogs.ProgressWaitDialog progressDialog;
    public boolean isAcopio;
    public MenuItem filterMenuItem;
    public String productMode = "";
    public boolean isLoading = false;
    /**
     * When false, the added-items action toggles search mode even with no products, and the cart
     * action toggles it before checking the cart.
     */
    public boolean allowEmptyCart = true;
    public String incrementMode = "0";
    public String discountCode = "0";
    public int columnCount = 2;
    /**
     * The default has nine characters, so the check for a tenth character in the code-search click
     * handler fails and searchMode becomes 2.
     */
    public String configFlags = "111000000";
    public String category = "";
    public double basePrice = 0.0;
    public double bonificacion1 = 0.0;
    public double totalAmount = 0.0;
    public int operationType;
    public String currencyCode;
    /**
     * Decides whether the import action (action_volcado) is shown.
     */
    public boolean lastTextF;
    public boolean isScanning;

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Kept so the menu can be reached later through optionsMenu.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);

        editMenuItem = menu.findItem(R.id.action_search);
        addMenuItem = menu.findItem(R.id.action_search_code);
        // The item_count icon must be a LayerDrawable or this cast throws; the drawable is cached
        // for the cart badge update below.
        cartBadgeDrawable = (LayerDrawable) (itemCountMenuItem = menu.findItem(R.id.item_count)).getIcon();
        menuItemF = menu.findItem(R.id.action_visual);
        menuCart = menu.findItem(R.id.action_volcado);
        filterMenuItem = menu.findItem(R.id.action_filtro);
        barcodeMenuItem = menu.findItem(R.id.action_barcode);
        // setVisible returns the same MenuItem, so menuItem ends up holding the sync item.
        menuItem = menu.findItem(R.id.action_sinc).setVisible(true);
        menuCart.setVisible(lastTextF);

        // Clients whose getCr() is 0 lose the quick-load action, and home is set to flag 2,
        // MenuItem.SHOW_AS_ACTION_ALWAYS, so it stays on the toolbar.
        if (client.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(2);
        }
        // Ajuste del boton de inicio de la toolbar cuando se muestra en tablet
        if (HelperApp.isTablet(this)) {
            HelperApp.hideMenuItem(menu.findItem(R.id.action_home));
        }
        // Aplica las condiciones para que empresa se muestra el tipo barcode o no
        if (companyName.equals("acme")) {
            barcodeMenuItem.setVisible(false);
            MenuItem fichaMenuItem = menu.findItem(R.id.action_cuentacorriente);
            fichaMenuItem.setVisible(false);
        } else {
            MenuItem itemCuenta = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, itemCuenta);
        }

        // Runs after cartBadgeDrawable is assigned, since the badge is drawn into that layer
        // drawable.
        updateCartBadge();
        searchView = (SearchView) editMenuItem.getActionView();

        // Lupa de buscar por nombre
        if (searchView != null) {
            // Replaces the default magnifier icon with the name-search image.
            ImageView searchIcon = searchView.findViewById(R.id.search_button);
            Drawable searchDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text);
            searchIcon.setImageDrawable(searchDrawable);

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMode = 3;
                }
            });
            // Both search views send text events to this activity, which tells them apart through
            // searchMode.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false lets SearchView do its default close handling after the
                    // optional reload with argument 1.
                    if (!isSearchCloseSuppressed) {
                        activeFilterIds.remove("1");
                        category = "";
                        new LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // Lupa de buscar por codigo
        codeSearchView = (SearchView) addMenuItem.getActionView();
        if (codeSearchView != null) {
            // Forces a numeric keyboard because this view searches by product code.
            codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchIcon = codeSearchView.findViewById(R.id.search_button);
            Drawable searchDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo);
            searchIcon.setImageDrawable(searchDrawable);

            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 9 is the tenth flag character; with a ten-character value such as
                    // "1110000001" the mode is 1, and with the nine-character default it is 2.
                    searchMode = configFlags.length() > 9 && configFlags.substring(9, 10).equals("1") ? 1 : 2;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (!isSearchCloseSuppressed) {
                        activeFilterIds.remove("1");
                        category = "";
                        new LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // Logica para mostrar la imagen de campana, solo para clientes destacados (cliente.getDestacado())
        MenuItem campaignItem = menu.findItem(R.id.action_campana);
        String url = "";
        // campaignCode must be non-null for equals; the image is fetched only for a non-empty code
        // and a client whose getDestacado() is 1.
        if (!campaignCode.equals("") && client.getDestacado() == 1) {
            try {
                AppDatabase db = AppDatabase.getInstance(this);
                // The base URL comes from column index 3 of the first "SERVER" master row; with no
                // row it stays empty.
                Cursor cursor = db.getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    url = cursor.getString(3);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                url = "ocupado";
            }

            String base = "/uploads/";
            String empresa = AppDatabase.getInstance(this).resolveEmpresa(companyCode);
            String serverUrl = HelperApp.buildUrl(url, base, empresa);

            // Glide loads the image asynchronously, so the callback runs after this method has
            // returned the menu.
            com.bumptech.glide.RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(this).asDrawable();
            requestBuilder.load(serverUrl);
            requestBuilder.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    campaignItem.setIcon(resource);
                    campaignItem.setTitle(campaignCode);
                    campaignItem.setVisible(true);
                    // Once the campaign icon appears, sync and home move to flag 1,
                    // SHOW_AS_ACTION_IF_ROOM, to leave toolbar space for it.
                    menu.findItem(R.id.action_sinc).setShowAsAction(1);
                    menu.findItem(R.id.action_home).setShowAsAction(1);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}
            });
        }

        // true makes the activity display the inflated menu.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The discount values go back to zero and the shared static filters back to -1 or
        // FILTER_DISABLED, so the next instance starts unfiltered.
        basePrice = 0.0;
        bonificacion1 = 0.0;
        totalAmount = 0.0;
        lastFilterIdA = -1;
        lastFilterIdB = -1;
        lastFilterIdC = -1;
        savedFilterA = FILTER_DISABLED;
        savedFilterB = FILTER_DISABLED;
        savedFilterC = FILTER_DISABLED;
        lastFilterIdD = -1;
        defaultFilterValue = FILTER_DISABLED;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_agregados:
                // With an empty product list the toggle only happens when allowEmptyCart is false.
                if (products.size() > 0 || !allowEmptyCart) {
                    toggleSearchMode();
                }
                break;
            case R.id.action_campana:
                Intent campaignIntent = new Intent(this, CampanaActivity.class);
                campaignIntent.putExtra("usuario", user);
                campaignIntent.putExtra("cliente", client);
                startActivity(campaignIntent);
                break;
            case R.id.action_volcado:
                // Entries depend on the user's query permissions, so a user with neither
                // permission gets a dialog with no choices.
                ArrayList<helper.SpinnerItem> options = new ArrayList<>();
                if (HelperApp.hasPermission("consultar pedido", user)) {
                    options.add(new helper.SpinnerItem("Importar Pedidos", R.mipmap.carrito));
                }
                if (HelperApp.hasPermission("consultar presupuesto", user)) {
                    options.add(new helper.SpinnerItem("Importar Presupuestos", R.mipmap.presupuesto));
                }
                helper.SpinnerItem[] importOptions = options.toArray(new helper.SpinnerItem[0]);
                AlertDialog.Builder importBuilder = new AlertDialog.Builder(this);
                importBuilder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                // ImportOptionsDialogListener receives the chosen row index.
                importBuilder.setAdapter(HelperApp.createAdapter(this, importOptions, 32), new ImportOptionsDialogListener(this));
                AlertDialog importDialog = importBuilder.create();
                importDialog.show();
                break;
            case R.id.action_filtro:
                // Toolbar items are hidden while the floating filter menu is open.
                setToolbarItemsVisible(false);
                actionMenuFilter.setVisibility(View.VISIBLE);
                actionMenuFilter.open(true);

                break;
            case R.id.action_visual:
                // The icon is chosen from the state before the toggle, so it shows the layout the
                // next tap will switch to.
                if (isEditable) {
                    menuItemF.setIcon(getDrawable(R.mipmap.list_icon));
                } else {
                    menuItemF.setIcon(getDrawable(R.mipmap.grid_icon));
                }

                // gridMode and viewType flip together and isEditable copies gridMode, keeping all
                // three consistent for the layout choice below.
                productAdapter.gridMode = !productAdapter.gridMode;
                productAdapter.viewType = productAdapter.viewType == 0 ? 1 : 0;
                isEditable = productAdapter.gridMode;

                RecyclerView.LayoutManager lm = isEditable ? new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) : new GridLayoutManager(this, 2);
                productList.setLayoutManager(lm);
                // A full rebind is needed because every holder must be recreated for the new
                // viewType.
                productAdapter.notifyDataSetChanged();
                break;
            case R.id.action_carga_rapida:
                // The order is saved before clearState, so it is persisted before the in-memory
                // state is cleared.
                saveOrder();
                clearState();
                Intent rapidIntent = new Intent(this, CargaRapidaComodatoActivity.class);

                rapidIntent.putExtra("cliente", client);
                rapidIntent.putExtra("usuario", user);
                rapidIntent.putExtra("bonificacionsave", basePrice);
                rapidIntent.putExtra("bonificacionsave1", bonificacion1);
                rapidIntent.putExtra("bonificacionsave2", totalAmount);
                rapidIntent.putExtra("tipoComprobante", "pedido");
                rapidIntent.putExtra("mostrarstock", columnCount);
                rapidIntent.putExtra("etiquetas", discountTypes);
                rapidIntent.putExtra("cajaproducto", configFlags);
                rapidIntent.putExtra("incrementar", incrementMode);
                rapidIntent.putExtra("validarcantidad", discountCode);
                rapidIntent.putExtra("modimgprod", currencyCode);
                rapidIntent.putExtra("isacopio", isAcopio);
                rapidIntent.putExtra("home", homeMode);
                rapidIntent.putExtra("comprobante padre", parentVoucher);
                rapidIntent.putExtra("mode", productMode);

                // Request code 1 is shared with the order-detail launch in the cart action.
                startActivityForResult(rapidIntent, 1);
                break;
            case R.id.item_count:
                // Closes the filter menu before leaving for the order detail or showing a warning.
                actionMenuFilter.close(true);
                if (!allowEmptyCart) {
                    toggleSearchMode();
                }
                if (products.size() > 0) {
                    boolean proceed = true;

                    // The loop stops at the first product with a non-empty number above zero that
                    // is not marked "N"; for example number "2" with enable "S" sets proceed to
                    // false and shows the warning. A non-numeric number makes Float.valueOf throw.
                    for (int i = 0; i < products.size(); i++) {
                        String code = products.get(i).getNumber();
                        String enable = products.get(i).getEnable();

                        if (!code.isEmpty() && Float.valueOf(code) > 0 && !enable.equals("N")) {
                            proceed = false;
                            break;
                        }
                    }

                    if (!proceed) {
                        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
                        confirmBuilder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                        confirmBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                        confirmBuilder.setMessage("Su " + voucherTypeName
                                + " tiene productos sin confirmar.\n\n\u00bfDesea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para a\u00f1adirlo al "
                                + voucherTypeName + ".");
                        confirmBuilder.setCancelable(false);
                        // ContinueWithUnconfirmedListener takes the Yes choice and goes on despite
                        // the unconfirmed products.
                        confirmBuilder.setPositiveButton("S\u00ed", new ContinueWithUnconfirmedListener(this));
                        confirmBuilder.setNegativeButton("No", new DismissDialogListener());
                        Dialog confirmDialog = confirmBuilder.create();
                        confirmDialog.show();
                        // The message view exists only after show(), so it is looked up
                        // afterwards.
                        TextView messageView = (TextView) confirmDialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    } else {
                        ArrayList orderList = new ArrayList<>();
                        int j = 0;
                        // addProductAndSum devuelve el indice del siguiente producto a procesar
                        while (products != null && j < products.size()) {
                            j = AppUtils.addProductAndSum(products.get(j), orderList, j, 1);
                        }
                        // The detail screen gets the summed order list plus the client, user,
                        // parent voucher and mode, and is started for result with code 1.
                        Intent comodatoIntent = new Intent(this, Wizard_order_3_det_comodato.class);
                        comodatoIntent.putExtra("cliente", client);
                        comodatoIntent.putParcelableArrayListExtra("productos min", orderList);
                        comodatoIntent.putExtra("usuario", user);
                        comodatoIntent.putExtra("comprobante padre", parentVoucher);
                        comodatoIntent.putExtra("mode", productMode);
                        comodatoIntent.putExtra("isacopio", isAcopio);
                        comodatoIntent.putExtra("home", homeMode);
                        comodatoIntent.putExtra("cantidadpaginacion", "1");
                        comodatoIntent.putExtra("orden", "12");

                        startActivityForResult(comodatoIntent, 1);
                    }
                } else {
                    // Shown when the product list is empty.
                    HelperApp.showMessage(this, getString(R.string.cant_carrito_diferente_cero));
                }
                break;
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_cuentacorriente:
                Intent fichaIntent = new Intent(this, FichaActivity.class);
                fichaIntent.putExtra("usuario", user);
                fichaIntent.putExtra("cliente", client);
                fichaIntent.putExtra("from", -1);
                startActivity(fichaIntent);
                break;
            case R.id.action_home:
                // Tablets open home with the user only, while phones also pass the screen type for
                // that user and an empty string.
                if (HelperApp.isTablet(this)) {
                    HelperApp.openHome(this, user);
                } else {
                    UsuarioModel previousUser = user;
                    HelperApp.openHome(this, HelperApp.getScreenType(this, previousUser), "", previousUser);
                }
                break;
            case R.id.action_sinc:
                // Sync runs only when HelperApp.isOnline reports a connection; otherwise a short
                // toast shows the connection message.
                if (HelperApp.isOnline(this, true))
                    new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                else
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
        }
        // Every case falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // In "Editar" mode the order is not saved on pause, nor on resume below.
        if (!productMode.equals("Editar")) {
            saveOrder();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!productMode.equals("Editar")) {
            saveOrder();
        }
        // Unlike onDestroy, this reset leaves basePrice, bonificacion1 and totalAmount untouched.
        if (resetSavedState) {
            lastFilterIdA = -1;
            lastFilterIdB = -1;
            lastFilterIdC = -1;
            savedFilterA = "-1";
            savedFilterB = "-1";
            savedFilterC = "-1";
            lastFilterIdD = -1;
            defaultFilterValue = FILTER_DISABLED;
        }
    }

}
