/*
 * Drives a product-selection screen for building an order. The options menu sets up a text search
 * and a code search, optional campaign and promotion items, and can pre-apply category filters
 * from the launching intent before loading products on a background executor. Menu actions either
 * open related screens, passing along the client, user and order settings, or start sync and
 * reload tasks, usually after calling syncOrderState. Static selection fields are shared by every
 * instance and are reset on destroy and, while resetSelectionOnResume is true, on each resume.
 * onCreateOptionsMenu dereferences client, user, companyCode, codigoAlfaText, campaignTitle,
 * intent, activeFilters and products without null checks, so they must be set before the menu is
 * built.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import cart.CartStore;
import helper.ActionHandler;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.IconItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_order_2_pro extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener, ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    /**
     * Static, so these selection values outlive any single instance; onDestroy puts every one back
     * to -1 or "-1", and onResume does the same while resetSelectionOnResume is true.
     */
    public static int categoryId = -1;
    public static int brandId = -1;
    public static int especieFilterId = -1;
    public static int familyId = -1;
    public static String especieCode = "-1";
    public static String productId = "-1";
    public static String clientId = "-1";
    public static String supplierCode = "-1";
    /**
     * Static flag read in onResume; this class never clears it, so while it is true every resume
     * resets the static selection fields.
     */
    public static boolean resetSelectionOnResume;
    public FloatingActionButton fabAction;
    public ArrayList pendingItems;
    public Toolbar toolbar;
    public MenuItem itemCountItem;
    public SearchView textSearchView;
    public MenuItem searchItem;
    public SearchView codeSearchView;
    public MenuItem searchCodeItem;
    public MenuItem barcodeItem;
    public boolean rubroFilterActive;
    public MenuItem volcadoItem;
    public boolean subrubroFilterActive;
    public MenuItem visualItem;
    public boolean especieFilterActive;
    public MenuItem syncItem;
    public boolean subespecieFilterActive;
    public MenuItem syncImagesItem;
    /**
     * Layer set taken from the item_count icon in onCreateOptionsMenu; that icon must be a
     * LayerDrawable or the cast there throws.
     */
    public LayerDrawable badgeDrawable;
    public int currentPosition;
    public int homeOption;
    public String campaignKey;
    /**
     * When true, closing either search view leaves the filters and the list as they are instead of
     * clearing the search key and reloading.
     */
    public boolean skipReloadOnClose;
    public String companyCode;
    public String[] etiquetas;
    public List<String> especieOptions;
    public List<String> subrubroOptions;
    public String codigoAlfaText;
    public List<String> subespecieOptions;
    public String campaignTitle;
    public LinkedHashMap<String, ArrayList<String>> subrubrosByRubro;
    /**
     * Filter keys held as strings; closing a search view removes "1", and applying catalog filters
     * from the intent adds "3" once.
     */
    public ArrayList<String> activeFilters;
    public List<ProductModel> products;
    public LinkedHashMap<String, ArrayList<String>> especiesBySubrubro;
    public LinkedHashMap<String, ArrayList<String>> subespeciesByEspecie;
    /**
     * Set when a search view opens: 3 for the text search, 1 or 2 for the code search, so the
     * query listener both views share can tell them apart.
     */
    public int searchMode;
    public List<String> checkedRubros;
    public String extraValue;
    public Menu optionsMenu;
    public List<String> checkedSubrubros;
    public List<String> selectedRubros;
    public List<String> checkedEspecies;
    public LinearLayout bottomBar;
    public View rootView;
    public List<String> selectedSubrubros;
    public List<String> checkedSubespecies;
    public ClienteModel client;
    public List<String> selectedEspecies;
    public UsuarioModel user;
    public List<String> selectedSubespecies;
    public AppDatabase dbHelper;
    public ArrayList previousRubros;
    public ArrayList previousSubrubros;
    public ArrayList previousEspecies;
    public List<Object> displayItems;
    public ArrayList previousSubespecies;
    public Intent intent;
    public FloatingActionButton fabOptions;
    public FloatingActionButton fabShortcut;
    public FloatingActionButton fabRubro;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabExtra;
    public FloatingActionButton fabSubrubro;
    public FloatingActionButton fabEspecie;
    public boolean isAcopio;
    public MenuItem filterItem;
    public FloatingActionButton fabSubespecie;
    /**
     * Together with requireSelection and CartStore, decides whether the added-products view may
     * open.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList<>();
    public String mode = "";
    public boolean requireSelection = true;
    public String incrementar = "1";
    public String validarCantidad = "0";
    public int mostrarStock = 2;
    /**
     * The character at index 9 picks the code search mode; the default has only nine characters,
     * so that check fails and mode 2 is used. Also forwarded to the quick-load screen.
     */
    public String cajaProducto = "111000000";
    public int pageIndex = 0;
    public String filterKey = "";
    public boolean isProcessing = false;
    /**
     * Three bonus values that are forwarded to the quick-load screen and zeroed in onDestroy.
     */
    public double bonificacionSave = 0.0;
    public double bonificacionSave1 = 0.0;
    public double bonificacionSave2 = 0.0;
    public boolean dataReady;
    public int selectedIndex;
    public String modImgProd;
    public boolean shouldRefresh;
    public boolean catalogFilterApplied;
    /**
     * Set whenever a data or image sync is started from the menu.
     */
    public boolean syncRequested;

    /**
     * Builds and wires the whole menu each time the system asks for it, may then pre-apply catalog
     * filters, and always posts a WizardRunnable; returning true lets the menu display.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The bottom bar may not exist yet when the menu is created first; onResume has the same
        // guard, so whichever runs first builds it.
        if (bottomBar == null) {
            setupBottomBar(false);
        }
        // Kept in a field so code outside this callback can reach the items.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);
        // The cast requires the item_count icon to be a LayerDrawable.
        badgeDrawable = (LayerDrawable) itemCountItem.getIcon();
        visualItem = menu.findItem(R.id.action_visual);
        volcadoItem = menu.findItem(R.id.action_volcado);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        // Both sync items are forced visible, whatever the menu resource says.
        syncItem = menu.findItem(R.id.action_sinc).setVisible(true);
        syncImagesItem = menu.findItem(R.id.action_sinc_img).setVisible(true);
        // Launching with the haspromocion extra shows the promotion item and hides the
        // added-products item.
        if (getIntent().getBooleanExtra("haspromocion", false)) {
            UiUtils.setMenuItemsVisible(menu, R.id.action_promocion, true, R.id.action_agregados, false);
        }
        // Without quick load for this client, that item is hidden and home is pinned with flag 2,
        // which is SHOW_AS_ACTION_ALWAYS.
        if (client.getCargaRapida() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(2);
        }
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        // For one particular company code both the barcode and account items are hidden; for any
        // other code, account visibility follows the user's permissions through MenuPermissions.
        if (companyCode.equals("acmecorp")) {
            barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.action_cuentacorriente);
            MenuPermissions.applyAccountVisibility(user, item);
        }
        // Runs after itemCountItem and badgeDrawable are assigned, because the badge update needs
        // both.
        updateCartBadge();
        SearchView actionView = (SearchView) searchItem.getActionView();
        textSearchView = actionView;
        if (actionView != null) {
            // The search button image is replaced so the text and code searches show different
            // icons.
            ImageView view = (ImageView) actionView.findViewById(R.id.search_button);
            view.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            textSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Wizard_order_2_pro.this.searchMode = 3;
                }
            });
            textSearchView.setOnQueryTextListener(this);
            // Closing the text search drops filter "1" and the search key and reloads on the
            // thread pool with argument 1, unless skipReloadOnClose is set; returning false keeps
            // SearchView's own close handling.
            textSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                    if (!activity.skipReloadOnClose) {
                        activity.activeFilters.remove("1");
                        activity.filterKey = "";
                        activity.new LoadProductsTask(activity)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        // Assigns and null-checks in one step, because the item may have no action view.
        if ((codeSearchView = (SearchView) searchCodeItem.getActionView()) != null) {
            // "1" gives a text keyboard (input type 1, TYPE_CLASS_TEXT); any other value gives a
            // numeric one (2, TYPE_CLASS_NUMBER).
            if (codigoAlfaText.equals("1")) {
                codeSearchView.setInputType(1);
            } else {
                codeSearchView.setInputType(2);
            }
            ImageView view = (ImageView) codeSearchView.findViewById(R.id.search_button);
            view.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                    // The && short-circuits, so substring never runs on a short string. Example:
                    // the nine-character default gives mode 2, and a tenth character of "1" gives
                    // mode 1.
                    activity.searchMode = activity.cajaProducto.length() > 9
                            && activity.cajaProducto.substring(9, 10).equals("1") ? 1 : 2;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            // Same close handling as the text search: unless skipped, drop filter "1", clear the
            // key and reload with argument 1.
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    Wizard_order_2_pro activity = Wizard_order_2_pro.this;
                    if (!activity.skipReloadOnClose) {
                        activity.activeFilters.remove("1");
                        activity.filterKey = "";
                        activity.new LoadProductsTask(activity)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }
        MenuItem campaignItem = menu.findItem(R.id.action_campana);
        // The campaign item needs a non-empty title and a client campaign flag equal to 1.
        if (!campaignTitle.equals("") && client.getCampana() == 1) {
            String server;
            try {
                // Takes column index 3 of the SERVER row as the server; with no row the server is
                // an empty string.
                Cursor cursor = AppDatabase.getInstance(this).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    server = cursor.getString(3);
                } else {
                    server = "";
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading falls back to a fixed server string, so the URL is
                // still built.
                server = "ocupado";
            }
            String imageName = AppDatabase.getInstance(this).getCampaignImage(campaignKey);
            String imageUrl = HelperApp.buildUrl(server, getString(R.string.url_image2), imageName);
            // The campaign item is only shown once its icon has loaded
            Glide.with(this).asDrawable().load(imageUrl).into(new CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(@NonNull Drawable drawable,
                        @Nullable Transition<? super Drawable> transition) {
                    MenuItem item2 = campaignItem;
                    item2.setIcon(drawable);
                    item2.setTitle(Wizard_order_2_pro.this.campaignTitle);
                    item2.setVisible(true);
                    // Once the campaign icon appears, sync and home drop to flag 1
                    // (SHOW_AS_ACTION_IF_ROOM), which frees the bar for the campaign item.
                    menu.findItem(R.id.action_sinc).setShowAsAction(1);
                    menu.findItem(R.id.action_home).setShowAsAction(1);
                }

                // Nothing happens on clear, so the item keeps the icon it last had.
                @Override
                public final void onLoadCleared(@Nullable Drawable drawable) {}
            });
        }
        // Pre-applies the catalog filters passed in the intent
        if (intent.getBooleanExtra("filtroporcatalogo", false)) {
            // Ends as 1 if any of the four levels received a non-empty list; the later levels only
            // ever set it to 1, never back to 0.
            int filterApplied;
            // A non-empty single "Rubro" wins over "RubroList"; an empty "Rubro" with no list
            // leaves the list empty, and the level is skipped.
            if (intent.getStringExtra("Rubro") != null || intent.getStringArrayListExtra("RubroList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Rubro") && !intent.getStringExtra("Rubro").equals("")) {
                    list.add(intent.getStringExtra("Rubro"));
                } else if (intent.hasExtra("RubroList")) {
                    list = intent.getStringArrayListExtra("RubroList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    // Picking this level clears every level below it and then rebuilds their
                    // options top-down with collectChildren, so the lower option lists always
                    // match the higher picks.
                    clearSubrubroFilter();
                    clearEspecieFilter();
                    clearSubespecieFilter();
                    // The prior selection is copied into draftLines before it is replaced, and the
                    // matching filter button turns primary-coloured with tag 1.
                    draftLines = new ArrayList<>(selectedBrands);
                    filterStock = true;
                    fabEdit.setColorNormalResId(R.color.colorPrimary);
                    fabEdit.setTag(Integer.valueOf(1));
                    // selectedBrands and selectedCategories now refer to the same list object, so
                    // a change through one shows through the other. The same holds for each level
                    // below.
                    selectedBrands = list;
                    selectedCategories = list;
                    // Each step feeds the next: rubros give subrubro options through groupedItems,
                    // those give the especie-level list through rubroMap, and especieOptions gives
                    // the subespecie options.
                    categories = HelperApp.collectChildren(groupedItems, list);
                    loadSubrubroOptions();
                    categoryList = HelperApp.collectChildren(rubroMap, categories);
                    loadEspecieOptions();
                    subespecieOptions = HelperApp.collectChildren(subespeciesByEspecie, especieOptions);
                    loadSubespecieOptions();
                    filterApplied = 1;
                } else {
                    filterApplied = 0;
                }
            } else {
                filterApplied = 0;
            }
            // Works like the rubro level but clears only the especie and subespecie levels, so a
            // rubro filter applied above stays in place.
            if (intent.getStringExtra("Subrubro") != null || intent.getStringArrayListExtra("SubrubroList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Subrubro") && !intent.getStringExtra("Subrubro").equals("")) {
                    list.add(intent.getStringExtra("Subrubro"));
                } else if (intent.hasExtra("SubrubroList")) {
                    list = intent.getStringArrayListExtra("SubrubroList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    clearEspecieFilter();
                    clearSubespecieFilter();
                    pendingLines = new ArrayList<>(categories2);
                    filterOffers = true;
                    fabCall.setColorNormalResId(R.color.colorPrimary);
                    fabCall.setTag(Integer.valueOf(1));
                    categories2 = list;
                    discountList = list;
                    categoryList = HelperApp.collectChildren(rubroMap, list);
                    loadEspecieOptions();
                    subespecieOptions = HelperApp.collectChildren(subespeciesByEspecie, especieOptions);
                    loadSubespecieOptions();
                    filterApplied = 1;
                }
            }
            // Clears only the subespecie level and rebuilds its options from the given especie
            // list.
            if (intent.getStringExtra("Especie") != null || intent.getStringArrayListExtra("EspecieList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Especie") && !intent.getStringExtra("Especie").equals("")) {
                    list.add(intent.getStringExtra("Especie"));
                } else if (intent.hasExtra("EspecieList")) {
                    list = intent.getStringArrayListExtra("EspecieList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    clearSubespecieFilter();
                    orderLines = new ArrayList<>(especies);
                    filterActive = true;
                    fabNext.setColorNormalResId(R.color.colorPrimary);
                    fabNext.setTag(Integer.valueOf(1));
                    especies = list;
                    pricesList = list;
                    subespecieOptions = HelperApp.collectChildren(subespeciesByEspecie, list);
                    loadSubespecieOptions();
                    filterApplied = 1;
                }
            }
            // Subespecie is the lowest level, so it clears nothing and rebuilds no options.
            if (intent.getStringExtra("Subespecie") != null || intent.getStringArrayListExtra("SubespecieList") != null) {
                ArrayList<String> list = new ArrayList<>();
                if (intent.hasExtra("Subespecie") && !intent.getStringExtra("Subespecie").equals("")) {
                    list.add(intent.getStringExtra("Subespecie"));
                } else if (intent.hasExtra("SubespecieList")) {
                    list = intent.getStringArrayListExtra("SubespecieList");
                }
                if (list.size() != 0) {
                    catalogFilterApplied = true;
                    bonusList = new ArrayList<>(selectedTags);
                    filterActive2 = true;
                    fabCopy.setColorNormalResId(R.color.colorPrimary);
                    fabCopy.setTag(Integer.valueOf(1));
                    selectedTags = list;
                    descriptionList = list;
                    filterApplied = 1;
                }
            }
            // With any level applied, key "3" is added without duplicating it and products reload
            // with argument 10; otherwise an empty product list gets a full load and a non-empty
            // one a reload with argument 1.
            if (filterApplied != 0) {
                if (!this.activeFilters.contains("3")) {
                    this.activeFilters.add("3");
                }
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{10});
            } else if (products.size() == 0) {
                loadAllProducts();
            } else {
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
        }
        // Queued on the UI thread, so it runs after this callback returns rather than during menu
        // creation.
        toolbar.post(new WizardRunnable(this, 8));
        return true;
    }

    /**
     * Static fields belong to the class rather than to this instance, so they are reset here;
     * otherwise a later instance would start with this one's selection. The bonus values are
     * cleared as well.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        bonificacionSave = 0.0;
        bonificacionSave1 = 0.0;
        bonificacionSave2 = 0.0;
        categoryId = -1;
        brandId = -1;
        especieFilterId = -1;
        especieCode = "-1";
        productId = "-1";
        clientId = "-1";
        familyId = -1;
        supplierCode = "-1";
    }

    /**
     * Each case breaks out to super.onOptionsItemSelected, and its result is returned, so items
     * handled here still pass through the framework.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_agregados:
                // The added-products view opens unless nothing is selected, selection is required
                // and the cart is empty; in that case a message dialog is shown instead, if one
                // could be created.
                if (selectedProducts.size() <= 0 && requireSelection && CartStore.size() == 0) {
                    Dialog dialog = HelperApp.createMessageDialog(this,
                            getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                }
                showAddedProducts(false);
                break;
            case R.id.action_barcode:
                startBarcodeScan();
                break;
            case R.id.action_campana:
                {
                    Intent intent = new Intent(this, CampanaActivity.class);
                    intent.putExtra("usuario", user);
                    intent.putExtra("cliente", client);
                    startActivity(intent);
                    break;
                }
            case R.id.action_carga_rapida:
                {
                    // Order state is synced with true before leaving for quick load, and request
                    // code 1 identifies that screen's result when it returns.
                    syncOrderState(true);
                    Intent intent = new Intent(this, CargaRapidaActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", user);
                    intent.putExtra("bonificacionsave", bonificacionSave);
                    intent.putExtra("bonificacionsave1", bonificacionSave1);
                    intent.putExtra("bonificacionsave2", bonificacionSave2);
                    intent.putExtra("tipoComprobante", "pedido");
                    intent.putExtra("mostrarstock", mostrarStock);
                    intent.putExtra("etiquetas", etiquetas);
                    intent.putExtra("cajaproducto", cajaProducto);
                    intent.putExtra("incrementar", incrementar);
                    intent.putExtra("validarcantidad", validarCantidad);
                    intent.putExtra("modimgprod", modImgProd);
                    intent.putExtra("isacopio", isAcopio);
                    intent.putExtra("home", homeOption);
                    intent.putExtra("mode", mode);
                    // The promotion extras are copied from this activity's own launching intent,
                    // so the quick-load screen gets the same promotion context.
                    intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                    intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                    intent.putStringArrayListExtra("promo_filtros",
                            getIntent().getStringArrayListExtra("promo_filtros"));
                    intent.putStringArrayListExtra("promo_titulos",
                            getIntent().getStringArrayListExtra("promo_titulos"));
                    intent.putStringArrayListExtra("promo_titulos_checkeds",
                            getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                    intent.putExtra("promo_alltitulos_checkeds",
                            getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                    intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                    startActivityForResult(intent, 1);
                    break;
                }
            case R.id.action_cuentacorriente:
                {
                    Intent intent = new Intent(this, FichaActivity.class);
                    intent.putExtra("usuario", user);
                    intent.putExtra("cliente", client);
                    intent.putExtra("from", -1);
                    startActivity(intent);
                    break;
                }
            case R.id.action_filtro:
                // The filter menu is prepared before it is made visible and opened with animation.
                prepareFilterMenu(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_home:
                {
                    // Order state is synced before going home; the alternate path needs only the
                    // user, while the other derives a screen type from the user.
                    syncOrderState(false);
                    if (HelperApp.usesAlternateHome(this)) {
                        HelperApp.openHome(this, user);
                        break;
                    }
                    UsuarioModel currentUser = user;
                    HelperApp.openHome(this, HelperApp.getScreenType(this, currentUser), "", currentUser);
                    break;
                }
            case R.id.action_promocion:
                openPromotions("", "", false);
                break;
            case R.id.action_sinc:
                // Sync starts only when HelperApp.isOnline reports a connection; otherwise a short
                // toast is shown and nothing runs.
                if (HelperApp.isOnline(this, true)) {
                    new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
                    syncRequested = true;
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_sinc_img:
                if (HelperApp.isOnline(this, true)) {
                    // The flag on the shared AppController instance is set before the reload with
                    // argument 0 starts, so the task already sees it.
                    AppController.getInstance().forceImageDownload = true;
                    syncRequested = true;
                    new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                    break;
                }
                Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_visual:
                toggleView();
                break;
            case R.id.action_volcado:
                {
                    // Import options depend on the user's permissions; with neither permission the
                    // dialog opens with an empty list.
                    ArrayList<IconItem> list = new ArrayList<>();
                    if (HelperApp.hasPermission("consultar pedido", user)) {
                        list.add(new IconItem("Importar Pedidos", Integer.valueOf(R.mipmap.carrito)));
                    }
                    if (HelperApp.hasPermission("consultar presupuesto", user)) {
                        list.add(new IconItem("Importar Presupuestos", Integer.valueOf(R.mipmap.presupuesto)));
                    }
                    IconItem[] items = list.toArray(new IconItem[0]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                    builder.setAdapter(HelperApp.createAdapter(this, items, 32), new ImportOptionListener(this));
                    builder.create().show();
                    break;
                }
            case R.id.item_count:
                showCart(false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * State is synced on resume unless the mode is "Editar", or unless shouldRefresh is set, the
     * cart or the selection holds items and the launching opcion extra was item_count. Example:
     * mode "" with shouldRefresh false always syncs.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!mode.equals("Editar") && !(shouldRefresh && (CartStore.size() != 0 || selectedProducts.size() != 0)
                && getIntent().getIntExtra("opcion", 0) == R.id.item_count)) {
            if (bottomBar == null) {
                setupBottomBar(false);
            }
            syncOrderState(false);
        }
        // While the static flag is true, the static selection fields go back to their unset values
        // on every resume.
        if (resetSelectionOnResume) {
            categoryId = -1;
            brandId = -1;
            especieFilterId = -1;
            especieCode = "-1";
            productId = "-1";
            clientId = "-1";
            familyId = -1;
            supplierCode = "-1";
        }
    }
}
