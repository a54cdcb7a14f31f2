/*
 * Shows one level of a product catalogue as a list of category names and routes the user to the
 * next level or to a product screen. onCreate reads the client, user and document type from the
 * launching intent, loads the pending order or quote, and applies per-company settings from the
 * appconfig table. It then runs CatalogLoadTask, which queries categories and products off the
 * main thread and builds the list adapter. Each subclass is told apart by its simple class name,
 * which picks the title, the list contents, the filter dialog and the extras passed on. Tapping
 * into a level goes through openProductList and routeToScreen; the results come back through
 * onActivityResult, which reloads the document and refreshes the cart badge.
 */
package com.gartevik.glisergo;

import adaptadores.CategoriaAdapter;
import adaptadores.StringViewUtils;

import dialogs.FilterListDialogFragment;
import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.CategoriaModel;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the four catalogue levels, which differ only by their class name and by
 * getActivityContext. Search and the filter dialog both narrow the same CategoriaAdapter through
 * filterProducts.
 */
@SuppressWarnings("unchecked")
public abstract class CatalogoBaseActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, FilterListDialogFragment.Listener {
    /**
     * Category rows shown by the list, shared with the adapter by reference; onPostExecute fills
     * it once from subcategorias.
     */
    public final ArrayList categorias = new ArrayList<>();
    public CategoriaAdapter adapter;
    public Toolbar toolbar;
    public Intent intent;
    /**
     * The running load task, kept so the progress dialog's cancel callback can stop it.
     */
    public CatalogLoadTask loadTask;
    /**
     * Distinct, upper-cased names for this level; they become the list rows and the filter
     * dialog's choices.
     */
    public List<String> subcategorias;
    public Menu menu;
    public MenuItem menuItem, menuItemCount, menuItemLayout, menuItemFilter;
    public SearchView searchView;
    public ListView listView;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public String originScreen, activityName, mode;
    /**
     * Catalogue depth after which routeToScreen opens a product screen instead of another level;
     * it can be replaced by a PROFCATA config value.
     */
    public String profileMode = "2";
    public String codigoEmpresa;
    /**
     * bigLayout tracks which row layout the adapter uses; hasSubespecieMatch is set by
     * openProductList and read by routeToScreen.
     */
    public boolean bigLayout = true, hasSubespecieMatch, showItemCount = true;
    public TextView estadoView, quitarFiltrosView, quitarUltimoView;
    public PresupuestoModel presupuesto;
    public PedidoModel pedido;
    public ProgressWaitDialog progressDialog;
    public LayerDrawable badgeLayer;
    /**
     * Products under the current Rubro/Subrubro/Especie selection, loaded by the task and scanned
     * by openProductList.
     */
    public List<ProductModel> products;
    /**
     * 0 loads the pending order, 1 the pending quote, and any other value only checks which
     * reports exist; 2 is the default when the intent has none.
     */
    public int documentType;
    /**
     * Default word for the top-level title, replaceable from the CAJAPETIQUETA config.
     */
    public String rubroHeader = "Rubros";
    /**
     * The order and quote screens are opened by class name (their package), so the catalogue
     * depends on none of them.
     */
    public static final String ORDER_SCREENS = "com.gartevik.glisergo.";
    /**
     * Column headers handed to the adapter; onCreate can replace each entry from the CAJAPETIQUETA
     * config.
     */
    public final String[] subHeaders = {"Subrubros", "Especies", "Subespecies"};
    /**
     * Set in doInBackground from the non-empty Rubro, Subrubro and Especie extras; openProductList
     * uses them to know which product fields to compare.
     */
    public boolean hasRubro, hasSubrubro, hasEspecie;
    /**
     * Current filter selection from the dialog; openProductList forwards a copy as a list extra,
     * and clearFilters empties it.
     */
    public List<String> filtros;

    /**
     * Context handed to the CategoriaAdapter, supplied by each subclass.
     */
    public abstract Context getActivityContext();

