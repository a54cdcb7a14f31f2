/*
 * Drives the picking screen for one picking document: it loads the document from a JSON extra or a
 * parcelable extra, lists its products through ProductPickingAdapter, and lets the user filter
 * them by text, numeric code, rubro or subrubro. Quantities come from the quantity dialog or from
 * barcode results returned by BarCodeActivity, and every recorded quantity goes through
 * setPickedQuantity. When the company's PICK_ENDPOINT flag is on, each pick is also saved as a
 * local draft and posted to the server. Finishing either hands the whole picking to
 * ServiceDispatcher or stores it as pending with a notification. Server results arrive as a local
 * broadcast that is listened for only between onResume and onPause.
 */
package com.gartevik.glisergo;

import adaptadores.MultiClickListener;
import adaptadores.ProductPickingAdapter;
import adaptadores.ProductPickingAdapter.ProductPickingListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogs.FilterListDialogFragment;
import dialogs.PickingQuantityDialog;
import dialogs.ProgressWaitDialog;

import androidx.core.content.ContextCompat;
import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelos.PickingModel;
import modelos.ProductPickingModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for several sources: adapter row callbacks, the quantity dialog's
 * onQuantityPicked, query submissions from both search views, and clicks on the four floating
 * filter buttons. All of them end up changing the shared products list or the adapter's filter.
 */
