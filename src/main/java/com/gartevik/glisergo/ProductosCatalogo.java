/*
 * Lists the products of a catalogue path, loaded in a background task from the local database with
 * the client's prices, and filtered by a search text into shownProducts for the card adapter. A
 * product can be selected for the report (cartCodes) or added to the client's pending pedido or
 * presupuesto. Each such change rewrites the stored draft and redraws the cards and the count
 * header. From the menu, a report task gathers the chosen products and opens
 * ProductosPreviewCatalogo, and a sync task fetches three tables from the server and reloads the
 * list when rows arrived. Leaving returns the document type as "tipo".
 */
package com.gartevik.glisergo;

import adaptadores.CatalogoProductoAdapter;
import adaptadores.StringViewUtils;

import dialogs.DialogCancelListener;
import dialogs.ProgressWaitDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The catalogue's product screen, opened by CatalogoBaseActivity for the rubro, subrubro, especie
 * and subespecie path it was given (single values or the "...List" extras). The products are shown
 * as cards (CatalogoProductoAdapter); each can be selected for the catalogue report or added to the
 * client's pending pedido or presupuesto, which is kept as a draft in the "reporte" table.
 */
public class ProductosCatalogo extends AppCompatActivity implements CatalogoProductoAdapter.ProductoListener, SearchView.OnQueryTextListener {

    /** Products of the last report, read by ProductosPreviewCatalogo. */
    public static ArrayList<ProductModel> reportProducts = new ArrayList<>();