    /**
     * Builds the status text from the intent's selection extras, so it reflects the path taken to
     * reach this screen. On the top level it shows the number of rows instead, for example 12
     * categories give "12 Rubros". An unknown class name leaves the text empty.
     */
    public final void updateTitle() {
        String header = "";
        switch (activityName) {
            case "CatalogoFiltroA":
                header = intent.getStringExtra("Rubro") + " | " + intent.getStringExtra("Subrubro");
                break;
            case "CatalogoFiltroB":
                header = intent.getStringExtra("Rubro") + " | " + intent.getStringExtra("Subrubro") + " | " + intent.getStringExtra("Especie");
                break;
            case "CatalogoRubros":
                // Runs only after onPostExecute has filled categorias; earlier it would count
                // zero.
                header = categorias.size() + " " + rubroHeader;
                break;
            case "CatalogoSubrubros":
                header = intent.getStringExtra("Rubro");
                break;
        }
        estadoView.setText(header);
    }

    /**
     * Shows the total units of the loaded order or quote on the cart icon. Nothing happens before
     * onCreateOptionsMenu has set badgeLayer. The order takes precedence over the quote, and with
     * neither loaded the badge reads 0.
     */
    public final void updateBadge() {
        if (badgeLayer != null) {
            Drawable reuse = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;
            // Reuses the badge already in the layer, so repeated updates don't stack new
            // drawables.
            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(this);
            }
            int cuenta = 0;
            if (pedido != null) {
                for (ProductMinModel p : pedido.productMinModel) {
                    cuenta += p.countUnits();
                }
            } else if (presupuesto != null) {
                for (ProductMinModel p : presupuesto.productMinModel) {
                    cuenta += p.countUnits();
                }
            }
            badge.setText(String.valueOf(cuenta));
            // mutate keeps the change to this icon instead of altering the shared state of every
            // drawable made from the same menu resource.
            badgeLayer.mutate();
            badgeLayer.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                    if (data != null &&
                            data.hasExtra("tipo")) {
                        documentType = data.getIntExtra("tipo", 2);
                    }
                    loadPendingDocument();
                    // When the child asks to clear or return to the catalogue start, this screen
                    // passes limpiar=true and the child's volcado flag up to its own caller and
                    // closes. Each catalogue level in the chain therefore unwinds in turn.
                    if (data.getBooleanExtra("limpiar", false) || data.getBooleanExtra("volverinicioatalogo", false)) {
                        Intent databack = new Intent();
                        databack.putExtra("limpiar", true);
                        databack.putExtra("volcado", data.getBooleanExtra("volcado", false));
                        setResult(RESULT_OK, databack);
                        finish();
                    }
                    break;
                // Same reload as above, but a clear request from this request code does not close
                // this screen.
                case 4:
                    if (data != null &&
                            data.hasExtra("tipo")) {
                        documentType = data.getIntExtra("tipo", 2);
                    }
                    loadPendingDocument();
                    break;
            }
        }
        updateBadge();
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        filterProducts(query);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogo_rubros);
        activityName = getClass().getSimpleName();
        filtros = new ArrayList<>();

        intent = getIntent();
        cliente = (ClienteModel) intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        codigoEmpresa = usuario.getPermisos().codigoempresa;
        originScreen = intent.getStringExtra("from");

        mode = intent.getStringExtra("mode");
        if (mode == null) {
            mode = "Enviar";
        }

        // Read from the extras bundle with a default of 2, so an intent without tipo goes through
        // the report check in loadPendingDocument.
        documentType = getIntent().getExtras().getInt("tipo", 2);

        loadPendingDocument();

        AppDatabase db = AppDatabase.getInstance(this);
        // When the configuration is shared, rows apply regardless of their empresa field;
        // otherwise only rows for this company apply. Later matching rows overwrite earlier ones.
        boolean configDefault = db.isConfigShared(codigoEmpresa);
        Cursor configs = db.getTableRows("appconfig");
        if (configs != null && configs.moveToFirst()) {
            do {
                try {
                    // Column 1 of each appconfig row holds a JSON object with campo, empresa and
                    // valor keys; a malformed row is logged and skipped.
                    JSONObject config = new JSONObject(configs.getString(1));
                    if (config.getString("campo").equals("PROFCATA") && (configDefault || config.getString("empresa").equals(codigoEmpresa))) {
                        profileMode = config.getString("valor");
                    }
                    if (config.getString("campo").equals("CAJAPETIQUETA") && (configDefault || config.getString("empresa").equals(codigoEmpresa))) {
                        // The limit of -1 keeps trailing empty fields, so the positions stay
                        // fixed. Positions 3, 4, 7 and 8 replace the top header and the three
                        // sub-headers, and an empty field keeps the default. With
                        // "a-b-c-Familias-Grupos", position 3 gives "Familias" and position 4
                        // gives "Grupos"; reading position 7 throws, which is caught, so the two
                        // later headers keep their defaults and the earlier replacements stay.
                        String[] labels = config.getString("valor").split("-", -1);
                        try {
                            rubroHeader = labels[3].equals("") ? rubroHeader : labels[3];
                            subHeaders[0] = labels[4].equals("") ? subHeaders[0] : labels[4];
                            subHeaders[1] = labels[7].equals("") ? subHeaders[1] : labels[7];
                            subHeaders[2] = labels[8].equals("") ? subHeaders[2] : labels[8];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } while (configs.moveToNext());
        }
        if (configs != null) {
            configs.close();
        }

        estadoView = findViewById(R.id.estado);
        quitarFiltrosView = findViewById(R.id.quitarfiltros);
        // Clears everything and also collapses an expanded search box.
        quitarFiltrosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters(true);
            }
        });
        quitarUltimoView = findViewById(R.id.quitaultimo);
        // Clears the filter and search text but leaves the search box open.
        quitarUltimoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters(false);
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Catálogo");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new CatalogoNavigationListener(this));


        progressDialog = new ProgressWaitDialog(this, getString(R.string.cargando_datos), false);
        // Cancelling the wait dialog stops the background load and closes the screen, since
        // nothing useful is shown without its result.
        progressDialog.cancelCallback = new DialogCancelListener() {
            @Override
            public void onCancel() {
                loadTask.cancel(true);
                finish();
            }
        };
        // Runs on the shared thread pool instead of the default serial executor, so it doesn't
        // queue behind other AsyncTasks.
        loadTask = new CatalogLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
    }

    /**
     * Loads the category lists and the products of the current selection in the background, then
     * builds the list on the main thread.
     */
    public final class CatalogLoadTask extends AsyncTask<Integer, Integer, List<Object>> {
        public final Context context;

        public CatalogLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public final List<Object> doInBackground(Integer... params) {
            List<Object> filters = new ArrayList<Object>();
            AppDatabase db = AppDatabase.getInstance(context);
            filters.add(db.getRubroFilters(cliente, 0, 1, codigoEmpresa));
            filters.add(db.getRubroFilters(cliente, 2, 3, codigoEmpresa));

            List<String> tipos = new ArrayList<>();
            tipos.add("3");
            List<String> rubros = new ArrayList<>(), subrubros = new ArrayList<>(), especies = new ArrayList<>(), subespecies = new ArrayList<>();
            List<String> marcas = new ArrayList<>();

            // Reset before the extras are read, so the flags always match this intent;
            // openProductList relies on them later.
            hasRubro = hasSubrubro = hasEspecie = false;

            if (intent.getStringExtra("Rubro") != null &&
                    !intent.getStringExtra("Rubro").equals("")) {
                hasRubro = true;
                rubros.add(intent.getStringExtra("Rubro"));
            }
            if (intent.getStringExtra("Subrubro") != null &&
                    !intent.getStringExtra("Subrubro").equals("")) {
                hasSubrubro = true;
                subrubros.add(intent.getStringExtra("Subrubro"));
            }
            if (intent.getStringExtra("Especie") != null &&
                    !intent.getStringExtra("Especie").equals("")) {
                hasEspecie = true;
                especies.add(intent.getStringExtra("Especie"));
            }

            // Only the second element of queryProducts' result is used, as the product cursor; the
            // flags limit it to the Rubro, Subrubro and Especie taken from the intent.
            Cursor cursor = (Cursor) db.queryProducts(cliente, 0, tipos, "", false, false, false,
                    rubros, subrubros, especies, subespecies, marcas, "", hasRubro, hasSubrubro,
                    hasEspecie, false, false, false, "", "", false, false, "", codigoEmpresa, 3, "").get(1);
            // The client's bonus fields are parsed as doubles, so each must hold a number or the
            // load fails.
            filters.add(ProductModel.parseCursor(cursor, CatalogoBaseActivity.this, cliente.getListapre(), Double.parseDouble(cliente.getBonifica()), Double.parseDouble(cliente.getBon1()), Double.parseDouble(cliente.getBon2()), cliente, codigoEmpresa).get(0));

            return filters;
        }

        @Override
        public final void onPostExecute(List<Object> result) {
            if (isDestroyed()) return;

            List<String> ids = new ArrayList<>();
            List<Object> filters = (List<Object>) result.get(0);
            // Keys and names are upper-cased so they match the row names the adapter and
            // openProductList compare against.
            LinkedHashMap<String, List<String>> cat = upperCased((LinkedHashMap<String, List<String>>) filters.get(2));
            LinkedHashMap<String, List<String>> subcat = upperCased((LinkedHashMap<String, List<String>>) ((List<Object>) result.get(1)).get(2));

            products = (List<ProductModel>) result.get(2);
            List<String> subCats = new ArrayList<>();

            switch (activityName) {
                // On the deeper levels the rows are the distinct next-level values found among the
                // loaded products, in the order first seen.
                case "CatalogoFiltroA":
                    for (ProductModel prod : products) {
                        String sub = prod.especie.toUpperCase();
                        if (!subCats.contains(sub)) {
                            subCats.add(sub);
                        }
                    }
                    subcategorias = subCats;

                    ids.add(intent.getStringExtra("Rubro"));
                    ids.add(intent.getStringExtra("Subrubro"));
                    // Every level except the top one hands the second category map to the adapter.
                    cat = subcat;
                    break;
                case "CatalogoFiltroB":
                    for (ProductModel prod : products) {
                        String sub = prod.subespecie.toUpperCase();
                        if (!subCats.contains(sub)) {
                            subCats.add(sub);
                        }
                    }
                    subcategorias = subCats;

                    ids.add(intent.getStringExtra("Rubro"));
                    ids.add(intent.getStringExtra("Subrubro"));
                    ids.add(intent.getStringExtra("Especie"));
                    cat = subcat;
                    break;
                case "CatalogoRubros":
                    subcategorias = upperCased((List<String>) filters.get(0));
                    break;
                case "CatalogoSubrubros":
                    // Falls back to the second list of the first filter result when the map has no
                    // entry for this Rubro.
                    subcategorias = cat.get(intent.getStringExtra("Rubro"));
                    if (subcategorias == null) {
                        subcategorias = upperCased((List<String>) filters.get(1));
                    }

                    ids.add(intent.getStringExtra("Rubro"));
                    cat = subcat;
                    break;
                default:
                    cat = null;
                    break;
            }

            for (int i = 0; i < subcategorias.size(); i++) {
                categorias.add(new CategoriaModel(subcategorias.get(i)));
            }
            updateTitle();

            listView = findViewById(R.id.androidList);
            // ids carries the selected path, for example the Rubro and Subrubro on
            // CatalogoFiltroA, so the adapter knows the rows' parents.
            adapter = new CategoriaAdapter(getActivityContext(), categorias, (LinkedHashMap) cat, products, profileMode, subHeaders, usuario, (ArrayList<String>) ids, activityName);
            listView.setAdapter(adapter);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A level with no rows is skipped: the screen closes and goes straight to the product
            // screen for the whole selection.
            if (subcategorias.size() == 0) {
                finish();
                openProductList("");
            }
        }
    }

    /** The names as the catalogue shows and compares them: upper-cased (CategoriaAdapter, openProductList). */
    public static List<String> upperCased(List<String> names) {
        List<String> upper = new ArrayList<>();
        for (String name : names) {
            if (!upper.contains(name.toUpperCase())) {
                upper.add(name.toUpperCase());
            }
        }
        return upper;
    }

    /**
     * Upper-cases the keys and each value list. Keys that differ only by case collapse, and the
     * one iterated last wins.
     */
    public static LinkedHashMap<String, List<String>> upperCased(LinkedHashMap<String, List<String>> map) {
        LinkedHashMap<String, List<String>> upper = new LinkedHashMap<>();
        for (String key : map.keySet()) {
            upper.put(key.toUpperCase(), upperCased(map.get(key)));
        }
        return upper;
    }

    /**
     * Loads the client's saved order (type 0) or quote (type 1) from the report table, or an empty
     * one when none is stored, and clears the other kind. For any other type neither document is
     * touched. The method only decides whether the cart counter shows, by looking at which report
     * kinds exist.
     */
    public final void loadPendingDocument() {
        AppDatabase db = AppDatabase.getInstance(this);

        Cursor cursor;
        if (documentType == 0) {
            cursor = db.queryReporte("pedido", cliente.getIdentificador(), cliente.getIdweb(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            if (cursor != null && cursor.moveToFirst()) {
                pedido = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, cursor.getString(0));
            } else {
                pedido = new PedidoModel();
            }
            presupuesto = null;
        } else if (documentType == 1) {
            cursor = db.queryReporte("presupuesto", cliente.getIdentificador(), cliente.getIdweb(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            if (cursor != null && cursor.moveToFirst()) {
                presupuesto = (PresupuestoModel) StringViewUtils.parseJson(PresupuestoModel.class, cursor.getString(0));
            } else {
                presupuesto = new PresupuestoModel();
            }
            pedido = null;
        } else {
            cursor = db.queryReport(cliente.getIdentificador(), cliente.getIdweb(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            boolean showCountPedido = true, showCountPresupuesto = true;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The report kind is the part of tiporeporte before the first underscore.
                    String tipo = cursor.getString(cursor.getColumnIndex("tiporeporte")).split("_")[0];
                    if (tipo.equals("presupuesto")) {
                        showCountPresupuesto = false;
                    } else if (tipo.equals("pedido")) {
                        showCountPedido = false;
                    }
                } while (cursor.moveToNext());
            }
            // The counter is hidden only when both a pedido and a presupuesto report exist.
            if (!showCountPedido && !showCountPresupuesto) {
                showItemCount = false;
            } else {
                showItemCount = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_catalogo_rubro, menu);
        menuItem = menu.findItem(R.id.action_search);

        menuItemCount = menu.findItem(R.id.item_count);
        menuItemCount.setVisible(showItemCount);

        badgeLayer = (LayerDrawable) menuItemCount.getIcon();
        menuItemLayout = menu.findItem(R.id.action_change_layout);
        menuItemFilter = menu.findItem(R.id.action_filtro);

        updateBadge();

        searchView = (SearchView) menuItem.getActionView();
        if (searchView != null) {
            int searchImgId = R.id.search_button;
            ImageView v = (ImageView) searchView.findViewById(searchImgId);
            v.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Opening the search box hides the layout and filter actions, and closing it restores
            // them and shows every row again.
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuItemLayout.setVisible(false);
                    menuItemFilter.setVisible(false);
                }
            });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    menuItemLayout.setVisible(true);
                    menuItemFilter.setVisible(true);
                    adapter.getFilter().filter("");
                    quitarFiltrosView.setVisibility(View.GONE);
                    quitarUltimoView.setVisibility(View.GONE);
                    return false;
                }
            });
        }

        return true;

    }

    /**
     * Resets the adapter to all rows, empties the search text and the filter selection, restores
     * the inactive filter icon and refreshes the title.
     */
    public final void clearFilters(boolean clearAll) {
        adapter.getFilter().filter("");
        searchView.setQuery("", false);
        searchView.clearFocus();
        // Only the full clear collapses the box, and only when it is currently expanded.
        if (!searchView.isIconified() && clearAll) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        quitarFiltrosView.setVisibility(View.GONE);
        quitarUltimoView.setVisibility(View.GONE);
        filtros = new ArrayList<>();
        menuItemFilter.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        updateTitle();
    }

    public final void resetFilters(boolean all) {
        clearFilters(true);
        menuItemFilter.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
    }

    @Override
    public final void applyFilter(List<String> selected, boolean all) {
        filtros = selected;
        // Selected values are joined with "|" for the adapter's filter; all selected means no filter.
        StringBuilder builder = new StringBuilder("");
        // Two selections "A" and "B" give "A|B|", and a single selection "A" gives "A".
        if (!all) {
            for (String s : selected) {
                builder.append(s);
                if (selected.size() > 1) {
                    builder.append("|");
                }
            }
        }
        filterProducts(builder.toString());
        menuItemFilter.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
    }

    /**
     * Opens whatever follows the chosen row. An empty subcategoria means the whole current
     * selection: a non-empty filter list then travels as a list extra instead of a single value.
     * The intent inherits client, user, origin and document type from this screen. routeToScreen
     * picks the target and returns the request code that onActivityResult later receives.
     */
    public final void openProductList(String subcategoria) {
        Intent intent = new Intent();
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("from", originScreen);
        intent.putExtra("tipo", documentType);

        // Decides whether the chosen row has a deeper level. It compares the product field for the
        // level being picked, upper-cased, with the row, and needs the next field to be non-empty.
        // For example, on the top level, row "BEBIDAS" matches a product with rubro "Bebidas" and
        // subrubro "Gaseosas". Once an Especie is chosen, no deeper level is searched.
        hasSubespecieMatch = false;
        for (ProductModel p : products) {
            if (hasEspecie) {
                break;
            }
            String comparar = hasSubrubro ? p.especie : hasRubro ? p.subrubro : p.rubro;
            String field = hasSubrubro ? p.subespecie : hasRubro ? p.especie : p.subrubro;
            if (subcategoria.equals(comparar.toUpperCase()) && !field.equals("")) {
                hasSubespecieMatch = true;
                break;
            }
        }

        int requestCode = 0;
        switch (activityName) {
            case "CatalogoFiltroA":
                intent.putExtra("Rubro", this.intent.getStringExtra("Rubro"));
                intent.putExtra("Subrubro", this.intent.getStringExtra("Subrubro"));

                if (subcategoria.equals("") && filtros.size() != 0) {
                    // A copy is passed, so later changes to filtros don't affect the extra.
                    ArrayList<String> clon = new ArrayList<>(filtros.size());
                    clon.addAll(filtros);
                    intent.putStringArrayListExtra("EspecieList", clon);
                } else {
                    intent.putExtra("Especie", subcategoria);
                }
                // Each level passes its own depth as the mode: "1" for the top, then "2", "3" and
                // "4".
                requestCode = routeToScreen("3", hasSubespecieMatch, intent, subcategoria);
                break;
            case "CatalogoFiltroB":
                intent.putExtra("Rubro", this.intent.getStringExtra("Rubro"));
                intent.putExtra("Subrubro", this.intent.getStringExtra("Subrubro"));
                intent.putExtra("Especie", this.intent.getStringExtra("Especie"));

                if (subcategoria.equals("") && filtros.size() != 0) {
                    ArrayList<String> clon = new ArrayList<>(filtros.size());
                    clon.addAll(filtros);
                    intent.putStringArrayListExtra("SubespecieList", clon);
                } else {
                    intent.putExtra("Subespecie", subcategoria);
                }
                requestCode = routeToScreen("4", hasSubespecieMatch, intent, subcategoria);
                break;
            case "CatalogoRubros":
                if (subcategoria.equals("") && filtros.size() != 0) {
                    ArrayList<String> clon = new ArrayList<>(filtros.size());
                    clon.addAll(filtros);
                    intent.putStringArrayListExtra("RubroList", clon);
                } else {
                    intent.putExtra("Rubro", subcategoria);
                }
                requestCode = routeToScreen("1", hasSubespecieMatch, intent, subcategoria);
                break;
            case "CatalogoSubrubros":
                intent.putExtra("Rubro", this.intent.getStringExtra("Rubro"));

                if (subcategoria.equals("") && filtros.size() != 0) {
                    ArrayList<String> clon = new ArrayList<>(filtros.size());
                    clon.addAll(filtros);
                    intent.putStringArrayListExtra("SubrubroList", clon);
                } else {
                    intent.putExtra("Subrubro", subcategoria);
                }
                requestCode = routeToScreen("2", hasSubespecieMatch, intent, subcategoria);
                break;
        }

        // With the default requestCode of 0, an unknown class name still launches the intent.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_list_product:
                openProductList("");
                break;
            case R.id.action_change_layout:
                // Switches between the big and simple row layouts. The adapter is set again so the
                // ListView inflates rows with the new layout; the icon then offers the layout not
                // in use.
                int numero_layout = adapter.layoutRes;
                if (numero_layout == R.layout.rysr_big_list_item) {
                    adapter.layoutRes = R.layout.rysr_simple_list_item;
                } else {
                    adapter.layoutRes = R.layout.rysr_big_list_item;
                }
                listView.setAdapter(adapter);

                bigLayout = !bigLayout;
                if (bigLayout) {
                    menuItemLayout.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_list_catalogo));
                } else {
                    menuItemLayout.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_big_catalogo));
                }
                break;
            case R.id.action_filtro:
                // The dialog gets the current level's names and a copy of the selection, and
                // answers through applyFilter; it cannot be dismissed by tapping outside.
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                switch (activityName) {
                    case "CatalogoFiltroA":
                        dialog.setup(43, "Filtros por Especies", this, subcategorias, new ArrayList<>(filtros), false);
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "Filtros por Especies");
                        break;
                    case "CatalogoFiltroB":
                        dialog.setup(44, "Filtros por Subespecies", this, subcategorias, new ArrayList<>(filtros), false);
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "Filtros por Subespecies");
                        break;
                    case "CatalogoRubros":
                        dialog.setup(41, "Filtros por Rubros", this, subcategorias, new ArrayList<>(filtros), false);
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "Filtros por Rubros");
                        break;
                    case "CatalogoSubrubros":
                        dialog.setup(42, "Filtros por Subrubros", this, subcategorias, new ArrayList<>(filtros), false);
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "Filtros por Subrubros");
                        break;
                }
                break;
            case R.id.item_count:
                // Opens the detail screen of the loaded order, or of the quote when there is no
                // order, with request code 7.
                Intent detailsIntent = null;
                List<ProductMinModel> list = new ArrayList<>();
                if (pedido != null) {
                    list.addAll(Arrays.asList(pedido.productMinModel));
                    detailsIntent = new Intent().setClassName(this, ORDER_SCREENS + "Wizard_order_3_det");
                } else if (presupuesto != null) {
                    list.addAll(Arrays.asList(presupuesto.productMinModel));
                    detailsIntent = new Intent().setClassName(this, ORDER_SCREENS + "Wizard_presupuesto_3_det");
                }
                List<ProductModel> tempProductModels = new ArrayList<>();
                for (ProductMinModel p : list) {
                    tempProductModels.add(ProductMinModel.toProductModel(p));
                }
                if (tempProductModels.size() > 0) {
                    ArrayList productos = new ArrayList<>();
                    // The loop index is advanced by addProductAndSum's return value instead of by
                    // one.
                    for (int i = 0; i < tempProductModels.size(); ) {
                        ProductModel producto = tempProductModels.get(i);
                        i = AppUtils.addProductAndSum(producto, productos, i, 1);
                    }
                    detailsIntent.putExtra("cliente", cliente);
                    detailsIntent.putExtra("usuario", usuario);
                    detailsIntent.putExtra("mode", mode);
                    detailsIntent.putExtra("cantidadpaginacion", "1");
                    detailsIntent.putExtra("orden", "12");
                    startActivityForResult(detailsIntent, 7);
                } else {
                    Dialog alerta = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (alerta != null) {
                        alerta.show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the search text and focus, shows both clear actions and narrows the adapter with the
     * given pattern, where an empty pattern shows every row.
     */
    public final void filterProducts(String prefix) {
        searchView.setQuery("", false);
        searchView.clearFocus();
        quitarFiltrosView.setVisibility(View.VISIBLE);
        quitarUltimoView.setVisibility(View.VISIBLE);
        adapter.getFilter().filter(prefix);
    }

    // Opens the next catalogue level, or the product screen for the origin, and returns the request code.
    public final int routeToScreen(String mode, boolean hasSubespecieMatch, Intent intent, String valor) {
        int brandMode = 0;
        // A product screen opens when this depth equals profileMode, at the deepest depth "4", or
        // at a shallower depth with no deeper values. For example, with profileMode "2" and mode
        // "1", a match leads to the sub-category screen and no match leads to products. Otherwise
        // the next catalogue level opens.
        if (mode.equals(profileMode) || mode.equals("4") || (Integer.parseInt(mode) < Integer.parseInt(profileMode) && !hasSubespecieMatch)) {
            // The target depends on the screen that started the catalogue; an unknown or missing
            // origin falls to the default catalogue product list without a mode extra.
            switch (originScreen) {
                case "catalogo":
                    intent.setClass(this, ProductosCatalogo.class);
                    intent.putExtra("mode", this.mode);
                    brandMode = 1;
                    break;
                case "pedidos":
                    intent.setClassName(this, ORDER_SCREENS + "Wizard_order_2_pro");
                    intent.putExtra("mode", this.mode);
                    intent.putExtra("filtroporcatalogo", true);
                    brandMode = 2;
                    // When a single value was picked, the order screen also receives a filtros
                    // list holding "3".
                    if (!valor.equals("")) {
                        List<String> filtros = new ArrayList<>();
                        filtros.add("3");
                        intent.putStringArrayListExtra("filtros", (ArrayList<String>) filtros);
                    }
                    break;
                case "presupuesto":
                    intent.setClassName(this, ORDER_SCREENS + "Wizard_presupuesto_2_pro");
                    intent.putExtra("mode", this.mode);
                    intent.putExtra("filtroporcatalogo", true);
                    brandMode = 3;
                    if (!valor.equals("")) {
                        List<String> filtros = new ArrayList<>();
                        filtros.add("3");
                        intent.putStringArrayListExtra("filtros", (ArrayList<String>) filtros);
                    }
                    break;
                case "pedidos_catalogo":
                    intent.setClassName(this, ORDER_SCREENS + "WizardOrder2CatalogActivity");
                    intent.putExtra("mode", this.mode);
                    intent.putExtra("filtroporcatalogo", true);
                    brandMode = 2;
                    if (!valor.equals("")) {
                        List<String> filtros = new ArrayList<>();
                        filtros.add("3");
                        intent.putStringArrayListExtra("filtros", (ArrayList<String>) filtros);
                    }
                    break;
                default:
                    intent.setClass(this, ProductosCatalogo.class);
                    brandMode = 1;
                    break;
            }
        } else {
            // A mode with no next level here leaves the intent without a target and returns 0.
            switch (mode) {
                case "1":
                    intent.setClass(this, CatalogoSubrubros.class);
                    intent.putExtra("mode", this.mode);
                    brandMode = 4;
                    break;
                case "2":
                    intent.setClass(this, CatalogoFiltroA.class);
                    intent.putExtra("mode", this.mode);
                    brandMode = 5;
                    break;
                case "3":
                    intent.setClass(this, CatalogoFiltroB.class);
                    intent.putExtra("mode", this.mode);
                    brandMode = 6;
                    break;
            }
        }
        // Set last, so every route carries the current document type, including one changed since
        // the intent was first filled.
        intent.putExtra("tipo", documentType);
        return brandMode;
    }

}
