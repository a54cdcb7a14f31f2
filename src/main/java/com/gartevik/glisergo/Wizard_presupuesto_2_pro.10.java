/*
 * Drives a product-picking screen for a budget: it builds the options menu, routes menu actions to
 * other screens or background tasks, and saves the budget as the screen resumes. Both search views
 * and the catalogue-filter launch extras end by starting a LoadProductsTask with an integer mode
 * argument. The filters are read in a fixed order (Rubro, Subrubro, Especie, Subespecie), and each
 * level overwrites the lists the previous level derived. Static fields hold the last saved
 * selection across instances, and onDestroy and onResume reset them to -1 or "-1". A nested touch
 * listener sends recycler touches to a GestureDetector but never consumes them.
 */
package com.gartevik.glisergo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import adaptadores.MenuHelper;
import adaptadores.ProductAdapter;
import config.CommonUtils;
import helper.ActionHelper;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.SpinnerItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        ActionHelper.ActionCallbacks,
        ProductAdapter.ProductActions,
        ProductAdapter.OrderActions,
        HelperApp.HelperCallback {

    public String budgetCode;
    /**
     * Compared with "Editar" in onResume to skip the automatic save, and forwarded as the "mode"
     * extra to the quick-load screen.
     */
    public String mode = "";
    public View rootView;
    /**
     * Set to true as soon as any catalogue-filter level from the launch intent supplies at least
     * one value.
     */
    public boolean dataLoaded;

    /**
     * Source of the catalogue-filter extras ("filtroporcatalogo", "Rubro", "RubroList" and so on),
     * while the promotion extras are read through getIntent().
     */
    public Intent launchIntent;
    public Cursor cursor;

    public UsuarioModel user;
    public ClienteModel cliente;
    public List<ProductModel> allProducts;
    public ArrayList<ProductModel> products = new ArrayList<>();
    /**
     * When false, the "agregados" menu action toggles list mode even if products is empty.
     */
    public boolean needsRefresh = true;

    public InfiniteScrollController adapterHelper;
    public MenuItem actionSync, actionSyncImg,
            actionSearch, actionSearchCode, searchMenuItem,
            filterMenuItem, menuRefresh;
    public SearchView searchView, codeSearchView;

    public FloatingActionMenu fabMenu2;
    public FloatingActionButton addButton, fabAdd, fabCategory2, fabCart,
            discountButton, fabOptionOne, fabCheckout, fabDiscount;

    public MenuItem accountMenuItem;

    public boolean fabOneReloading;
    public boolean firstLoad3;
    public boolean filterActive = false;

    public HashMap<String, Double> amountMap;
    /**
     * Forwarded to the quick-load screen as the "incrementar" extra; defaultDiscountType goes as
     * "validarcantidad" and defaultViewType as "mostrarstock".
     */
    public String defaultPriceList = "1";
    public String defaultDiscountType = "0";
    public int defaultViewType = 2;
    /**
     * A flag string read by character position. The code-search click listener only reads index 9
     * when the string has more than 9 characters, so this 9-character default always gives 2
     * columns there.
     */
    public String boxFlags = "111000000";
    public int totalCount = 0;
    public String filterKey = "";

    public boolean firstLoad2 = true;

    public boolean fromPromotions;
    /**
     * Forwarded as "bonificacionsave", "bonificacionsave1" and "bonificacionsave2" to the
     * quick-load screen, and zeroed in onDestroy.
     */
    public double baseRate = 0, bonificacion2 = 0, bonificacion3 = 0;
    public String[] cajaPetiqueta;
    public String campaignCode, imageMode, companyCode;
    public boolean isAcopio;
    public int homeMode;
    public MenuItem actionVisual;
    public String codProdAlfa;
    /**
     * Set to 3 when the text search opens, and to 1 or 2 when the code search opens.
     */
    public int columnCount2, rowCount;
    public LayerDrawable badgeLayer;
    /**
     * Static, so the value outlives this activity instance; -1 here and "-1" in the code fields
     * below mean nothing is saved. onDestroy resets all of them, and onResume does too while
     * sessionFlag is set.
     */
    public static int lastClickedPosition = -1;
    public static int savedSubrubroIndex = -1, savedEspecieIndex = -1,
            savedSubespecieIndex = -1;
    public static String savedRubroCode = "-1", savedSubrubroCode = "-1",
            savedEspecieCode = "-1", savedSubespecieCode = "-1";
    public static boolean sessionFlag;
    /**
     * Holds filter codes: closing either search removes "1", and applying catalogue filters adds
     * "3" once.
     */
    public ArrayList<String> activeFilterCodes;

    public String companyName;
    public final Handler uiHandler;
    public Menu optionsMenu;

    /**
     * Parent-to-children code maps fed to HelperApp.collectChildren to derive the next filter
     * level (brandMap from Rubro values, categoryMap from the Subrubro list, especieIndex from the
     * Especie list).
     */
    public LinkedHashMap<String, ArrayList<String>> brandMap, categoryMap, especieIndex;

    public List<String> brandFilters, filterList2,
            categoryNames, categoryFilters,
            familyNames, labelListThree, descriptionList,
            categoryList1, categoryList2, categoryList3, categoryList4;
    public List<Object> extraItems;

    /**
     * Copies of categoryList1, categoryList2 and categoryList4 taken just before a catalogue
     * filter replaces those lists; especieSnapshot does the same for categoryList3.
     */
    public ArrayList rubroSnapshot, listThirteen, discountItems;
    public ArrayList especieSnapshot;
    public boolean subrubroFiltered, especieLoaded, subespecieFiltered;
    /**
     * When true, closing a search view does not clear the search filter or reload products.
     */
    public boolean dirtyFlag;
    public LinearLayout footerLayout;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // A null footerLayout is taken to mean the screen has not been set up, so
        // setupScreen(false) runs before any menu work; onResume makes the same check.
        if (footerLayout == null) {
            setupScreen(false);
        }
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        actionSearch = menu.findItem(R.id.action_search);
        actionSearchCode = menu.findItem(R.id.action_search_code);
        filterMenuItem = menu.findItem(R.id.item_count);
        // The cast requires the item_count icon in the menu resource to be a layer drawable,
        // otherwise a ClassCastException is thrown here.
        badgeLayer = (LayerDrawable) filterMenuItem.getIcon();

        actionVisual = menu.findItem(R.id.action_visual);
        searchMenuItem = menu.findItem(R.id.action_volcado);
        menuRefresh = menu.findItem(R.id.action_filtro);

        accountMenuItem = menu.findItem(R.id.action_barcode);
        actionSync = menu.findItem(R.id.action_sinc);
        actionSync.setVisible(true);
        actionSyncImg = menu.findItem(R.id.action_sinc_img);
        actionSyncImg.setVisible(true);
        // Only when launched with the "haspromocion" extra; the promotion item is passed with true
        // and the "agregados" item with false.
        if (getIntent().getBooleanExtra("haspromocion", false)) {
            MenuHelper.setItemsVisibility(menu, R.id.action_promocion, true, R.id.action_agregados, false);
        }
        // For a client whose getCr() is 0, quick load is hidden and home gets flag value 2, which
        // is MenuItem.SHOW_AS_ACTION_ALWAYS.
        if (cliente.getCr() == 0) {
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(2);
        }

        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        // One specific company name hides both the barcode and the account items; for every other
        // company, AppUtils decides the account item's visibility from the user.
        if (companyName.equals("razzini")) {
            accountMenuItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            AppUtils.setMenuItemVisible(user, menu.findItem(R.id.action_cuentacorriente));
        }
        updateBadgeCount();

        searchView = (SearchView) actionSearch.getActionView();
        // The action view can be absent, so the text search wiring runs only when it exists; the
        // code search below is guarded the same way.
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button))
                    .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    columnCount2 = 3;
                }
            });
            // The activity is the query listener for both search views, so its query callbacks
            // receive text from either box.
            searchView.setOnQueryTextListener(this);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    // Unless dirtyFlag is set, closing drops filter code "1", empties filterKey
                    // and reloads with mode 1. Returning false keeps SearchView's default close
                    // behaviour.
                    if (!dirtyFlag) {
                        activeFilterCodes.remove("1");
                        filterKey = "";
                        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        codeSearchView = (SearchView) actionSearchCode.getActionView();

        if (codeSearchView != null) {
            // Numeric keyboard by default; alphanumeric product codes (codProdAlfa equal to "1")
            // switch it to plain text.
            int inputType = InputType.TYPE_CLASS_NUMBER;
            if (codProdAlfa.equals("1")) {
                inputType = InputType.TYPE_CLASS_TEXT;
            }
            codeSearchView.setInputType(inputType);
            ImageView searchBtn = codeSearchView.findViewById(R.id.search_button);
            searchBtn.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Example: with the default boxFlags "111000000" (length 9) hasCategory is
                    // false and the grid gets 2 columns; a 10-character value ending in "1" gives
                    // 1 column.
                    boolean hasCategory = boxFlags.length() > 9 && boxFlags.substring(9, 10).equals("1");
                    columnCount2 = hasCategory ? 1 : 2;
                }
            });

            codeSearchView.setOnQueryTextListener(this);

            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!dirtyFlag) {
                        activeFilterCodes.remove("1");
                        filterKey = "";
                        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {1});
                    }
                    return false;
                }
            });
        }

        final MenuItem campainMenuItem = menu.findItem(R.id.action_campana);
        // The campaign icon is fetched only for a non-empty campaign code and a client whose
        // getDestacado() is 1.
        if (!campaignCode.equals("") && cliente.getDestacado() == 1) {
            String imgPath1 = "";
            Cursor c = null;
            try {
                // Reads the image path from column index 3 of the first "SERVER" master row; if
                // the query throws, the path becomes "ocupado" and still goes on into buildUrl.
                // The finally block closes the cursor on both paths.
                c = AppDatabase.getInstance(Wizard_presupuesto_2_pro.this).getAppMaster("SERVER");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    imgPath1 = c.getString(3);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                imgPath1 = "ocupado";
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            String empresa1 = AppDatabase.getInstance(Wizard_presupuesto_2_pro.this).resolveEmpresa(companyCode);
            final String url1 = HelperApp.buildUrl(imgPath1, getString(R.string.url_image2), empresa1);

            // Glide loads the image asynchronously, so the menu item stays hidden until the
            // drawable arrives in onResourceReady.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(this).asDrawable();
            builder.load(url1);
            builder.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable obj, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    final Drawable resource = (Drawable) obj;
                    // Once the image arrives, the campaign item shows with the campaign code as
                    // its title, and sync and home are lowered to show-if-room in the action bar.
                    campainMenuItem.setIcon(resource);
                    campainMenuItem.setTitle(campaignCode);
                    campainMenuItem.setVisible(true);
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(Drawable placeholder) {}
            });
        }
        // Catalogue filtering runs only with the "filtroporcatalogo" extra; without it this method
        // starts no product load at all.
        if (launchIntent.getBooleanExtra("filtroporcatalogo", false)) {
            boolean hasFilters = false;

            // A level applies when either its single-value extra or its "List" extra is present.
            boolean hasRubro = launchIntent.getStringExtra("Rubro") != null || launchIntent.getStringArrayListExtra("RubroList") != null;
            if (hasRubro) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Rubro";
                // A non-empty single value wins and becomes a one-element list; an empty or
                // missing one falls back to the "List" extra. An empty result skips the level.
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    // The top level loads the filter lists, the category map and the filter data.
                    // Lower levels load less: Subrubro loads the map and data, Especie only the
                    // data, and Subespecie nothing.
                    loadFilterLists();
                    loadCategoryMap();
                    loadFilterData();

                    // The current list is copied before it is replaced, and the filter's fab is
                    // coloured with colorPrimary and tagged 1.
                    rubroSnapshot = new ArrayList(categoryList1);
                    fabOneReloading = true;
                    fabAdd.setColorNormalResId(R.color.colorPrimary);
                    fabAdd.setTag(1);
                    categoryList1 = filterValues;
                    brandFilters = filterValues;
                    // Cascade: the Rubro values give filterList2 through brandMap, which gives
                    // categoryNames through categoryMap, which gives familyNames through
                    // especieIndex; each reset call follows its derived list.
                    filterList2 = HelperApp.collectChildren(brandMap, brandFilters);
                    resetFabOne();
                    categoryNames = HelperApp.collectChildren(categoryMap, filterList2);
                    resetFabTwo();
                    familyNames = HelperApp.collectChildren(especieIndex, categoryNames);
                    resetFabThree();
                }
            }

            // Starts the cascade one level lower from the Subrubro values, replacing the
            // categoryNames and familyNames the Rubro step may have set.
            boolean hasSubrubro = launchIntent.getStringExtra("Subrubro") != null || launchIntent.getStringArrayListExtra("SubrubroList") != null;
            if (hasSubrubro) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Subrubro";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    loadCategoryMap();
                    loadFilterData();
                    listThirteen = new ArrayList(categoryList2);
                    subrubroFiltered = true;
                    fabCategory2.setColorNormalResId(R.color.colorPrimary);
                    fabCategory2.setTag(1);
                    categoryList2 = filterValues;
                    categoryFilters = filterValues;
                    categoryNames = HelperApp.collectChildren(categoryMap, categoryFilters);
                    resetFabTwo();
                    familyNames = HelperApp.collectChildren(especieIndex, categoryNames);
                    resetFabThree();
                }
            }

            // Recomputes only familyNames, from the Especie values.
            boolean hasEspecie = launchIntent.getStringExtra("Especie") != null || launchIntent.getStringArrayListExtra("EspecieList") != null;
            if (hasEspecie) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Especie";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    loadFilterData();
                    especieSnapshot = new ArrayList(categoryList3);
                    especieLoaded = true;
                    discountButton.setColorNormalResId(R.color.colorPrimary);
                    discountButton.setTag(1);
                    categoryList3 = filterValues;
                    labelListThree = filterValues;
                    familyNames = HelperApp.collectChildren(especieIndex, labelListThree);
                    resetFabThree();
                }
            }

            // The last level derives nothing; it only stores the values in categoryList4 and
            // descriptionList.
            boolean hasSubespecie = launchIntent.getStringExtra("Subespecie") != null || launchIntent.getStringArrayListExtra("SubespecieList") != null;
            if (hasSubespecie) {
                ArrayList<String> filterValues = new ArrayList<>();
                String paramName = "Subespecie";
                if (launchIntent.hasExtra(paramName) && !launchIntent.getStringExtra(paramName).equals("")) {
                    filterValues.add(launchIntent.getStringExtra(paramName));
                } else if (launchIntent.hasExtra(paramName + "List")) {
                    filterValues = launchIntent.getStringArrayListExtra(paramName + "List");
                }
                if (filterValues.size() != 0) {
                    hasFilters = true;
                    dataLoaded = true;
                    discountItems = new ArrayList(categoryList4);
                    subespecieFiltered = true;
                    fabCart.setColorNormalResId(R.color.colorPrimary);
                    fabCart.setTag(1);
                    categoryList4 = filterValues;
                    descriptionList = filterValues;
                }
            }

            // With any level applied, filter code "3" is added once (the contains check prevents
            // duplicates) and products load with mode 10. Otherwise, an empty allProducts triggers
            // startBudgetLoad and a non-empty one reloads with mode 1.
            if (hasFilters) {
                if (!activeFilterCodes.contains("3")) {
                    activeFilterCodes.add("3");
                }
                firstLoad3 = true;
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{10});
            } else if (allProducts.size() == 0) {
                startBudgetLoad();
            } else {
                new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
            }
        }

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The rates and the static saved selection are reset here because the static fields would
        // otherwise carry them into the next instance.
        baseRate = 0;
        bonificacion2 = 0;
        bonificacion3 = 0;
        lastClickedPosition = -1;
        savedSubrubroIndex = -1;
        savedEspecieIndex = -1;
        savedRubroCode = "-1";
        savedSubrubroCode = "-1";
        savedEspecieCode = "-1";
        savedSubespecieIndex = -1;
        savedSubespecieCode = "-1";
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        AlertDialog.Builder builder;

        switch (item.getItemId()) {
            case R.id.action_agregados:
                // List mode is toggled only if there is something to show: loaded products,
                // needsRefresh false, or a non-empty shared value.
                if (products.size() > 0 || !needsRefresh || CommonUtils.sizeOfSharedValue() != 0) {
                    toggleListMode(false);
                }
                break;
            case R.id.action_barcode:
                openBarcodeScanner();
                break;
            case R.id.action_campana:
                Intent toCampana = new Intent(this, CampanaActivity.class);
                toCampana.putExtra("usuario", user);
                toCampana.putExtra("cliente", cliente);
                startActivity(toCampana);
                break;
            case R.id.action_carga_rapida:
                // The budget is saved with true before leaving, then the screen's settings go with
                // the intent; quick load starts for a result with request code 1.
                saveBudget(true);
                intent = new Intent(this, CargaRapidaActivity.class);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", user);
                intent.putExtra("bonificacionsave", baseRate);
                intent.putExtra("bonificacionsave1", bonificacion2);
                intent.putExtra("bonificacionsave2", bonificacion3);
                intent.putExtra("mostrarstock", defaultViewType);
                intent.putExtra("tipoComprobante", "presupuesto");
                intent.putExtra("etiquetas", cajaPetiqueta);
                intent.putExtra("cajaproducto", boxFlags);
                intent.putExtra("incrementar", defaultPriceList);
                intent.putExtra("validarcantidad", defaultDiscountType);
                intent.putExtra("modimgprod", imageMode);
                intent.putExtra("isacopio", isAcopio);
                intent.putExtra("home", homeMode);
                intent.putExtra("mode", mode);
                // The promotion extras are copied unchanged from this screen's own intent.
                intent.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                startActivityForResult(intent, 1);
                break;
            case R.id.action_cuentacorriente:
                intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", user);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
            case R.id.action_filtro:
                // Filtering hides the menu items and opens the floating filter menu with
                // animation.
                setMenuItemsVisible(false);
                fabMenu2.setVisibility(View.VISIBLE);
                fabMenu2.open(true);
                break;
            case R.id.action_home:
                // The budget is saved before going home, through either the alternate home or the
                // standard home for the user's screen type.
                saveBudget(false);
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, user);
                } else {
                    String helpDoc = HelperApp.getScreenType(this, user);
                    HelperApp.openHome(this, helpDoc, "", user);
                }
                break;
            case R.id.action_promocion:
                openPromotions("", "", false);
                break;
            case R.id.action_sinc:
                // Syncing needs a connection; offline, only a toast is shown.
                if (HelperApp.isOnline(this, true)) {
                    new Wizard_presupuesto_2_pro.SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_sinc_img:
                if (HelperApp.isOnline(this, true)) {
                    // Image sync marks the app controller initialized, sets firstLoad3 and loads
                    // with mode 0.
                    AppController.getInstance().initialized = true;
                    firstLoad3 = true;
                    new Wizard_presupuesto_2_pro.LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_visual:
                toggleLayout();
                break;
            case R.id.action_volcado:
                // Options depend on permissions, so the dialog lists zero, one or two import
                // entries; the clicks go to ImportOptionsClickListener.
                ArrayList<SpinnerItem> volcadoOptions = new ArrayList<>();
                if (HelperApp.hasPermission("consultar pedido", user)) {
                    volcadoOptions.add(new SpinnerItem("Importar Pedidos", R.mipmap.carrito));
                }
                if (HelperApp.hasPermission("consultar presupuesto", user)) {
                    volcadoOptions.add(new SpinnerItem("Importar Presupuestos", R.mipmap.presupuesto));
                }
                SpinnerItem[] options = volcadoOptions.toArray(new SpinnerItem[0]);
                builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false));
                builder.setAdapter(HelperApp.createAdapter(this, options, 32), new ImportOptionsClickListener(this));
                builder.create().show();
                break;
            case R.id.item_count:
                // The item_count badge opens the budget detail with false.
                continueToBudgetDetail(false);
                break;
            default:
                break;
        }

        // Every case falls through to super, so its return value is the method's result even for
        // items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Outside "Editar" mode, the budget is saved on every resume. The exception is a return
        // from promotions that has data (shared or products) and was opened with opcion equal to
        // item_count. Example: fromPromotions true, 3 products and opcion item_count skips the
        // save.
        if (!mode.equals("Editar")) {
            boolean hasPromoData = fromPromotions
                    && (CommonUtils.sizeOfSharedValue() != 0 || products.size() != 0)
                    && getIntent().getIntExtra("opcion", 0) == R.id.item_count;
            if (!hasPromoData) {
                if (footerLayout == null) {
                    setupScreen(false);
                }
                saveBudget(false);
            }
        }
        // A set sessionFlag clears the static saved selection on each resume, the same as
        // onDestroy.
        if (sessionFlag) {
            lastClickedPosition = -1;
            savedSubrubroIndex = -1;
            savedEspecieIndex = -1;
            savedRubroCode = "-1";
            savedSubrubroCode = "-1";
            savedEspecieCode = "-1";
            savedSubespecieIndex = -1;
            savedSubespecieCode = "-1";
        }
    }


    /**
     * Recycler Touch Listener Class
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Click Listener Callback Interface
         */
        public interface Callback {
        }

        /**
         * The listener stored below is only checked for null before touches go to the gesture
         * detector.
         */
        public final Context context;
        public final Callback listener;
        public final GestureDetector gestureDetector;

        /**
         * The click handler is stored as the Callback type, so ProductClickHandler must be
         * assignable to it; the gesture listener gets this instance, the recycler and the handler.
         */
        public RecyclerTouchListener(Context context, final FastScrollRecyclerView recyclerView, ProductClickHandler clickListener) {
            this.context = context;
            this.listener = clickListener;
            gestureDetector = new GestureDetector(context,
                new RecyclerGestureListener(this, recyclerView, clickListener));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Only touches over a child, with a listener present, reach the gesture detector;
            // other touches bypass it.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            // Returning false never intercepts, so the RecyclerView keeps scrolling and the
            // children keep their own touch handling.
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