    public UsuarioModel user;
    public ClienteModel cliente;
    public Intent intent;
    public String originScreen, mode, codigoEmpresa;
    /**
     * The document the products go to: 0 none chosen yet, 1 pedido, 2 presupuesto. It comes from
     * the "tipo" extra (0 pedido, 1 presupuesto, 2 none) and is set by "Agregar a ...".
     */
    public int orderKind;
    /** 0 pedido, 1 presupuesto: the "tipo" given back to the catalogue levels. */
    public int orderType = 2;
    /** 1 browsing, 2 opened while a pedido or presupuesto is being written. */
    public int catalogMode = 1;
    /** Codes selected for the report ("Seleccionar"). */
    public final ArrayList<String> cartCodes = new ArrayList<>();
    public PedidoModel pedido;
    public PresupuestoModel presupuesto;
    /** IMGPDF of appconfig: "1" offers the images in the report. */
    public String imagesSetting = "";
    public boolean includeImages = false;
    /**
     * Overridden by the MOSTRARSTOCK appconfig row and passed to the adapter and the preview.
     */
    public int mostrarStock = 2;
    /**
     * The CAJAPRODUCTO and AUXWA rows replace these defaults.
     */
    public String cajaProducto = "1110000", auxWa = "";
    /**
     * Filled from CAJAPETIQUETA; empty when no such row exists.
     */
    public String[] etiquetas = new String[0];
    public ProgressWaitDialog previewDialog;
    public ProgressWaitDialog loadDialog;
    public CatalogoTask previewTask;
    public List<ProductModel> products = new ArrayList<>();
    /**
     * Final because the adapter holds this same list; filterProducts clears and refills it instead
     * of replacing it.
     */
    public final List<ProductModel> shownProducts = new ArrayList<>();
    public final HashMap<String, ProductoMasComprado> masComprados = new HashMap<>();
    public CatalogoProductoAdapter adapter;
    public RecyclerView recyclerView;
    public TextView estadoView;
    public Toolbar toolbar;
    public String searchText = "";
    public boolean documentChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos_catalogo);
        intent = getIntent();
        cliente = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");
        codigoEmpresa = user.getPermisos().codigoempresa;
        originScreen = intent.getStringExtra("from");
        // A missing "mode" extra becomes "Enviar".
        mode = intent.getStringExtra("mode") == null ? "Enviar" : intent.getStringExtra("mode");
        orderType = intent.getIntExtra("tipo", 2);
        // For example, tipo 0 gives orderKind 1 (pedido), tipo 1 gives 2 (presupuesto), and
        // anything else gives 0. catalogMode is 1 only in that last case.
        orderKind = orderType == 0 ? 1 : orderType == 1 ? 2 : 0;
        catalogMode = orderKind == 0 ? 1 : 2;
        // Needs cliente, user and codigoEmpresa, which is why it runs only after they are set.
        loadDocument();

        AppDatabase db = AppDatabase.getInstance(this);
        // With shared config, rows of every company apply; otherwise only rows of this company do.
        boolean configDefault = db.isConfigShared(codigoEmpresa);
        Cursor configs = db.getTableRows("appconfig");
        if (configs != null && configs.moveToFirst()) {
            do {
                try {
                    // Column 1 holds a JSON object with empresa, campo and valor. A later row with
                    // the same campo overwrites an earlier one.
                    JSONObject config = new JSONObject(configs.getString(1));
                    if (!configDefault && !config.getString("empresa").equals(codigoEmpresa)) {
                        continue;
                    }
                    switch (config.getString("campo")) {
                        case "MOSTRARSTOCK":
                            mostrarStock = Integer.parseInt(config.getString("valor"));
                            break;
                        case "CAJAPRODUCTO":
                            cajaProducto = config.getString("valor");
                            break;
                        case "CAJAPETIQUETA":
                            // The -1 limit keeps empty parts, so "A--B-" gives four labels: "A",
                            // "", "B" and "".
                            etiquetas = config.getString("valor").split("-", -1);
                            break;
                        case "IMGPDF":
                            imagesSetting = config.getString("valor");
                            break;
                        case "AUXWA":
                            auxWa = config.getString("valor");
                            break;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } while (configs.moveToNext());
        }
        // Closed even when the cursor had no rows.
        if (configs != null) {
            configs.close();
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Catálogo");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        estadoView = findViewById(R.id.estado);
        recyclerView = findViewById(R.id.recyclerview);
        // Two card columns on tablets, one on phones.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getBoolean(R.bool.isTablet) ? 2 : 1));
        // Built after the appconfig loop, so the adapter gets the configured stock, box and label
        // values.
        adapter = new CatalogoProductoAdapter(this, shownProducts, cliente.getListapreempresa(), cliente, mostrarStock,
                cajaProducto, etiquetas, auxWa);
        // The adapter gets the same list object, so selections made here show on the cards without
        // copying.
        adapter.idsSeleccionados = cartCodes;
        adapter.modoPedido = orderKind;
        recyclerView.setAdapter(adapter);

        loadDialog = new ProgressWaitDialog(this, getString(R.string.cargando_datos), false);
        // The thread pool keeps this load from queuing behind other AsyncTasks on the serial
        // executor.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The path's values: the single extra, or the "...List" extra of an "all products" pick. */
    public final List<String> pathValues(String key) {
        // The "...List" extra wins over the single value, and an empty single value adds nothing.
        // For key "Rubro", "RubroList" is read first.
        List<String> values = new ArrayList<>();
        if (intent.getStringArrayListExtra(key + "List") != null) {
            values.addAll(intent.getStringArrayListExtra(key + "List"));
        } else if (intent.getStringExtra(key) != null && !intent.getStringExtra(key).equals("")) {
            values.add(intent.getStringExtra(key));
        }
        return values;
    }

    /** Loads the products of the path in the background and shows them. */
    public final class LoadTask extends AsyncTask<Void, Void, List<ProductModel>> {
        @Override
        public final void onPreExecute() {
            loadDialog.show();
        }

        @Override
        public final List<ProductModel> doInBackground(Void... params) {
            AppDatabase db = AppDatabase.getInstance(ProductosCatalogo.this);
            List<String> tipos = new ArrayList<>();
            // Only type "3" products are queried.
            tipos.add("3");
            List<String> rubros = pathValues("Rubro"), subrubros = pathValues("Subrubro"),
                    especies = pathValues("Especie"), subespecies = pathValues("Subespecie");
            // Element 1 of the query result is the cursor. Each path filter is switched on only
            // when its list is non-empty.
            Cursor cursor = (Cursor) db.queryProducts(cliente, 0, tipos, "", false, false, false,
                    rubros, subrubros, especies, subespecies, new ArrayList<String>(), "", !rubros.isEmpty(),
                    !subrubros.isEmpty(), !especies.isEmpty(), !subespecies.isEmpty(), false, false, "", "",
                    false, false, "", codigoEmpresa, 3, "").get(1);
            // Element 0 of the parse result is the product list, priced with the client's list and
            // bonus values parsed as doubles.
            return (List<ProductModel>) ProductModel.parseCursor(cursor, ProductosCatalogo.this, cliente.getListapre(),
                    Double.parseDouble(cliente.getBonifica()), Double.parseDouble(cliente.getBon1()),
                    Double.parseDouble(cliente.getBon2()), cliente, codigoEmpresa).get(0);
        }

        @Override
        public final void onPostExecute(List<ProductModel> result) {
            // A load that finishes after the screen is gone touches no views.
            if (isDestroyed()) return;
            products = result;
            // Reapplying the current search text keeps the filter after a reload triggered by
            // sync.
            filterProducts(searchText);
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            // With no products, a non-cancelable alert offers only the button that closes the
            // catalogue.
            if (products.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductosCatalogo.this);
                builder.setCustomTitle(HelperApp.createDialogTitle(ProductosCatalogo.this, "Atención", false, false));
                builder.setMessage("No hay productos para mostrar.");
                builder.setCancelable(false);
                builder.setPositiveButton("De acuerdo", new CatalogCloseClickListener(new CatalogCloseHandler(ProductosCatalogo.this)));
                builder.show();
            }
        }
    }

    /** Shows the products whose name or code contains the text (all of them for ""). */
    public final void filterProducts(String text) {
        searchText = text;
        shownProducts.clear();
        String lower = text.toLowerCase();
        for (ProductModel p : products) {
            // The match ignores case and looks inside the name or the code, so "ab" matches
            // "TABLA".
            if (lower.isEmpty() || p.getName().toLowerCase().contains(lower) || p.getCode().toLowerCase().contains(lower)) {
                shownProducts.add(p);
            }
        }
        // Marked after the refill so the enable flags match the shown list.
        markDocumentProducts();
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /** Clears the search filter (the filter dialog's "quitar", which 45 in DialogClickDispatcher). */
    public final void resetFilters(int which) {
        filterProducts("");
    }

    public final void updateTitle() {
        // For example, "12 productos | 3 seleccionados"; the second part appears only while
        // something is selected.
        String header = shownProducts.size() + " productos";
        if (!cartCodes.isEmpty()) {
            header += " | " + cartCodes.size() + " seleccionados";
        }
        estadoView.setText(header);
    }

    /** Reads the client's pending pedido or presupuesto draft for the current order kind. */
    public final void loadDocument() {
        AppDatabase db = AppDatabase.getInstance(this);
        // Both are reset so documentProducts only ever sees the current kind's document.
        pedido = null;
        presupuesto = null;
        if (orderKind == 1) {
            Cursor cursor = db.queryReporte("pedido", cliente.getIdentificador(), cliente.getIdweb(), user.getIdUsuario(), codigoEmpresa);
            // Without a draft row, an empty model is used; the client is attached in both cases.
            pedido = cursor != null && cursor.moveToFirst()
                    ? (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, cursor.getString(0)) : new PedidoModel();
            pedido.cliente = cliente;
            if (cursor != null) {
                cursor.close();
            }
        } else if (orderKind == 2) {
            Cursor cursor = db.queryReporte("presupuesto", cliente.getIdentificador(), cliente.getIdweb(), user.getIdUsuario(), codigoEmpresa);
            presupuesto = cursor != null && cursor.moveToFirst()
                    ? (PresupuestoModel) StringViewUtils.parseJson(PresupuestoModel.class, cursor.getString(0)) : new PresupuestoModel();
            presupuesto.cliente = cliente;
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The products of the pending document. */
    public final ProductMinModel[] documentProducts() {
        // After loadDocument at most one of the two models is non-null, so the check order does
        // not choose between drafts.
        if (pedido != null && pedido.productMinModel != null) return pedido.productMinModel;
        if (presupuesto != null && presupuesto.productMinModel != null) return presupuesto.productMinModel;
        return new ProductMinModel[0];
    }

    /** Whether the product is in the pending pedido or presupuesto. */
    public final boolean isInCart(String code) {
        for (ProductMinModel p : documentProducts()) {
            // A product is in the document when a line's identificador equals the product code.
            if (code.equals(p.getIdentificador())) return true;
        }
        return false;
    }

    /** Products in the document are drawn as selected ("N") with the document's mark. */
    public final void markDocumentProducts() {
        adapter.modoPedido = orderKind;
        for (ProductModel p : shownProducts) {
            // "N" marks both products in the document and products selected for the report.
            if (isInCart(p.getCode()) || cartCodes.contains(p.getCode())) {
                p.setEnable("N");
            } else {
                p.setEnable("S");
            }
        }
    }

    /** "Seleccionar"/"Quitar": selects the product for the report, or takes it out of the document. */
    public final void toggleProductInCart(ProductModel product) {
        String code = product.getCode();
        // A product already in the document is taken out of it and its report selection is left
        // alone; otherwise the selection is toggled.
        if (isInCart(code)) {
            removeFromDocument(code);
        } else if (cartCodes.contains(code)) {
            cartCodes.remove(code);
        } else {
            cartCodes.add(code);
        }
        markDocumentProducts();
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /** "Agregar a un pedido/presupuesto": one unit of the product goes into the pending document. */
    public final void addProductToCart(ProductModel product) {
        // Rereads the draft so the list built below starts from what is stored.
        loadDocument();
        // A product already in the document is not added twice.
        if (isInCart(product.getCode())) return;
        ProductMinModel min = ProductModel.toProductMin(product);
        min.setNumber("1");
        List<ProductMinModel> list = new ArrayList<>(Arrays.asList(documentProducts()));
        list.add(min);
        saveDocument(list.toArray(new ProductMinModel[0]));
        // Once in the document, the product leaves the report selection.
        cartCodes.remove(product.getCode());
        markDocumentProducts();
        adapter.notifyDataSetChanged();
        updateTitle();
        Toast.makeText(this, product.getName() + (orderKind == 1 ? " agregado al pedido" : " agregado al presupuesto"), Toast.LENGTH_SHORT).show();
    }

    public final void removeFromDocument(String code) {
        // Every line with that code is dropped.
        List<ProductMinModel> list = new ArrayList<>();
        for (ProductMinModel p : documentProducts()) {
            if (!code.equals(p.getIdentificador())) list.add(p);
        }
        saveDocument(list.toArray(new ProductMinModel[0]));
    }

    /** Keeps the pending document as the client's draft, the way the order screens read it back. */
    public final void saveDocument(ProductMinModel[] items) {
        HelperApp helperApp = new HelperApp(this);
        // The screen name ties the draft to the wizard that reads it back, as "Wizard_order_2_pro"
        // for a pedido.
        String type = orderKind == 1 ? "pedido" : "presupuesto";
        String screen = orderKind == 1 ? "Wizard_order_2_pro" : "Wizard_presupuesto_2_pro";
        Object document;
        if (orderKind == 1) {
            pedido.productMinModel = items;
            document = pedido;
        } else {
            presupuesto.productMinModel = items;
            document = presupuesto;
        }
        helperApp.saveDraft(type, document, screen, cliente.getIdentificador(), user.getIdUsuario(), codigoEmpresa);
        // Set on every save.
        documentChanged = true;
    }

    @Override
    public final void onProductSelected(ProductModel producto) {
        ProductoMasComprado masComprado = masComprados.get(producto.getIdentificador());
        // Shows the most-bought detail when one exists for the product, otherwise only its name.
        Dialog dialog = HelperApp.createMessageDialog(this, masComprado == null ? producto.getName() : masComprado.getDetalle(), "", "De acuerdo");
        // createMessageDialog can give null, in which case nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public final HashMap<String, ProductoMasComprado> getMasComprados() {
        return masComprados;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_productos_catalogo, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        filterProducts(query);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Clearing the box restores the full list, while typing only filters on submit. Returning
        // false leaves the default SearchView handling in place.
        if (newText.isEmpty() && !searchText.isEmpty()) {
            filterProducts("");
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_report) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, "Reporte del catálogo", false, false));
            // The chosen index, 0 or 1, goes to ReportImagesDialogListener.
            builder.setItems(new String[]{"Generar PDF y compartir", "Generar Preview"}, new ReportImagesDialogListener(this));
            builder.show();
        } else if (id == R.id.action_sync) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
            builder.setMessage("¿Desea actualizar los productos?");
            // The sync starts only after "SI".
            builder.setPositiveButton("SI", new CatalogoSyncClickListener(this));
            builder.setNegativeButton("NO", null);
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // The catalogue levels reload the document with this "tipo" when the user comes back.
        Intent data = new Intent();
        // For example, orderKind 1 returns 0 and orderKind 2 returns 1. With nothing chosen, the
        // tipo this screen was opened with goes back unchanged.
        data.putExtra("tipo", orderKind == 1 ? 0 : orderKind == 2 ? 1 : orderType);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Prepares the report of the selected products (all shown ones when none is selected) and
     * opens ProductosPreviewCatalogo: option 0 shares it as a PDF, 1 only shows it.
     */
    public static void openPreview(ProductosCatalogo context, int withImages, int which) {
        // Images are used only when the caller passes 1 and includeImages is true.
        context.previewTask = context.new CatalogoTask(which, withImages == 1 && context.includeImages);
        context.previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Builds the report's product list, advancing previewDialog per product. */
    public final class CatalogoTask extends AsyncTask<Void, Void, Void> implements ProductModel.ProgressTask {
        public final int option;
        public final boolean images;
        public boolean allProducts;

        public CatalogoTask(int option, boolean images) {
            this.option = option;
            this.images = images;
        }

        @Override
        public final void advanceProgress() {
            previewDialog.incrementProgressBy(1);
        }

        @Override
        public final void onPreExecute() {
            // Decided on the UI thread before the background work starts; an empty selection means
            // every shown product.
            allProducts = cartCodes.isEmpty();
            previewDialog = new ProgressWaitDialog(ProductosCatalogo.this, getString(R.string.preparando_informacion), false);
            // The maximum equals the number of products the background step goes through; with 5
            // selected it is 5.
            previewDialog.setMax(allProducts ? shownProducts.size() : cartCodes.size());
            previewDialog.setIndeterminate(false);
            previewDialog.setProgressStyle(1);
            // Cancelling dismisses the dialog and cancels the task, so AsyncTask skips
            // onPostExecute and the preview does not open.
            previewDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public void onCancel() {
                    previewDialog.dismiss();
                    cancel(true);
                }
            };
            previewDialog.show();
        }

        @Override
        public final Void doInBackground(Void... params) {
            List<ProductModel> list = new ArrayList<>();
            // Walking shownProducts keeps the report in screen order and within the current
            // filter.
            for (ProductModel p : shownProducts) {
                if (allProducts || cartCodes.contains(p.getCode())) {
                    list.add(p);
                }
            }
            Object[] result = ProductModel.paginateProducts(list, ProductosCatalogo.this, cliente, this, 12, 1, codigoEmpresa);
            // Element 0 of the result goes into the static list that ProductosPreviewCatalogo
            // reads, so it must be set before the preview starts.
            reportProducts = (ArrayList<ProductModel>) result[0];
            return null;
        }

        @Override
        public final void onPostExecute(Void unused) {
            // A task that finishes after the screen is gone opens no preview.
            if (isDestroyed()) return;
            if (previewDialog.isShowing()) {
                previewDialog.dismiss();
            }
            Intent preview = new Intent(ProductosCatalogo.this, ProductosPreviewCatalogo.class);
            preview.putExtra("usuario", user);
            preview.putExtra("cliente", cliente);
            // "opcion" 0 shares the report as a PDF and 1 only shows it.
            preview.putExtra("opcion", option);
            preview.putExtra("imagenes", images);
            preview.putExtra("mostrarstock", mostrarStock);
            preview.putExtra("cajaproducto", cajaProducto);
            preview.putExtra("todosLosProductos", allProducts);
            startActivity(preview);
        }
    }

    /** Syncs the product tables from the server, then reloads the screen. */
    public final class SyncTask extends AsyncTask<Integer, Void, Integer> {
        public final ProductosCatalogo catalogo;
        public ProgressWaitDialog dialog;

        public SyncTask(ProductosCatalogo catalogo) {
            this.catalogo = catalogo;
        }

        @Override
        public final void onPreExecute() {
            dialog = new ProgressWaitDialog(catalogo, catalogo.getString(R.string.sincronizando), true);
            dialog.show();
        }

        @Override
        public final Integer doInBackground(Integer... params) {
            AppDatabase db = AppDatabase.getInstance(catalogo);
            int received = 0;
            // The three tables are fetched in turn, each from its own last-modified date for this
            // company.
            for (String table : new String[]{"productos", "dlistapr", "stock"}) {
                // Spaces become "+" so the date fits in the query string.
                String lastSync = HelperApp.getLastSyncDate(db.getLastModifiedByEmpresa(table, codigoEmpresa), false).replace(" ", "+");
                String url = HelperApp.getServerUrl(catalogo) + "/apph/get/sinc?authorization=" + HelperApp.getAuthorization(catalogo)
                        + "&mac=" + HelperApp.getMacAddress() + "&tipo=1&fecha=" + lastSync + "&tabla=" + table
                        + "&id=" + user.getIdUsuario() + "&empresa=" + codigoEmpresa;
                try {
                    String response = HelperApp.readResponse(HelperApp.openConnection(HelperApp.createUrl(catalogo, url), "POST"));
                    if (!response.isEmpty()) {
                        // received adds up the rows processed across the tables.
                        received += HelperApp.processSyncResponse(catalogo, db, response, table, codigoEmpresa);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The first failure stops the remaining tables and reports -1.
                    return -1;
                }
            }
            return received;
        }

        @Override
        public final void onPostExecute(Integer received) {
            if (catalogo.isDestroyed()) return;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // -1 shows the error toast, a positive count reloads the list, and 0 changes nothing.
            if (received < 0) {
                Toast.makeText(catalogo, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
            } else if (received > 0) {
                new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /** Closes the catalogue from a dialog (CatalogCloseClickListener). */
    public static final class CatalogCloseHandler {
        /**
         * The activity the close handler finishes.
         */
        public final Activity activity;

        public CatalogCloseHandler(Activity activity) {
            this.activity = activity;
        }
    }
}