public class PickingProductos extends AppCompatActivity implements  ProductPickingListener, PickingQuantityDialog.PickingListener, SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * This list instance is handed to the adapter, so edits to its elements show on screen only
     * after a notify call. Its order decides which product findNextPending returns and the order
     * of the detail array that is saved or sent.
     */
    public final ArrayList<ProductPickingModel> products = new ArrayList<>();
    /**
     * Defaults to "Enviar". "Editar" turns saveLocally into a no-op, and the value is passed on to
     * ServiceDispatcher and stored with pending sends.
     */
    public String mode;
    public LoadingButton finishButton;
    public ProgressWaitDialog progressDialog;
    public String authToken;
    public String companyCode;
    /**
     * Read once per company in onCreate. When true, every recorded quantity also saves a local
     * draft and fires a server request.
     */
    public boolean pickEndpointEnabled = false;
    /**
     * Only controls whether the scanner menu item may be shown; the camera barcode item does not
     * depend on it.
     */
    public boolean scannerEnabled = false;

    public Menu menu;
    public SearchView searchView;
    public SearchView searchCodeView;
    public MenuItem searchCodeItem;
    public MenuItem searchItem;
    public MenuItem visualItem;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton filterRubrosButton;
    public FloatingActionButton filterSubrubrosButton;
    public FloatingActionButton removeAllButton;
    public FloatingActionButton removeLastButton;
    public MenuItem filterItem;
    public MenuItem barcodeItem;
    public MenuItem scannerItem;
    public Toolbar toolbar;

    public UsuarioModel usuario;
    public ProductPickingAdapter adapter;

    public String userId;
    public String serverUrl;
    public String macAddress;
    public String idWeb;
    public String companyId;
    public int internalCompanyId;
    /**
     * Stays 0 when the picking has no number, and is sent as the "nota" parameter of each
     * per-product request.
     */
    public int pickingNumber;
    public int operation;
    public int preparation;

    /**
     * Distinct rubro and subrubro values gathered while loading, in first-seen order, used as the
     * choices in the filter dialogs.
     */
    public final ArrayList<String> rubros = new ArrayList<>();
    public final ArrayList<String> subrubros = new ArrayList<>();
    /**
     * Current filter selections. applyListFilter replaces them, clearFilters resets them to new
     * empty lists, and the dialogs receive copies.
     */
    public List<String> selectedRubros;
    public List<String> selectedSubrubros;

    public EditText commentEditText;
    public String internalComments;
    public String statusText;
    public TextView clearFiltersView;
    public TextView clearLastView;
    public PickingModel picking;
    /**
     * Read by pendingReceiver's "2" case; a value of 1 skips the offline-save confirmation.
     */
    public int pickingState;
    public AppDatabase localDb;
    /**
     * Created on the first scan result and released in onDestroy, so one generator is reused for
     * all scans.
     */
    private ToneGenerator toneGenerator;
    /**
     * sendPicking with this value refreshes the comment, finish date and detail before
     * serializing; any other value sends the picking as it already stands.
     */
    public static final int NO_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_picking);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The "usuario" extra is required, since its permissions are read right away for the
        // company code.
        final UsuarioModel usuario = this.usuario = getIntent().getParcelableExtra("usuario");
        companyCode = usuario.getPermisos().codigoempresa;

        localDb = AppDatabase.getInstance(this);
        // Both flags are read once here, so a config change takes effect only when the screen is
        // created again.
        pickEndpointEnabled = localDb.isConfigEnabled("PICK_ENDPOINT", companyCode);
        scannerEnabled = localDb.isConfigEnabled("DEVICE_SCANNER", companyCode);

        authToken = HelperApp.getAuthorization(this);
        String defaultServer = "";
        try {
            // The server base URL is column 3 of the first "SERVER" master row, and the cursor is
            // closed whether or not a row exists. If anything throws, a fixed literal is used
            // instead.
            final Cursor c = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                defaultServer = c.getString(3);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            defaultServer = "ocupado";
        }

        serverUrl = defaultServer;
        macAddress = HelperApp.getMacAddress();
        userId = usuario.getIdUsuario();

        // Two sources are possible. A non-empty JSON extra takes precedence and replaces the
        // parcelable picking with the "comprobante" object parsed by Gson; otherwise the
        // parcelable picking is used as is.
        final String json = getIntent().getStringExtra("json");
        picking = getIntent().getParcelableExtra("picking");
        mode = getIntent().getStringExtra("mode") != null ? getIntent().getStringExtra("mode") : "Enviar";
        selectedRubros = new ArrayList<>();
        selectedSubrubros = new ArrayList<>();

        LinearLayout linearLayout = findViewById(R.id.ll_comentarios_internos);
        TextView comentariosInternos = findViewById(R.id.comentarios_internos);
        commentEditText = findViewById(R.id.comentario_nuevo);

        //carga detalles
        if (json != null && !json.isEmpty()) {
            // org.json only extracts the "comprobante" string, and Gson maps it to PickingModel.
            // On a JSONException the field copies below are skipped and the error is only logged.
            try {
                Gson gson = new Gson();
                JSONObject respuesta = new JSONObject(json);
                picking = gson.fromJson(respuesta.getString("comprobante"), PickingModel.class);

                statusText = picking.getTitulo();
                idWeb = picking.getIdWeb();
                operation = picking.getOperacion();
                internalCompanyId = picking.getEmpresaInterna();
                companyId = picking.getEmpresa();
                // A present number must be an integer string; an empty or null number leaves
                // pickingNumber at 0.
                if (picking.getNumero() != null && !picking.getNumero().isEmpty()) {
                    pickingNumber = Integer.parseInt(picking.getNumero());
                }
                preparation = picking.getPreparacio();
                commentEditText.setText(picking.getComment());
                internalComments = picking.getComentarioInterno();
                pickingState = picking.getReenvio();

                // Null detail entries are skipped. Each kept product adds its rubro and subrubro
                // only if they are not already listed, so rubros A, B, A become [A, B].
                for (final ProductPickingModel product : picking.getDetalle()) {
                    if (product != null) {
                        products.add(product);

                        if (!rubros.contains(product.rubro)) {
                            rubros.add(product.rubro);
                        }

                        if (!subrubros.contains(product.subrubro)) {
                            subrubros.add(product.subrubro);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                Log.d("dev_user", "rip: " + e.getMessage());
            }
        } else if (picking != null) {
            statusText = picking.getTitulo();
            idWeb = picking.getIdWeb();
            operation = picking.getOperacion();
            internalCompanyId = picking.getEmpresaInterna();
            companyId = picking.getEmpresa();
            if (picking.getNumero() != null && !picking.getNumero().isEmpty()) {
                pickingNumber = Integer.parseInt(picking.getNumero());
            }
            preparation = picking.getPreparacio();
            commentEditText.setText(picking.getComment());
            internalComments = picking.getComentarioInterno();
            pickingState = picking.getReenvio();

            for (final ProductPickingModel product : picking.getDetalle()) {
                products.add(product);

                if (!rubros.contains(product.rubro)) {
                    rubros.add(product.rubro);
                }

                if (!subrubros.contains(product.subrubro)) {
                    subrubros.add(product.subrubro);
                }
            }
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The toolbar, both search views, the last-removal label and the finish button all share
        // PickingProductosClickListener, each with its own integer action code.
        toolbar.setNavigationOnClickListener(new PickingProductosClickListener(this, 4));
        setTitle("");

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the same products list this class mutates, which is why
        // setPickedQuantity must notify the changed row.
        adapter = new ProductPickingAdapter(this, companyCode, products);
        recyclerView.setAdapter(adapter);

        // The internal comments panel is shown only when the picking carries a non-empty internal
        // comment.
        if (!internalComments.equals("")) {
            linearLayout.setVisibility(LinearLayout.VISIBLE);
            comentariosInternos.setText(internalComments);
        }

        clearFiltersView = findViewById(R.id.quitarfiltros);
        clearFiltersView.setOnClickListener(new MultiClickListener(8, this));

        clearLastView = findViewById(R.id.quitaultimo);
        clearLastView.setOnClickListener(new PickingProductosClickListener(this, 2));

        final TextView estado = findViewById(R.id.estado);
        estado.setText(statusText);

        actionMenu = findViewById(R.id.action_menu);
        filterRubrosButton = findViewById(R.id.filter_rubros);
        filterSubrubrosButton = findViewById(R.id.filter_subrubros);
        removeAllButton = findViewById(R.id.quitar_todos);
        removeLastButton = findViewById(R.id.quitar_ultimo);
        // Hidden from the start; its click still routes to onClick, where it behaves like
        // remove-all.
        removeLastButton.setVisibility(View.GONE);

        filterRubrosButton.setOnClickListener(this);
        filterSubrubrosButton.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
        removeLastButton.setOnClickListener(this);

        // While the floating menu opens or closes, the clear-filters label is shown only if the
        // menu is open and the label has text.
        actionMenu.setOnMenuToggleListener(opened -> clearFiltersView.setVisibility(opened && !clearFiltersView.getText().toString().isEmpty() ? View.VISIBLE : View.GONE));
        finishButton = findViewById(R.id.button_finalizar);
        finishButton.setOnClickListener(new PickingProductosClickListener(this, 3));

        pickingState = 0;
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Kept so setToolbarIconsVisible can reach the items later. Until this callback runs, menu
        // is null.
        this.menu = menu;
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pantalla_picking, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        visualItem = menu.findItem(R.id.action_visual);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        scannerItem = menu.findItem(R.id.action_scanner);

        // The scanner action appears only when DEVICE_SCANNER is enabled for the company.
        if (scannerEnabled) {
            scannerItem.setVisible(true);
        }

        // Both search views use this activity as their query listener, so a submission from either
        // goes to applyFilter, and closing either one clears the filter with an empty query.
        searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            ImageView searchClose = searchView.findViewById(R.id.search_button);
            searchClose.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new PickingProductosClickListener(this, 0));
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(() -> { applyFilter(""); return false; });
        }

        searchCodeView = (SearchView) searchCodeItem.getActionView();

        if (searchCodeView != null) {
            // The code search opens a numeric keyboard, so only digits can be typed into it.
            searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageView searchClose = searchCodeView.findViewById(R.id.search_button);
            searchClose.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            searchCodeView.setOnSearchClickListener(new PickingProductosClickListener(this, 1));
            searchCodeView.setOnQueryTextListener(this);
            searchCodeView.setOnCloseListener(() -> { applyFilter(""); return false; });
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The filter action hides the toolbar icons and opens the floating menu that holds the
        // rubro, subrubro and remove buttons.
        if (id == R.id.action_filtro) {
            setToolbarIconsVisible(false);
            actionMenu.setVisibility(View.VISIBLE);
            actionMenu.open(true);
        } else if (id == R.id.action_barcode) {
            // The same BarCodeActivity serves both actions; the flag picks camera (false) or
            // device scanner (true).
            openBarcodeScanner(false);
        } else if (id == R.id.action_scanner) {
            openBarcodeScanner(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
        // The floating menu is closed first, so any of its buttons dismisses it before acting.
        actionMenu.close(true);

        switch (v.getId()) {
            case R.id.filter_rubros:
                final FilterListDialogFragment dialogRubros = new FilterListDialogFragment();
                // The dialog receives a copy of the current selection, so selectedRubros changes
                // only when applyListFilter is called back.
                dialogRubros.setup(85, "Filtros por Rubros", this, rubros, new ArrayList<>(selectedRubros), false);
                dialogRubros.setCancelable(false);
                dialogRubros.show(getFragmentManager(), "Filtros por Rubros");
                break;
            case R.id.filter_subrubros:
                final FilterListDialogFragment dialogSubrubros = new FilterListDialogFragment();
                dialogSubrubros.setup(86, "Filtros por Subrubros", this, subrubros, new ArrayList<>(selectedSubrubros), false);
                dialogSubrubros.setCancelable(false);
                dialogSubrubros.show(getFragmentManager(), "Filtros por Subrubros");
                break;
            // Both remove buttons clear every filter but leave the search views expanded, because
            // clearSearchView is false.
            case R.id.quitar_todos:
            case R.id.quitar_ultimo:
                clearFilters(false);
                break;
        }
    }

    /**
     * Aplica un filtro a la lista de productos.
     * @param query El texto o criterio del filtro que se aplicará a los productos.
     */
    public final void applyFilter(String query) {
        // Both search boxes are emptied and unfocused before filtering, so the submitted text is
        // applied while the boxes end up blank. The clear labels become visible so the user can
        // undo the filter.
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchCodeView.setQuery("", false);
        searchCodeView.clearFocus();
        clearFiltersView.setVisibility(View.VISIBLE);
        clearLastView.setVisibility(View.VISIBLE);
        new ProductPickingAdapter.ProductFilter(adapter).filter(query);
    }

    /**
     * Busca el siguiente producto pendiente de picking, excluyendo un código de alfa dado.
     * @param excludeCodAlfa El código de alfa del producto que se debe ignorar.
     * @return El siguiente producto pendiente de picking, o null si no hay ninguno.
     */
    public final ProductPickingModel findNextPending(String excludeCodAlfa) {
        // Returns the first product in list order whose quantity is still empty and whose cod_alfa
        // differs from the argument. The excluded product is skipped even if it is still pending,
        // and cod_alfa must not be null.
        for (final ProductPickingModel product : products) {
            if (!product.cod_alfa.equals(excludeCodAlfa) && product.isCantPickEmpty()) {
                return product;
            }
        }
        return null;
    }

    /**
     * Establece la cantidad de un producto y, si el endpoint de picking está habilitado,
     * guarda la información localmente y la envía al servidor.
     * @param product El modelo del producto.
     * @param quantity La cantidad a establecer.
     * @param origin El origen de la cantidad (manual, cámara, scanner).
     */
    public final void setPickedQuantity(ProductPickingModel product, String quantity, int origin) {
        // Quantity, timestamp and origin are written straight into the shared model, and only that
        // row is redrawn. If the product is not in the list, indexOf gives -1.
        product.cant_pick = quantity;
        product.fecha = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        product.origin = origin;
        adapter.notifyItemChanged(products.indexOf(product));

        if (pickEndpointEnabled) {
            // The local draft is written before the request is queued, so the device keeps the
            // state whatever the request's outcome.
            saveLocally();

            // The URL is the server base plus "/apph/picking/pickproducto" with query values in
            // this order: token, MAC, user, company, idWeb, operation, internal company, quantity,
            // picking number as "nota", the product identificador as "codigo", and preparation.
            final String params = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&idweb=%s&operacion=%s&empresainterna=%s&cantidad=%s&nota=%s&codigo=%s&preparacio=%s",
                    serverUrl, "/apph/picking/pickproducto", authToken, macAddress, userId, companyId, idWeb, operation, internalCompanyId, product.getCantPick(), pickingNumber, product.identificador, preparation);

            // A Volley StringRequest built from a URL alone is a GET. It is queued on the shared
            // request queue and runs asynchronously; this method does not wait for it.
            final StringRequest request = new StringRequest(params, new AppUtils(), new SqlAppender());
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Aplica un filtro a la lista de productos utilizando una lista de rubros o subrubros.
     * @param values La lista de valores seleccionados (rubros o subrubros) para aplicar el filtro.
     * @param useAll Indica si se deben usar todos los valores o solo los seleccionados.
     * @param byRubros true si se aplica el filtro por rubros, false si se aplica por subrubros.
     */
    public final void applyListFilter(List<String> values, boolean useAll, boolean byRubros) {
        // In the rubro branch the "POR_RUBROS:" prefix is added only when not using all values, so
        // useAll sends an empty query and clears the filter. A single value "A" becomes
        // "POR_RUBROS:A", and a separator follows each value only when more than one is selected.
        if (byRubros) {
            // The primary color marks this filter as active; clearFilters switches it back to the
            // accent color.
            filterRubrosButton.setColorNormalResId(R.color.colorPrimary);
            selectedRubros = values;
            final StringBuilder sb = new StringBuilder();

            if (!useAll) {
                sb.append("POR_RUBROS:");

                for (String value : values) {
                    sb.append(value);

                    if (values.size() > 1) {
                        sb.append("|");
                    }
                }
            }
            applyFilter(sb.toString());
        } else {
            filterSubrubrosButton.setColorNormalResId(R.color.colorPrimary);
            selectedSubrubros = values;
            // Unlike the rubro branch, the subrubro prefix is always present, so useAll sends just
            // "POR_SUBRUBROS:".
            final StringBuilder sb = new StringBuilder("POR_SUBRUBROS:");

            if (!useAll) {
                for (String value : values) {
                    sb.append(value);

                    if (values.size() > 1) {
                        sb.append("|");
                    }
                }
            }
            applyFilter(sb.toString());
        }

        // Either branch switches the toolbar filter icon to its active version, and clearFilters
        // restores it.
        filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {

        // Returning true tells SearchView the submission is handled.
        applyFilter(query);

        return true;
    }

    @Override
    public final boolean onQueryTextChange(final String newText) {
        // Returning false means nothing is filtered while typing; the filter applies only on
        // submit.
        return false;
    }

    /**
     * Limpia todos los filtros aplicados a la lista de productos,
     * restableciendo la vista a su estado original.
     * @param clearSearchView true si se deben contraer también los campos de búsqueda.
     */
    public final void clearFilters(boolean clearSearchView) {
        // An empty query makes a fresh ProductFilter reset the adapter to the full list.
        new ProductPickingAdapter.ProductFilter(adapter).filter("");
        searchView.setQuery("", false);
        searchView.clearFocus();

        // The views are collapsed only when the caller asks for it and the view is currently
        // expanded.
        if (!searchView.isIconified() && clearSearchView) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        searchCodeView.setQuery("", false);
        searchCodeView.clearFocus();

        if (!searchCodeView.isIconified() && clearSearchView) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }

        // The labels are hidden after the search views are reset, so this overrides any close
        // callback that ran applyFilter and made them visible.
        clearFiltersView.setVisibility(View.GONE);
        clearLastView.setVisibility(View.GONE);
        selectedRubros = new ArrayList<>();
        selectedSubrubros = new ArrayList<>();
        filterRubrosButton.setColorNormalResId(R.color.colorAccent);
        filterSubrubrosButton.setColorNormalResId(R.color.colorAccent);
        filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
    }

    /**
     * Guarda el estado actual del picking en la base de datos local,
     * salvo en modo edición, si hay comentario o algún producto pickeado.
     */
    public final void saveLocally() {
        // In "Editar" mode nothing is saved. Otherwise the current comment is copied into the
        // picking, and a draft is written only if that comment is non-empty or at least one
        // product has a quantity.
        if (!mode.equals("Editar")) {
            picking.setComment(commentEditText.getText().toString());
            boolean saveFlag = !picking.getComment().isEmpty();
            final ProductPickingModel[] details = new ProductPickingModel[products.size()];
            int index = 0;

            for (final ProductPickingModel product : products) {
                details[index++] = product;
                if (!product.isCantPickEmpty()) {
                    saveFlag = true;
                }
            }
            picking.setDetalle(details);

            if (saveFlag) {
                final Gson gson = new Gson();
                String finalJson = gson.toJson(picking);

                // The draft JSON is keyed by the "picking" type, the lowercased short class name,
                // idWeb, the user identifier and the company code.
                localDb.insertReporte("picking", finalJson, getComponentName().getShortClassName().toLowerCase(), idWeb, usuario.getIdentificador(), companyCode);
            }
        }
    }

    /**
     * Envía el picking al servidor o lo guarda para envío posterior si no hay conexión.
     * @param sendMode si es NO_MODE, actualiza comentario, fecha de finalización y detalle antes de enviar.
     * @param offline Indica si se debe forzar el guardado para envío offline.
     */
    public final void sendPicking(int sendMode, boolean offline) {
        // NO_MODE rebuilds the comment, the finish date and time, and the detail from the products
        // list. pendingReceiver's "4" case passes 1, which sends the picking exactly as it was
        // last built.
        if (sendMode == NO_MODE) {
            picking.setComment(commentEditText.getText().toString());

            // "yyyy-MM-dd HH:mm" contains a single space, so the split always yields the date in
            // index 0 and the time in index 1.
            final String[] dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).split(" ");
            picking.setFechaFinalizacion(dateTime[0]);
            picking.setHoraFinalizacion(dateTime[1]);

            final ProductPickingModel[] details = new ProductPickingModel[products.size()];

            int index = 0;
            for (final ProductPickingModel product : products) {
                details[index++] = product;
            }

            picking.setDetalle(details);
        }

        final Gson gson = new Gson();
        String finalJson = gson.toJson(picking);

        // The local draft is deleted before either branch, so sending or queuing replaces it.
        localDb.deleteReporte("picking", idWeb, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);

        // Online path: a progress dialog is shown and ServiceDispatcher sends the picking.
        // pendingReceiver dismisses the dialog when a result broadcast arrives.
        if (!offline && HelperApp.isOnline(this, true)) {
            progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
            progressDialog.show();
            final ServiceDispatcher service = new ServiceDispatcher(getApplicationContext());
            service.sendPicking(picking, userId, mode, finalJson);
        } else {
            // The notification title uses a placeholder when the picking has no number.
            final String titulo = String.format("Picking | %s", (picking.getNumero() != null && !picking.getNumero().equals("") ? picking.getNumero() : "(XXXX-XXXXXXXX)"));
            final String mensaje = String.format("%s | Pendiente", picking.getFechaFinalizacion());
            final int notificationCode = HelperApp.parseCodeSum(picking.getNumero());
            // Offline path: a notification record, a pending entry with the JSON and mode, and a
            // system notification are created, then the button shows success and the activity
            // finishes. The toast appears only when offline saving was forced.
            localDb.insertNotification(idWeb, picking.getFechaFinalizacion(), "picking", "1", true);

            localDb.insertPending(idWeb, finalJson, "picking", picking.getFechaFinalizacion(), mode);

            HelperApp.showNotification(getApplicationContext(), titulo, mensaje, notificationCode, R.color.noti_amarillo, false, picking.getFechaFinalizacion(), "picking", mode, "1", -1, "", "", "", null, picking);

            finishButton.loadingSuccessful();
            finishButton.setEnabled(true);
            finishButton.setClickable(true);

            if(offline){
                Toast.makeText(this, "El Picking se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + getString(R.string.app_name2) +" detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
            }

            finish();
        }
    }

    /**
     * Abre la pantalla de escaneo de código de barras.
     * @param isScannerMode true si se debe abrir en modo "scanner", false para el modo cámara.
     */
    public final void openBarcodeScanner(boolean isScannerMode) {
        // Request code 3 is the one onActivityResult matches. The "scanner" extra carries the
        // camera-or-scanner choice.
        final Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        intent.putExtra("scanner", isScannerMode);

        startActivityForResult(intent, 3);
    }

    @Override
    public final void onDataChanged() {

    }

    /**
     * Muestra un cuadro de diálogo informativo.
     * @param message El mensaje a mostrar en el diálogo.
     * @param showConfirmOption opción que recibe el listener del botón ACEPTAR.
     * @param fromScan true si la acción fue iniciada por un escaneo.
     */
    public final void showInfoDialog(final String message, final boolean showConfirmOption, final boolean fromScan) {

        // The dialog cannot be dismissed by back or an outside tap. The ACEPTAR handler receives
        // both flags.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton("ACEPTAR", new PickingConfirmClickListener(this, showConfirmOption, fromScan));

        final AlertDialog alert = builder.create();

        alert.show();

        // The message TextView exists only after show(), which is why its typeface is set here and
        // not on the builder.
        final TextView textView = alert.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public final void onQuantityPicked(ProductPickingModel product, String quantity, boolean isEditing, boolean fromScan, int origin) {
        // The next pending product is looked up before this quantity is stored, excluding the
        // current product. When editing, the user is either told that everything is picked or sent
        // back to the scanner, and then the quantity is recorded.
        final ProductPickingModel nextProduct = findNextPending(product.cod_alfa);

        if (isEditing) {
            if (nextProduct == null) {
                showInfoDialog("Todos los productos han sido pickeados", false, fromScan);
            } else {
                openBarcodeScanner(fromScan);
            }
        }

        setPickedQuantity(product, quantity, origin);
    }

    /**
     * Establece el estado de visibilidad de un grupo de iconos en la barra de herramientas.
     * @param visible true para mostrar los iconos, false para ocultarlos.
     */
    public final void setToolbarIconsVisible(boolean visible) {
        // Called before onCreateOptionsMenu, menu is null; the resulting exception is caught and
        // only logged.
        try {
            menu.findItem(R.id.action_filtro).setVisible(visible);
            menu.findItem(R.id.action_search).setVisible(visible);
            menu.findItem(R.id.action_search_code).setVisible(visible);
            menu.findItem(R.id.action_barcode).setVisible(visible);

            // Showing the icons restores the scanner item only when scanning is enabled; hiding
            // always hides it.
            if (visible) {
                if (scannerEnabled) {
                    scannerItem.setVisible(true);
                }
            } else {
                scannerItem.setVisible(false);
            }

            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }
        } catch (Exception e) {
            Log.e("catalogo", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down anywhere on the screen closes the floating menu, and the event is still
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onBackPressed() {
        // The draft is saved after the default back handling; the fields read by saveLocally are
        // still set at that point.
        super.onBackPressed();

        saveLocally();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 3 with data is handled. With an empty products
        // list the scan is ignored and no tone plays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3 && data != null) {
                final String barcode = data.getStringExtra("code");
                final boolean fromBarcode = data.getBooleanExtra("fromBarCode", false);
                // Created once at volume 100 on the notification stream and reused for later
                // scans.
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                }
                ToneGenerator toneG = toneGenerator;
                boolean found = false;
                int cantcodbarra = 0;
                ProductPickingModel triedProduct = null;

                // The first product whose codbarra1 or codbarra2 equals the code wins, with
                // codbarra1 checked first for each product. cant_pick is set to the barcode's pack
                // quantity, or to the full required number when that quantity is "" or "0". For
                // example, number 12 with cantcodbarra1 "6" gives 6, while cantcodbarra1 "" gives
                // 12.
                if (products.size() > 0) {
                    for (final ProductPickingModel product : products) {
                        if (product.codbarra1.equals(barcode)) {
                            if (product.cantcodbarra1.equals("") || product.cantcodbarra1.equals("0")) {
                                product.cant_pick = String.valueOf(product.number);
                                cantcodbarra = product.number;
                            } else {
                                product.cant_pick = product.cantcodbarra1;
                                cantcodbarra = Integer.parseInt(product.cant_pick);
                            }
                            triedProduct = product;

                            found = true;
                            break;
                        } else if (product.codbarra2.equals(barcode)) {
                            if (product.cantcodbarra2.equals("") || product.cantcodbarra2.equals("0")) {
                                product.cant_pick = String.valueOf(product.number);
                                cantcodbarra = product.number;
                            } else {
                                product.cant_pick = product.cantcodbarra2;
                                cantcodbarra = Integer.parseInt(product.cant_pick);
                            }
                            triedProduct = product;

                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        // A short tone marks a match; a different tone is used when the code is
                        // not in the list.
                        toneG.startTone(21, 150);

                        // If the pack quantity covers the whole required number, it is recorded at
                        // once with origin scanner or camera, taken from the "fromBarCode" extra.
                        // Otherwise the quantity dialog opens in editing mode, with cant_pick
                        // already set from the scan.
                        if (triedProduct.number == cantcodbarra) {
                            String mensaje = "El producto con el código de barras " + barcode + " se ha añadido con cantidad " + cantcodbarra + ".";
                            final ProductPickingModel nextProduct = findNextPending(triedProduct.cod_alfa);
                            String toastMsg;
                            boolean isLastItem = false;

                            if (nextProduct == null) {
                                toastMsg = mensaje + "\n\n" + "Todos los productos han sido pickeados";
                            } else {
                                // The message names the next pending product's description and
                                // code, and showInfoDialog receives true here only when such a
                                // product exists.
                                toastMsg = new StringBuilder(mensaje).append("\n\n").append("El siguiente producto es: " + nextProduct.detalle + "\nCódigo: " + nextProduct.cod_alfa).toString();
                                isLastItem = true;
                            }
                            setPickedQuantity(triedProduct, String.valueOf(cantcodbarra), (fromBarcode? ProductPickingModel.ORIGEN_SCANNER : ProductPickingModel.ORIGEN_CAMARA));

                            showInfoDialog(toastMsg, isLastItem, fromBarcode);
                        } else {
                            onProductAction(triedProduct, true, fromBarcode, false);
                        }
                    } else {
                        toneG.startTone(97, 200);
                        // The not-found message is shown with its confirm option set to true.
                        showInfoDialog("El producto con el código de barras " + barcode + " no está en la lista.", true, fromBarcode);
                    }
                }
            }
        }
    }

    @Override
    public final void onProductAction(final ProductPickingModel product, boolean isEditing, boolean fromScanner, boolean manual) {
        // Origin priority: a scanner source gives SCANNER, otherwise manual gives MANUAL,
        // otherwise CAMARA. For example, manual true with fromScanner false gives MANUAL, and both
        // false gives CAMARA.
        int origin = manual || fromScanner ? ProductPickingModel.ORIGEN_MANUAL : ProductPickingModel.ORIGEN_CAMARA;
        origin = fromScanner ? ProductPickingModel.ORIGEN_SCANNER : origin;

        // The dialog also receives the next pending product so it can move on to it; its answer
        // returns through onQuantityPicked.
        new PickingQuantityDialog(product, isEditing, findNextPending(product.cod_alfa), fromScanner, origin).show(getSupportFragmentManager(), "My  Fragment");
    }

    @Override
    public final void onProductClicked(ProductPickingModel product) {
        // Tapping a row offers two actions, "Modificar Cantidad" and "Sin stock", handled by
        // DialogActionListener3 with the action array and the product.
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        final String[] actions = {"Modificar Cantidad", "Sin stock"};
        builder.setCustomTitle(HelperApp.createDialogTitle(this, null, false, false))
                .setItems(actions, new DialogActionListener3(this, actions, product, 1));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles result broadcasts for the action "picking pendientes". "1" sets RESULT_OK and
     * finishes. "2" offers a forced offline save unless pickingState is 1 or the message is empty.
     * "3" shows a notice. "4" offers a resend. Every branch that does not finish re-enables the
     * finish button and marks it failed.
     */
    public final BroadcastReceiver pendingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String response = intent.getStringExtra("res");
            final String mensaje = intent.getStringExtra("msj");
            intent.getStringExtra("nro");
            intent.getStringExtra("codigo");
            final String comment = intent.getStringExtra("comentario");
            intent.getStringExtra("id");
            final String reenvio = intent.getStringExtra("reenviar");
            AlertDialog confirmDialog;

            // The "res" extra must be present, because switching on a null string throws.
            switch (response) {
                case "1":
                    finishButton.setEnabled(true);
                    finishButton.setClickable(true);
                    finishButton.loadingSuccessful();

                    PickingProductos.this.setResult(Activity.RESULT_OK, new Intent());
                    finish();
                    break;
                case "2":
                    if (pickingState == 1 || mensaje.equals("")) {
                        finishButton.setEnabled(true);
                        finishButton.setClickable(true);
                        finishButton.loadingFailed();
                        break;
                    }
                    confirmDialog = HelperApp.createMessageDialog(PickingProductos.this, mensaje, "Confirmar", "Cancelar");
                    if (confirmDialog != null) {
                        final AlertDialog pendingDialog = confirmDialog;
                        pendingDialog.setOnShowListener(d -> {
                            // Confirming stores the picking offline, which also finishes the
                            // activity; cancelling only resets the finish button.
                            pendingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> { pendingDialog.dismiss(); sendPicking(NO_MODE, true); });
                            pendingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> { pendingDialog.dismiss(); finishButton.setEnabled(true); finishButton.setClickable(true); finishButton.loadingFailed(); });
                        });
                        confirmDialog.show();
                    }
                    break;
                case "3":
                    confirmDialog = HelperApp.createMessageDialog(PickingProductos.this, mensaje, "Entendido", "");
                    if (confirmDialog != null) {
                        final AlertDialog noticeDialog = confirmDialog;
                        noticeDialog.setOnShowListener(d -> noticeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            noticeDialog.dismiss(); finishButton.setEnabled(true); finishButton.setClickable(true); finishButton.loadingFailed();
                        }));
                        confirmDialog.show();
                    }
                    break;
                case "4":
                    final String comentario = comment == null ? "" : comment;

                    final AlertDialog dialogo = HelperApp.createMessageDialog(PickingProductos.this, mensaje, "Confirmar", "Cancelar");
                    dialogo.setOnShowListener(d -> {
                        // Confirming resends online with sendMode 1, so the comment, date and
                        // detail built earlier are reused. The button is reset right away, before
                        // the user answers.
                        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> { dialogo.dismiss(); sendPicking(1, false); });
                        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> dialogo.dismiss());
                    });
                    dialogo.show();

                    finishButton.setEnabled(true);
                    finishButton.setClickable(true);
                    finishButton.loadingFailed();
                    break;
                default:
                    finishButton.setEnabled(true);
                    finishButton.setClickable(true);
                    finishButton.loadingFailed();
                    break;
            }

            // Runs after every branch. progressDialog is null when this instance never sent.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The generator holds a native audio resource, so it is released and cleared before the
        // activity is destroyed.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Unregistering here and registering in onResume means result broadcasts that arrive while
        // the screen is paused do not reach this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pendingReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        // The receiver listens only for the "picking pendientes" action, through
        // LocalBroadcastManager, so only broadcasts sent within this app arrive.
        final IntentFilter filter = new IntentFilter("picking pendientes");
        bm.registerReceiver(pendingReceiver, filter);
    }

}
