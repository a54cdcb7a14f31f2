/*
 * Runs a quick-entry screen for an order cart on Android. The user types a product code in one
 * field, a background query lists the matching products, and when exactly one matches, the same
 * field switches to quantity entry, where the typed amount adds, updates or removes that product
 * in the cart list `productos`. The field's mode is held in `inputActive` and in the `modeLabel`
 * tag ("0" for code, "1" for quantity), and setInputMode is the only place that switches it. Each
 * cart change recomputes the row's discounts and final price, then updateItems regroups shared
 * group discounts and refreshes the badge. The menu must be built before updateItemCount or
 * clearSearchFocus run, since they use `badgeLayer` and `searchView`. On close, finishWithResult
 * hands the cart and the counted codes back to the caller.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;

import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class CargaRapidaBaseActivity extends AppCompatActivity implements adaptadores.ProductAdapter2.ProductCallbacks, SearchView.OnQueryTextListener {

    public ClienteModel cliente;
    public String empresa;
    public SearchView searchView;
    public Toolbar toolbar;
    public TextView modeLabel, identificadorView;
    // inputActive is true in code mode and false in quantity mode. searching is set only around
    // starting a SearchView query, so the task can copy it. pendingSearch marks a search started
    // by typing, whose results must not reset the field or pick a product. buscarEnabled turns on
    // search-as-you-type and comes from the "buscar" config.
    public boolean isAcopio, resultOk, hasDiscount, inputActive, searching, pendingSearch, buscarEnabled;
    public UsuarioModel usuario;
    // cajaProducto is read as flags by character position: the character at index 9 and the one at
    // index 10 are each compared with "1" in doInBackground and setInputMode.
    public String mode, tipoComprobante, estadoFiltro, clienteConfig, cajaProducto, incrementar, modImgProd;
    // query is written by the UI listeners just before a LoadProductsTask starts and read by
    // queryProductList on the worker thread. validarCantidad "1" turns on the increment checks in
    // addProductByQuantity.
    public String query, validarCantidad = "0";
    public ComprobantePadreModel comprobantePadre;
    // SQL fragment added to the group-discount lookups: empty when the DESPREAUTCOMPARTIR config
    // is on, otherwise " AND empresa=" plus the company code.
    public static String empresaFilter;
    // decimalCount is -1 until a decimal point is typed, then counts the characters after it, so
    // input can be capped at two decimals. itemsCount is the number shown on the cart badge.
    public int operacion, itemsCount, homeOption, decimalCount = -1, mostrarStock;
    public MenuItem itemCount;
    public LayerDrawable badgeLayer;
    // Holds the most recently started search; the progress dialog's cancel button cancels whatever
    // task this field points to at that moment.
    public LoadProductsTask searchTask;
    public RecyclerView recyclerView;
    public adaptadores.ProductAdapter2 adapter;
    // Rows from the last search. After updateAdapter this is the very list the adapter displays,
    // so clearing one clears the other.
    public List<ProductModel> productosBusqueda;
    public EditText codigoEdit;
    public TextView totalView;
    public List<Object> listaObjetos;
    // Product whose quantity is being typed; set whenever a search leaves exactly one row.
    public ProductModel productoActual;
    // Client discount percentages received from the caller. They feed the price chains in
    // refreshProductList and applyDpaPrices and are also handed to the adapter.
    public double bonificacion = 0, bonificacion1 = 0, bonificacion2 = 0;
    public String[] etiquetas;
    // Product ids counted in itemsCount. The count is only decremented for ids still in this list,
    // which keeps removals from counting twice.
    public ArrayList<String> codigosAgregados;
    public ArrayList<String> tiposFiltro;
    // The cart itself: returned to the caller, replaced by the detail screen's result, and edited
    // in place by addProductByQuantity, updateItems and applyDpaPrices.
    public ArrayList<ProductModel> productos;
    public MenuItem searchMenuItem;


    // Quantities by product id, delivered with request 5 and applied by applyDpaPrices.
    public HashMap<String, Double> mapSids;
    public double diferencia;
    // descuento becomes each affected row's desprea only when diferencia is 0; otherwise those
    // rows get "0".
    public double descuento;

    // Passed as the last argument of every product query from this screen.
    public final String sinFiltro = "";

    @Override
    public final UsuarioModel getUsuario() {
        return usuario;
    }

    @Override
    public final int getOperacion() {
        return operacion;
    }

    // Reads the cart and client context from the launching intent, loads company settings, and
    // wires the code/quantity field. cliente and usuario are dereferenced right away, so the
    // intent must carry both.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carga_rapida);

        cliente = getIntent().getParcelableExtra("cliente");
        usuario = getIntent().getParcelableExtra("usuario");
        bonificacion = getIntent().getDoubleExtra("bonificacionsave", 0);
        bonificacion1 = getIntent().getDoubleExtra("bonificacionsave1", 0);
        bonificacion2 = getIntent().getDoubleExtra("bonificacionsave2", 0);
        productos = getIntent().getParcelableArrayListExtra("productos");
        homeOption = getIntent().getIntExtra("home", 0);
        comprobantePadre = getIntent().getParcelableExtra("comprobante padre");
        mode = getIntent().getStringExtra("mode");
        // Decides once per screen whether grouped discounts apply to this client. updateItems only
        // sums and recomputes groups when this is true.
        hasDiscount = AppDatabase.getInstance(this).hasDiscountRule(cliente.getIdentificador());

        resultOk = false;
        // A caller may send no cart; an empty list lets every later loop and size call run.
        if (productos == null) productos = new ArrayList<>();
        validatePrices();
        itemsCount = productos.size();
        mostrarStock = getIntent().getIntExtra("mostrarstock", 0);
        etiquetas = getIntent().getStringArrayExtra("etiquetas");
        cajaProducto = getIntent().getStringExtra("cajaproducto");
        incrementar = getIntent().getStringExtra("incrementar");
        validarCantidad = getIntent().getStringExtra("validarcantidad");
        modImgProd = getIntent().getStringExtra("modimgprod");
        isAcopio = getIntent().getBooleanExtra("isacopio", false);
        empresa = usuario.getPermisos().codigoempresa;
        AppDatabase db = AppDatabase.getInstance(this);
        // Config lookups are per company, so empresa must be set from the user's permissions
        // before these three calls.
        empresaFilter = db.isConfigEnabled("DESPREAUTCOMPARTIR", empresa) ? "" : " AND empresa=" + empresa;
        clienteConfig = db.getClienteConfig(empresa);
        buscarEnabled = db.isConfigEnabled("buscar", empresa);

        inputActive = true;
        searching = false;
        pendingSearch = false;

        listaObjetos = new ArrayList<>();
        tiposFiltro = new ArrayList<>();
        productosBusqueda = new ArrayList<>();
        // Starts with the tipoComprobante "pedido" that is shown in the removal toast, and a
        // single type filter "1" sent with every query.
        codigosAgregados = UiHelpers.newList();

        tiposFiltro.add("1");
        tipoComprobante = "pedido";

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        codigoEdit = (EditText) findViewById(R.id.codigo);
        codigoEdit.requestFocus();
        // In code mode a tap clears the listed results. In quantity mode, a single listed product
        // is selected again, which resets the field through setInputMode(false).
        codigoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchFocus();
                codigoEdit.requestFocus();
                codigoEdit.selectAll();
                // modeLabel's tag is only set by setInputMode, so this check reads whichever mode
                // was last applied.
                if (modeLabel.getTag().equals("0")) clearProductsAdapter();
                else {
                    if (adapter.products != null) {
                        if (adapter.products.size() == 1) {
                            productoActual = adapter.products.get(0);
                            setInputMode(false);
                        }
                    }
                }
                toggleKeyboard(true);
            }
        });
        // Regaining focus in code mode re-selects the text and re-applies code mode, which also
        // clears the field.
        codigoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (inputActive) {
                        codigoEdit.requestFocus();
                        codigoEdit.selectAll();
                        setInputMode(true);
                    }
                }
            }
        });
        // Handles the keyboard's Done action. An empty field only shows a message. In code mode
        // Done searches or picks the single match. In quantity mode it submits the typed amount.
        codigoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (codigoEdit.length() == 0) {
                        codigoEdit.requestFocus();
                        codigoEdit.selectAll();
                        Toast.makeText(CargaRapidaBaseActivity.this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
                    } else {
                        if (inputActive) {
                            pendingSearch = false;
                            // A search runs unless search-as-you-type is on and exactly one
                            // product is already listed. In that case the listed product is picked
                            // instead of searching again. Returning false leaves the Done key to
                            // its default handling while the task runs.
                            if (!buscarEnabled || adapter.products == null || adapter.products.size() != 1) {
                                query = codigoEdit.getText().toString();
                                searchTask = new LoadProductsTask(CargaRapidaBaseActivity.this);
                                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                return false;
                            } else {
                                productoActual = adapter.products.get(0);
                                setInputMode(false);
                            }

                        } else {
                            // Quantity mode without a chosen product ignores Done.
                            if (productoActual == null) return false;
                            addProductByQuantity(codigoEdit.getText().toString());
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // On finger-up, a tap in the right padding strip, where the field's end drawable sits,
        // clears the text and, if the field was already empty, returns to code mode with no
        // results. A tap elsewhere picks a single listed product for quantity entry.
        codigoEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearSearchFocus();
                    codigoEdit.requestFocus();
                    // x offset where the right padding begins; e.g. width 600 with right padding
                    // 80 puts the clear area at x 520 or more.
                    int drawableRightSide_x = codigoEdit.getMeasuredWidth() - codigoEdit.getPaddingRight();
                    if (event.getX() - drawableRightSide_x >= 0) {
                        if (codigoEdit.length() == 0) {
                            setInputMode(true);
                            clearProductsAdapter();
                        }
                        codigoEdit.selectAll();
                        codigoEdit.setText("");

                    } else {
                        if (adapter != null && adapter.products != null) {
                            if (adapter.products.size() == 1) {
                                productoActual = adapter.products.get(0);
                                setInputMode(false);
                            }
                        }

                    }
                    toggleKeyboard(true);
                    return true;
                }
                return false;
            }
        });
        codigoEdit.setSelectAllOnFocus(true);
        // Caps quantity input at two decimals and, in code mode with search-as-you-type, starts a
        // search on each change. Setting the text to "" from setInputMode does nothing here
        // because of the length check.
        codigoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String cantidad = codigoEdit.getText().toString();
                    // When the helper reads '.' at the end of the text, counting restarts at 0.
                    // Trace typing 1.25: "1." sets 0 then increments to 1, "1.2" increments to 2,
                    // "1.25" sees 2, fixes a length filter at 4 characters and increments to 3, so
                    // no further character fits.
                    if (adaptadores.UiHelpers.charFromEditableEnd(s, 1, cantidad) == '.') decimalCount = 0;
                    if (decimalCount >= 0) {
                        if (cantidad.contains(".")) {
                            if (decimalCount == 2) {
                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter.LengthFilter(s.length());
                                codigoEdit.setFilters(filterArray);
                            }
                            decimalCount++;
                        }
                    }
                    if (inputActive) {
                        if (buscarEnabled) {
                            // pendingSearch keeps refreshProductList from clearing the text or
                            // switching modes while the user is still typing. Each keystroke
                            // starts a new task and overwrites searchTask.
                            pendingSearch = true;
                            query = cantidad;
                            searchTask = new LoadProductsTask(CargaRapidaBaseActivity.this);
                            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                        }
                    }
                }
            }
        });
        codigoEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Backspace takes one decimal off the count and lifts the two-decimal cap by
                // setting the length filter from getMaxEms. The text is read as it is when the key
                // event arrives. Returning false lets the field still process the key.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    //this is for backspace
                    if (!adaptadores.UiHelpers.isTextEmpty(codigoEdit)) {
                        decimalCount--;
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(codigoEdit.getMaxEms());
                        codigoEdit.setFilters(filterArray);
                        // A text ending in '.' sets the count to 1.
                        if (adaptadores.UiHelpers.charFromStringEnd(codigoEdit.getText().toString(), 1) == '.') decimalCount = 1;
                    }
                }
                return false;
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("CARGA RÁPIDA");
        setSupportActionBar(toolbar);
        totalView = (TextView) findViewById(R.id.totales);
        modeLabel = (TextView) findViewById(R.id.txt_codigo);
        identificadorView = (TextView) findViewById(R.id.txt_identificador);

        // Clients whose config contains "opcion1" or "rwsdemo" see a totals line with boxes.
        // updateItemCount later writes the same line in the shorter Ítems/Cajas form.
        if (clienteConfig.contains("opcion1") || clienteConfig.contains("rwsdemo"))
            totalView.setText("Total: $0 | Ítems: 0 | Cajas: 0");

    }

    // Background product search: onPreExecute captures the search source and prepares the progress
    // dialog, doInBackground queries and builds the product list, and onPostExecute hands the
    // result to refreshProductList on the UI thread.
    public final class LoadProductsTask extends AsyncTask<Integer, Integer, Object> {

        public ProgressWaitDialog dialog;
        public final Context context;
        private boolean porSearchView;

        public LoadProductsTask(Context context) {
            this.context = context;
        }

        @Override
        public final void onPreExecute() {
            // Copied here because onPreExecute runs on the UI thread during executeOnExecutor,
            // before onQueryTextSubmit resets searching to false.
            porSearchView = searching;
            dialog = new ProgressWaitDialog(context, "", false);
            dialog.cancelCallback = new DialogCancelListener() {
                @Override
                public void onCancel() {
                    // Cancels the task held in searchTask, which is this one unless a newer search
                    // has already replaced it.
                    searchTask.cancel(true);
                }
            };
            // With search-as-you-type a task starts per keystroke, so the blocking dialog is only
            // shown for explicit searches.
            if (!buscarEnabled) dialog.show();

        }

        @Override
        public final Object doInBackground(Integer... args) {
            AppDatabase db = AppDatabase.getInstance(context);

            // Search kind passed to queryProducts: 3 for a SearchView query, 1 when cajaProducto's
            // index-9 character is "1" (e.g. "0000000001"), otherwise 2. A cajaProducto shorter
            // than 10 characters keeps 2.
            int byCodigoSearch = 2;
            if (porSearchView) byCodigoSearch = 3;
            else {
                if (cajaProducto.length() > 9) {
                    if (cajaProducto.substring(9, 10).equals("1")) byCodigoSearch = 1;
                }
            }

            List<Object> filas = queryProductList(byCodigoSearch);
            // Raw rows are kept on the activity as well as turned into ProductModel rows.
            listaObjetos = filas;

            List result = new ArrayList();
            // The first element echoes the task argument. Every caller passes 0, and only a 0
            // makes onPostExecute apply the rows.
            result.add(args[0]);
            result.add(HelperApp.buildProductList(CargaRapidaBaseActivity.this, filas, cliente, bonificacion, bonificacion1, bonificacion2, empresa, productos));
            HelperApp.syncAddedCodes(codigosAgregados, productos);

            return result;

        }

        @Override
        public final void onPostExecute(Object o) {
            List result = (List) o;

            if (!isDestroyed()) {
                // Rows are only applied while the integer passed to the task is 0. dismiss is
                // called even when the dialog was never shown.
                if ((Integer) result.get(0) == 0) {
                    productosBusqueda = (List<ProductModel>) result.get(1);
                    new ArrayList<>(productosBusqueda);
                    refreshProductList();
                }
                dialog.dismiss();
            }
        }

    }

    // Only cliente, tiposFiltro, query, empresa, the search kind and sinFiltro vary. Every other
    // filter is passed empty or false. Returns the raw rows that buildProductList turns into
    // products.
    public ArrayList queryProductList(int byCodigoSearch) {
        return AppDatabase.getInstance(this).queryProducts(cliente, 0, tiposFiltro, query, false, false, false, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), "", false, false, false, false, false, false, "", "", false, false, "", empresa, byCodigoSearch, sinFiltro);
    }

    // Shows the latest search rows merged with the cart. Each cart product found among the rows
    // gets its quantity and an "N" enable flag, and its prices are recomputed if the client
    // bonuses, the price or the first three discounts differ. Cart products absent from the rows
    // get their price reloaded from the database. Outside typing-driven searches, a single row is
    // chosen for quantity entry.
    public void refreshProductList() {
        List<ProductModel> objects = productosBusqueda;


        // Only an explicit search resets to code mode. Mid-typing the field is left alone.
        if (!pendingSearch) setInputMode(true);
        if (objects.size() <= 0) {
            clearProductsAdapter();
            if (!pendingSearch) {
                codigoEdit.setText("");
                codigoEdit.requestFocus();
                toggleKeyboard(true);
            }

        } else {

            // For each cart row, the inner loop looks for the search row with the same id.
            // indexpro and indexbus are the two list positions, used to build ids for new rows.
            if (productos != null) {
                ArrayList idsnew = new ArrayList();
                int indexpro = 0;

                for (ProductModel pro : productos) {
                    // Makes sure every cart id is counted among the added codes before the badge
                    // is next drawn.
                    if (!codigosAgregados.contains(pro.getIdentificador())) codigosAgregados.add(pro.getIdentificador());

                    int indexbus = 0;
                    boolean encontrado = false;
                    for (ProductModel bus : productosBusqueda) {
                        if (pro.getIdentificador().equals(bus.getIdentificador())) {
                            ProductModel probasenuevo;

                            // A cart row flagged isnew is kept as its own row: its id becomes
                            // "id_indexbus_indexpro" (e.g. "123" found at search row 2 for cart
                            // row 0 becomes "123_2_0"), and it copies the category fields from the
                            // matching row. Otherwise the search row itself takes on the cart
                            // quantity.
                            if (pro.isnew) {
                                pro.setIdentificador(pro.getIdentificador() + "_" + indexbus + "_" + indexpro);
                                pro.rubro = bus.rubro;
                                pro.subrubro = bus.subrubro;
                                pro.especie = bus.especie;
                                pro.subespecie = bus.subespecie;
                                probasenuevo = pro;
                            } else probasenuevo = bus;

                            probasenuevo.setNumber(pro.getNumber());
                            probasenuevo.setEnable("N");

                            try {
                                String desprea;

                                double dto = pro.dto;
                                double dto1 = pro.dto1;
                                double dto2 = pro.dto2;
                                double dto3 = pro.dto3;
                                double dto4 = pro.dto4;
                                // Client bonus strings are parsed here, so a non-numeric value
                                // jumps to the catch below and the row keeps its old prices. The
                                // recompute only runs when something that affects the price
                                // differs.
                                if (bonificacion != Double.parseDouble(cliente.getBonifica()) || bonificacion1 != Double.parseDouble(cliente.getBon1()) || bonificacion2 != Double.parseDouble(cliente.getBon2()) || !probasenuevo.price.equals(pro.price) || probasenuevo.dto != dto || probasenuevo.dto1 != dto1 || probasenuevo.dto2 != dto2) {

                                    desprea = probasenuevo.price;
                                    // A cart row marked modifprecio 1 has a hand-set price, which
                                    // is kept instead of the database price.
                                    if (pro.modifprecio == 1) {
                                        desprea = pro.price;
                                    }
                                    double item_price = Double.parseDouble(desprea);
                                    double precioprod = item_price;

                                    // applyDiscounts returns an array: element 1 is subtracted
                                    // from the price to give the discounted unit price, and
                                    // element 0 becomes the final price when any discount level is
                                    // 100.
                                    double[] dif_arr = HelperApp.applyDiscounts(this, item_price, dto, dto1, dto2, dto3, dto4, pro.getDesprea(), 0);

                                    double dif = dif_arr[0];

                                    item_price = item_price - dif_arr[1];

                                    //(Descuento)
                                    String dtonew = "$" + HelperApp.formatAmount(this, item_price) + (dto == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(dto)) + "%")
                                            + (dto1 == 0 ? "" : (dto == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto1)) + "%")
                                            + (dto2 == 0 ? "" : (dto == 0 && dto1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto2)) + "%")
                                            + (dto3 == 0 ? "" : (dto == 0 && dto1 == 0 && dto2 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto3)) + "%")
                                            + (dto4 == 0 ? "" : (dto == 0 && dto1 == 0 && dto2 == 0 && dto3 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto4)) + "%")
                                            + (pro.getDesprea().equals("0") ? "" : (dto == 0 && dto1 == 0 && dto2 == 0 && dto3 == 0 && dto4 == 0 ? " | " : "+") + HelperApp.formatNumber(this, pro.getDesprea()) + "%");


                                    // Since item_price was reduced by element 1, base equals that
                                    // element. The client bonuses then apply in sequence: with
                                    // base 100 and bonuses 10, 5, 2 the amounts are 10, 4.5 (5% of
                                    // 90) and 1.71 (2% of 85.5).
                                    double base = precioprod - item_price;
                                    double valor_descuento1 = bonificacion / 100 * base;
                                    double subtotal = base - valor_descuento1;
                                    double valor_descuento2 = bonificacion1 / 100 * subtotal;
                                    double valor_descuento3 = bonificacion2 / 100 * (subtotal - valor_descuento2);
                                    //si abre producto como descuento 0 de 0%
                                    if (pro.getApboni().equals("0"))
                                        valor_descuento1 = valor_descuento2 = valor_descuento3 = 0;


                                    String preciofinal, importe_iva;
                                    // Any level at exactly 100 skips the bonus and tax math and
                                    // uses applyDiscounts' element 0 with zero tax.
                                    if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {


                                        double subtract = adaptadores.StringViewUtils.subtractAll(base, valor_descuento1, valor_descuento2, valor_descuento3);

                                        // Tax is iva percent of the net, and internal taxes are
                                        // added as a flat amount; e.g. net 83.79 at iva 21 gives
                                        // 17.5959 of tax.
                                        double importe_impuestos = probasenuevo.iva * subtract / 100;
                                        preciofinal = subtract + importe_impuestos + probasenuevo.impinternos + "";

                                        importe_iva = importe_impuestos + "";

                                    } else {
                                        preciofinal = dif + "";
                                        importe_iva = 0.0 + "";
                                    }

                                    // Writes the new prices and the discount levels onto the shown
                                    // row; for an isnew row this is the cart object itself.
                                    probasenuevo.price = desprea;
                                    probasenuevo.descuentos = dtonew;
                                    probasenuevo.setDescription(preciofinal);
                                    probasenuevo.priceoriginal = preciofinal;

                                    probasenuevo.dto = dto;
                                    probasenuevo.dto1 = dto1;
                                    probasenuevo.dto2 = dto2;
                                    probasenuevo.dto3 = dto3;
                                    probasenuevo.dto4 = dto4;
                                    probasenuevo.modifdto = pro.modifdto;
                                    probasenuevo.modifprecio = pro.modifprecio;
                                    probasenuevo.iva_importe = importe_iva;
                                }

                            } catch (Exception ex) {

                                // Any failure in the price block is logged, and the row keeps the
                                // quantity and flag set above.
                                adaptadores.StringViewUtils.logError(ex, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // objects is productosBusqueda itself, so the isnew cart row is
                            // inserted right after its match. The break that follows leaves the
                            // for-each before it can iterate the changed list.
                            if (pro.isnew && !objects.contains(pro)) {
                                objects.add(indexbus + 1, pro);
                            }

                            encontrado = true;
                            break;
                        }
                        indexbus++;
                    }
                    // products not in the search result get their price reloaded below
                    if (!encontrado && !idsnew.contains(pro.getIdentificador())) idsnew.add(pro.getIdentificador());
                    indexpro++;
                }
                // Reloads the price of each cart product that was not in the search rows. For ids
                // carrying a "_" suffix, only the part before the first "_" is looked up, e.g.
                // "123_2_0" loads "123".
                for (int k = 0; k < idsnew.size(); k++) {

                    AppDatabase db = AppDatabase.getInstance(this);
                    boolean esheladera = ((String) idsnew.get(k)).contains("_");
                    String substring = esheladera ? ((String) idsnew.get(k)).substring(0, ((String) idsnew.get(k)).indexOf("_")) : (String) idsnew.get(k);
                    ArrayList card = ProductModel.parseCursor(db.getProductForClient(cliente, substring, false, empresa), this, cliente.getListapre(), bonificacion, bonificacion1, bonificacion2, cliente, empresa);
                    List<ProductModel> datosnew = (List<ProductModel>) card.get(0);

                    try {
                        for (int i = 0; i < productos.size(); i++) {
                            // Only rows without a hand-set price (modifprecio 0) that match the
                            // full id, or the bare code for suffixed ids, take the first loaded
                            // price. Remove and re-insert at i keep the cart order. An empty load
                            // is swallowed by the catch.
                            if (productos.get(i).modifprecio == 0 && (productos.get(i).getIdentificador().equals(idsnew.get(k)) || (esheladera && productos.get(i).getIdentificador().equals(substring)))) {
                                ProductModel prodold = productos.get(i);
                                prodold.price = datosnew.get(0).price;
                                productos.remove(productos.get(i));
                                productos.add(i, prodold);
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // Passes the merged list to the adapter. A single row picks the product for quantity
            // entry unless the user is still typing.
            updateAdapter(objects);
            if (!pendingSearch) {
                if (objects.size() == 1) {
                    productoActual = objects.get(0);
                    setInputMode(false);
                }
            }
        }
    }

    // A cantidad that does not parse as a number shows a message and changes nothing. A positive quantity
    // adds to an existing cart row with the same id or adds a new row. A quantity of 0 removes the
    // row.
    public void addProductByQuantity(String cantidad) {
        // e.g. "2.5" goes on; "" or "abc" only shows the message.
        double qr;
        try {
            qr = Double.parseDouble(cantidad);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set up front so that, unless a branch below turns it off again, the field is back in
        // code mode once the entry is handled.
        inputActive = true;
        boolean enviableIncremento = true;
        //Verifica que incremento deba ser verificado
        if (validarCantidad.equals("1")) {
            switch (incrementar) {
                case "1": {
                    try {
                        double incremento = Double.parseDouble(productoActual.incremento);
                        enviableIncremento = incremento != 0 && BigDecimal.valueOf(qr).remainder(BigDecimal.valueOf(incremento)).signum() == 0;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento unidad");
                    }
                    break;
                }
                case "2": {
                    try {
                        // Plain double remainder: 12 with a bulto of 6 passes, 10 leaves 4 and
                        // fails.
                        enviableIncremento = (qr % Double.parseDouble(productoActual.getBulto())) == 0;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                    }
                    break;
                }
            }
        }

        // A rejected amount is treated as 0 from here on, so it goes through the removal branches.
        if (!enviableIncremento) qr = 0;

        boolean encontro = false;
        int pos;
        boolean updated = true;
        boolean suma = true;
        for (pos = 0; pos < this.productos.size(); pos++) {
            if (this.productos.get(pos).getIdentificador().equals(productoActual.getIdentificador())) {
                // Zero on an existing row removes it and uncounts its id. The row stays removed in
                // both cases. A rejected amount also clears the field, stays in quantity mode and
                // sets updated false, so the refresh below is skipped.
                if (qr == 0) {

                    String id = this.productos.get(pos).getIdentificador();
                    if (itemsCount != 0 && codigosAgregados.contains(id)) {
                        itemsCount--;
                        codigosAgregados.remove(id);
                    }
                    double oldprice = Double.parseDouble(this.productos.get(pos).priceoriginal);
                    this.productos.remove(this.productos.get(pos));
                    if (enviableIncremento) {
                        Toast.makeText(this, "El producto " + productoActual.getIdentificador() + " | " + productoActual.getName() + " se quitó del " + tipoComprobante, Toast.LENGTH_SHORT).show();
                    } else {
                        HelperApp.showToast(R.color.toast_error, this, getString(R.string.txt_error_value_cant));

                        codigoEdit.setText("");
                        inputActive = false;
                        updated = false;
                    }

                    encontro = true;
                    suma = false;
                    break;
                } else {
                    // A non-zero amount adds to the existing quantity: 3 in the cart plus 2 typed
                    // gives 5. That total picks the automatic discount levels from findDtoAuto.
                    double qtyold = Double.parseDouble(this.productos.get(pos).getNumber());
                    qr += qtyold;

                    // findDtoAuto gets the new total, so volume-based levels match the whole
                    // quantity and not just the typed amount.
                    double[] dif_arr = AppDatabase.getInstance(this).findDtoAuto(this.cliente, this.productos.get(pos).grupo_dto, qr, this.empresa, this.productos.get(pos).getDtocli(), this.productos.get(pos).getPrecli(), this.productos.get(pos).incremento, this.productos.get(pos).getBulto());

                    double dto = dif_arr[0];
                    double dto1 = dif_arr[1];
                    double dto2 = dif_arr[2];
                    double dto3 = dif_arr[3];
                    double dto4 = dif_arr[4];

                    double precioprod = Double.parseDouble(this.productos.get(pos).price);
                    double item_price = precioprod;

                    double[] iva_advf_arr = HelperApp.applyDiscounts(this, item_price, dto, dto1, dto2, dto3, dto4, this.productos.get(pos).getDesprea(), 0);

                    double dif = iva_advf_arr[0];

                    item_price = item_price - iva_advf_arr[1];

                    //(Descuento)
                    String[] porcentajes = new String[6];
                    porcentajes[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                    porcentajes[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                    porcentajes[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                    porcentajes[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                    porcentajes[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                    porcentajes[5] = HelperApp.formatNumber(this, this.productos.get(pos).getDesprea());
                    String dtonew = HelperApp.buildDiscountText(this, "$", HelperApp.formatAmount(this, item_price), porcentajes);


                    // client discounts; a value that fails to parse counts as 0
                    double bonifCliente = 0, bonifCliente1 = 0, bonifCliente2 = 0;
                    try {
                        bonifCliente = Double.parseDouble(this.cliente.getBonifica());
                        bonifCliente1 = Double.parseDouble(this.cliente.getBon1());
                        bonifCliente2 = Double.parseDouble(this.cliente.getBon2());
                    } catch (Exception e) {
                    }

                    // neto equals applyDiscounts' element 1. conBonif and conBonif1 are what
                    // computeRemainder returns after the first and second client bonus in turn,
                    // and the third bonus is taken as a percent of conBonif1.
                    double neto = precioprod - item_price;
                    double conBonif = adaptadores.UiHelpers.computeRemainder(bonifCliente, 100, neto, neto);
                    double conBonif1 = adaptadores.UiHelpers.computeRemainder(bonifCliente1, 100, conBonif, conBonif);
                    double valor_descuento3 = bonifCliente2 / 100 * conBonif1;

                    String preciofinal;
                    double importe_iva = 0;

                    if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {


                        double subtract = conBonif1 - valor_descuento3;

                        importe_iva = this.productos.get(pos).iva * subtract / 100;
                        preciofinal = subtract + importe_iva + this.productos.get(pos).impinternos + "";


                    } else preciofinal = dif + "";


                    this.productos.get(pos).descuentos = dtonew;
                    this.productos.get(pos).setDescription(preciofinal);
                    this.productos.get(pos).priceoriginal = preciofinal;

                    this.productos.get(pos).dto = dto;
                    this.productos.get(pos).dto1 = dto1;
                    this.productos.get(pos).dto2 = dto2;
                    this.productos.get(pos).dto3 = dto3;
                    this.productos.get(pos).dto4 = dto4;
                    this.productos.get(pos).iva_importe = importe_iva + "";
                    // The stored quantity is the formatted running total.
                    this.productos.get(pos).setNumber(HelperApp.formatNumber(this, String.valueOf(qr)));
                    encontro = true;
                }
                break;
            }
        }

        // No cart row had this id. Zero here removes nothing, uncounts a counted id, warns and
        // stays in quantity mode with updated false.
        if (!encontro) {
            if (qr == 0) {

                String id = productoActual.getIdentificador();
                if (itemsCount != 0 && codigosAgregados.contains(id)) {
                    itemsCount--;
                    codigosAgregados.remove(id);
                }

                if (enviableIncremento) {
                    Toast.makeText(this, "Debe ingresar un valor distinto de 0", Toast.LENGTH_LONG).show();
                } else HelperApp.showToast(R.color.toast_error, this, getString(R.string.txt_error_value_cant));

                codigoEdit.setText("");
                inputActive = false;
                updated = false;
            } else {
                // A new row prices productoActual the same way and adds that same object to the
                // cart, with the typed text as its quantity.
                double[] dif_arr = AppDatabase.getInstance(this).findDtoAuto(this.cliente, productoActual.grupo_dto, qr, this.empresa, productoActual.getDtocli(), productoActual.getPrecli(), productoActual.incremento, productoActual.getBulto());


                double dto = dif_arr[0];
                double dto1 = dif_arr[1];
                double dto2 = dif_arr[2];
                double dto3 = dif_arr[3];
                double dto4 = dif_arr[4];

                double precioprod = Double.parseDouble(productoActual.price);
                double item_price = precioprod;

                double[] iva_advf_arr = HelperApp.applyDiscounts(this, item_price, dto, dto1, dto2, dto3, dto4, productoActual.getDesprea(), 0);

                double dif = iva_advf_arr[0];

                item_price = item_price - iva_advf_arr[1];

                //(Descuento)
                String[] porcentajes = {HelperApp.formatNumber(this, String.valueOf(dto)), HelperApp.formatNumber(this, String.valueOf(dto1)),
                        HelperApp.formatNumber(this, String.valueOf(dto2)), HelperApp.formatNumber(this, String.valueOf(dto3)),
                        HelperApp.formatNumber(this, String.valueOf(dto4)), HelperApp.formatNumber(this, productoActual.getDesprea())};
                String dtonew = HelperApp.buildDiscountText(this, "$", HelperApp.formatAmount(this, item_price), porcentajes);


                // client discounts; a value that fails to parse counts as 0
                double bonifCliente = 0, bonifCliente1 = 0, bonifCliente2 = 0;
                try {
                    bonifCliente = Double.parseDouble(cliente.getBonifica());
                    bonifCliente1 = Double.parseDouble(cliente.getBon1());
                    bonifCliente2 = Double.parseDouble(cliente.getBon2());
                } catch (Exception e) {
                }

                double neto = precioprod - item_price;
                double conBonif = adaptadores.UiHelpers.computeRemainder(bonifCliente, 100, neto, neto);
                double conBonif1 = adaptadores.UiHelpers.computeRemainder(bonifCliente1, 100, conBonif, conBonif);
                double valor_descuento3 = bonifCliente2 / 100 * conBonif1;


                String preciofinal;
                if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {


                    double subtract = conBonif1 - valor_descuento3;

                    double importe_iva = productoActual.iva * subtract / 100;
                    preciofinal = subtract + importe_iva + productoActual.impinternos + "";
                } else preciofinal = dif + "";


                productoActual.descuentos = dtonew;
                productoActual.setDescription(preciofinal);
                productoActual.priceoriginal = preciofinal;

                productoActual.dto = dto;
                productoActual.dto1 = dto1;
                productoActual.dto2 = dto2;
                productoActual.dto3 = dto3;
                productoActual.dto4 = dto4;
                productoActual.setNumber(cantidad);

                productoActual.setEnable("N");
                double qty = Double.parseDouble(productoActual.priceoriginal);
                this.productos.add(productoActual);
            }

        }
        // Only a newly added row raises the badge count. Updates, removals and rejected amounts
        // leave it unchanged, and the removal branches already decremented it.
        itemsCount += encontro || !updated ? 0 : 1;

        // After a change, the cart is merged and its groups recomputed, the field returns to code
        // mode with no listed results, and the screen will report RESULT_OK on close.
        if (updated) {
            updateItems(this.productos, productoActual, suma);
            adapter.notifyDataSetChanged();
            setInputMode(true);
            clearProductsAdapter();
            resultOk = true;
        }
        updateItemCount();

    }




    // Empties the adapter's list in place, which after updateAdapter is also productosBusqueda.
    // Does nothing before the first search creates the adapter.
    public final void clearProductsAdapter() {
        List<ProductModel> newList = adapter != null ? adapter.products : null;

        if (newList != null) {
            newList.clear();
            adapter.notifyDataSetChanged();
        }


    }

    // Switches the single field between code search (whole numbers, label "CÓDIGO", tag "0") and
    // quantity entry (decimals allowed, label "CANTIDAD", tag "1"). Both clear the text, which the
    // text watcher ignores.
    public final void setInputMode(boolean byCodigo) {
        if (byCodigo) {
            inputActive = true;
            codigoEdit.setText("");
            codigoEdit.setHint("Buscar por código");
            codigoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            modeLabel.setText("CÓDIGO");
            modeLabel.setTag("0");
            identificadorView.setVisibility(View.GONE);
        } else {
            inputActive = false;
            codigoEdit.setText("");
            codigoEdit.setHint("Ingresar cantidad");
            codigoEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            modeLabel.setText("CANTIDAD");
            modeLabel.setTag("1");
            codigoEdit.requestFocus();
            // Restarts decimal counting for the new quantity.
            decimalCount = -1;
            toggleKeyboard(true);

            if (productoActual != null) {
                String cod = "";
                try {
                    // The code label shows the part before "_" when cajaProducto's index-9
                    // character is "1", the full id when only index 10 is "1", and nothing when
                    // neither is. A cajaProducto too short for these reads lands in the catch and
                    // leaves cod as it stood.
                    if (cajaProducto.substring(9, 10).equals("1")) {
                        cod = productoActual.getIdentificador().split("_")[0];
                    } else {
                        cod = productoActual.getIdentificador();
                    }

                    if (!cajaProducto.substring(9, 10).equals("1") && !cajaProducto.substring(10, 11).equals("1")) {
                        cod = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                identificadorView.setVisibility(View.VISIBLE);
                identificadorView.setText("Cod: " + cod);
            }
        }
    }

    // Needs the menu's SearchView. Two setIconified(true) calls are used because, with query text
    // present, the first only clears it and the second collapses the view.
    public final void clearSearchFocus() {
        searchView.clearFocus();
        searchView.setIconified(true);
        searchView.setIconified(true);
    }

    // Marks the found cart row as enabled "S" before returning it. Returns null when absent, which
    // ArrayList.remove(Object) then finds no match for.
    public final ProductModel findProductById(String id) {
        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).getIdentificador().equals(id)) {
                productos.get(i).setEnable("S");
                return productos.get(i);
            }
        }
        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_carga_rapida, menu);


        // The cart item's icon must be a LayerDrawable with an ic_badge layer, which
        // updateItemCount swaps for the count badge.
        searchMenuItem = menu.findItem(R.id.action_search);
        itemCount = menu.findItem(R.id.item_count);
        badgeLayer = (LayerDrawable) itemCount.getIcon();

        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_button);
            Drawable searchIconDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text);
            searchViewIcon.setImageDrawable(searchIconDrawable);
            // Opening the search box puts the field into code mode and drops the listed results.
            searchView.setOnSearchClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    setInputMode(true);
                    clearProductsAdapter();
                }

            });
            searchView.setOnQueryTextListener(this);
        }

        updateItemCount();
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the activity result from the current cart before the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_close) {
            toggleKeyboard(false);
            finishWithResult();
        }

        // Opens the cart detail screen with a condensed copy of the cart. addProductAndSum's
        // return value is used as the next index to read. Its result returns as request 1 and
        // replaces the cart in onActivityResult. An empty cart only shows a message.
        if (id == R.id.item_count) {
            if (productos.size() > 0) {
                clearProductsAdapter();
                toggleKeyboard(false);
                //Calling Activity from Activity
                ArrayList<ProductModel> productos_min = new ArrayList<>();
                int i = 0;
                while (productos != null && i < productos.size()) {
                    i = AppUtils.addProductAndSum(productos.get(i), productos_min, i, 1);
                }
                Intent orderSelectionIntent = new Intent(this, Wizard_order_3_det_comodato.class);
                orderSelectionIntent.putExtra("cliente", cliente);
                orderSelectionIntent.putParcelableArrayListExtra("productos min", productos_min);
                orderSelectionIntent.putExtra("usuario", usuario);
                orderSelectionIntent.putExtra("comprobante padre", comprobantePadre);
                orderSelectionIntent.putExtra("mode", mode);
                orderSelectionIntent.putExtra("isacopio", isAcopio);
                orderSelectionIntent.putExtra("home", homeOption);
                startActivityForResult(orderSelectionIntent, 1);

            } else HelperApp.showMessage(this, getString(R.string.cant_carrito_diferente_cero));

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final boolean onQueryTextSubmit(String queryText) {
        // With search-as-you-type, submitting only confirms a single listed product. Otherwise it
        // runs one search for a non-empty query. searching is true just long enough for
        // onPreExecute to copy it.
        pendingSearch = false;
        if (buscarEnabled) {
            clearSearchFocus();
            searching = false;
            if (adapter.products != null) {
                if (adapter.products.size() == 1) {
                    productoActual = adapter.products.get(0);
                    setInputMode(false);
                }
            }
        } else {
            if (queryText.length() != 0) {
                query = queryText;
                searching = true;
                searchTask = new LoadProductsTask(this);
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                clearSearchFocus();
                searching = false;
            }
        }
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String queryText) {
        // Each non-empty change starts a search marked as typing-driven. The return value tells
        // the SearchView whether the change was handled here.
        if (buscarEnabled) {
            if (queryText.length() != 0) {
                query = queryText;
                searching = true;
                pendingSearch = true;
                searchTask = new LoadProductsTask(this);
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        }
        return buscarEnabled;
    }

    @Override
    public final void onProductAction(String productId, String tag) {
    }

    // Merges producto into the cart list objects: it replaces every row with its id, or, when
    // producto is new, the suffixed rows matched by matchesPrefix. It is appended only when
    // nothing matched and add is true. With group discounts on, it then sums quantities per group
    // id, fetches each group's desprea for that total, and writes it onto every row of the group.
    public void updateItems(List<ProductModel> objects, ProductModel producto, boolean add) {
        boolean has_pr = false;
        ProductModel prod;
        HashMap dpas = new HashMap();
        String cod;
        AppDatabase db = AppDatabase.getInstance(this);


        for (int i = 0; i < objects.size(); i++) {
            cod = producto.getIdentificador();
            boolean esheladera = objects.get(i).getIdentificador().contains("_");

            // The replacement comes before the group lookup, so the summed quantity uses the new
            // row's number.
            if (objects.get(i).getIdentificador().equals(cod) || (producto.isnew && esheladera && UiHelpers.matchesPrefix(cod, "_", 0, objects.get(i).getIdentificador()))) {

                objects.remove(objects.get(i));
                objects.add(i, producto);
                has_pr = true;
            }

            if (hasDiscount) {
                // e.g. two rows of the same group with 3 and 4 units sum to 7. A quantity that
                // does not parse is logged and left out of the sum.
                String idDpa = db.findDpaPrice(objects.get(i), empresaFilter, cliente);
                try {
                    if (dpas.get(idDpa) != null)
                        dpas.put(idDpa, ((Double) dpas.get(idDpa)) + Double.parseDouble(objects.get(i).getNumber()));
                    else dpas.put(idDpa, 0 + (Double.parseDouble(objects.get(i).getNumber())));

                } catch (Exception pe) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    pe.printStackTrace();
                }
            }
        }
        // The appended row is outside the loop above, so its quantity is added to its group
        // separately.
        if (!has_pr && add) {
            objects.add(producto);

            if (hasDiscount) {
                String idDpa = db.findDpaPrice(producto, empresaFilter, cliente);
                try {
                    if (dpas.get(idDpa) != null) dpas.put(idDpa, ((Double) dpas.get(idDpa)) + Double.parseDouble(producto.getNumber()));
                    else dpas.put(idDpa, 0 + (Double.parseDouble(producto.getNumber())));

                } catch (Exception pe) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    pe.printStackTrace();
                }
            }
        }

        if (hasDiscount) {
            Iterator litdpa = dpas.entrySet().iterator();
            HashMap dpasct = new HashMap(dpas);
            while (litdpa.hasNext()) {
                Map.Entry mapdpa = (Map.Entry) litdpa.next();
                String iddpa = (String) mapdpa.getKey();
                double contdpa = ((Double) mapdpa.getValue());

                // Element 0 of the returned array becomes the desprea of every cart row whose
                // group id matches.
                String[] discountdpa = db.getDescuentoDespreaut(iddpa, empresaFilter, contdpa);


                for (int j = 0; j < objects.size(); j++) {
                    try {
                        if (iddpa.equals(db.findDpaPrice(objects.get(j), empresaFilter, cliente))) {
                            prod = objects.get(j);
                            prod.setDesprea(discountdpa[0]);
                            objects.remove(objects.get(j));
                            objects.add(j, prod);
                            // Each changed row is also replaced in the adapter so the shown list
                            // follows the cart.
                            adapter.replaceProduct(prod);
                        }
                    } catch (Exception ep) {
                        Log.e("wizard2_pro_p1", "updateitems error 3");
                        ep.printStackTrace();
                    }
                }
                // Each group entry is removed once applied, which leaves dpas empty at the end.
                litdpa.remove();
            }

        } else adapter.notifyDataSetChanged();

        adapter.notifyDataSetChanged();
        // Ends by refreshing the badge and marking the screen as changed for finishWithResult.
        validatePrices();
        updateItemCount();
        resultOk = true;
    }

    public final void updateAdapter(List<ProductModel> objects) {
        // The first call creates the adapter and binds it to the given list. Later calls keep the
        // adapter, pass it the client bonuses (bonificacion into bonificacion1 and so on, one name
        // up) and swap in the list.
        if (adapter == null) {
            adapter = createAdapter(mostrarStock, cajaProducto, etiquetas, cliente, incrementar, modImgProd, isAcopio, empresa, estadoFiltro, hasDiscount, validarCantidad);
            adapter.products = objects;
            recyclerView.removeAllViews();
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            adapter.bonificacion1 = bonificacion;
            adapter.bonificacion2 = bonificacion1;
            adapter.bonificacion3 = bonificacion2;
            adapter.products = objects;
            adapter.notifyDataSetChanged();
        }

        // A zero count leaves the badge as it was.
        if (itemsCount != 0) updateItemCount();
    }

    // Builds the result-list adapter with the client bonuses as strings and fixed values for the
    // rest. It is public and not final, so subclasses may override it.
    public adaptadores.ProductAdapter2 createAdapter(int mostrarStock, String cajaProducto, String[] etiquetas, ClienteModel cliente, String incrementar, String modimgprod, boolean isAcopio, String empresa, String estadoFiltro, boolean hasDiscount, String validarCantidad) {
        return new adaptadores.ProductAdapter2(4, new ArrayList<>(), mostrarStock, cajaProducto, etiquetas, "", "", String.valueOf(bonificacion), String.valueOf(bonificacion1), String.valueOf(bonificacion2), cliente, incrementar, isAcopio, empresa, false, "", "", hasDiscount, validarCantidad, true);
    }

    public final void updateItemCount() {
        // Reuses the badge already in the layer when there is one, so only its text changes.
        Drawable drawableItem = badgeLayer.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        // Reuse drawable if possible
        if (drawableItem != null && drawableItem instanceof BadgeDrawable) {
            badge = (BadgeDrawable) drawableItem;
        } else {
            badge = new BadgeDrawable(this);
        }

        badge.setText(String.valueOf(itemsCount));

        // mutate gives this LayerDrawable its own state, so swapping the layer does not change
        // other users of the same icon.
        badgeLayer.mutate();
        badgeLayer.setDrawableByLayerId(R.id.ic_badge, badge);
        String canMay = "";
        // Only clients with "opcion1" or "rwsdemo" in their config get the box count after the
        // item count.
        if (clienteConfig.contains("opcion1") || clienteConfig.contains("rwsdemo"))
            canMay = " | Cajas: " + HelperApp.formatNumber(this, String.valueOf(HelperApp.getBoxesText(this, productos)));

        totalView.setText(("Ítems: " + itemsCount) + canMay);
    }

    public final void validatePrices() {
        for (int i = 0; i < productos.size(); i++) {
            double oldprice = Double.parseDouble(productos.get(i).priceoriginal);
        }
    }

    public final void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Done and single-line are set before showing the keyboard, so Enter raises the Done
        // action that the editor listener handles.
        if (show) {
            codigoEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            codigoEdit.setSingleLine();
            imm.showSoftInput(codigoEdit, InputMethodManager.SHOW_FORCED);

        } else imm.hideSoftInputFromWindow(codigoEdit.getWindowToken(), 0);
    }

    // Applies group quantities from mapSids to the listed search rows of group iddpaauto,
    // repricing and adding rows with a new non-zero quantity and removing cart rows set to 0. Ids
    // not among the search rows are handled from the database afterwards. Works over a copy so
    // productosBusqueda can be written by index while iterating.
    public void applyDpaPrices(String iddpaauto) {
        List<ProductModel> auxobjects = new ArrayList<>(productosBusqueda);
        ProductModel prodmodupdt;
        ArrayList<String> idsmodificados = new ArrayList<>();
        double qtydpa;
        String idprod;
        int youmustrefresh = 0, ilu;
        AppDatabase db = AppDatabase.getInstance(this);
        double oldprice;
        for (ProductModel itemf : auxobjects) {
            idprod = itemf.getIdentificador();

            // Only rows present in mapSids and belonging to the returned group are touched. Their
            // ids are recorded so the database pass below skips them.
            if ((mapSids.get(idprod) != null) && (itemf.getDpa().equals(iddpaauto))) {
                idsmodificados.add(idprod);
                qtydpa = mapSids.get(idprod);
                itemf.setNumber("" + qtydpa);
                // e.g. diferencia 0 and descuento 15 set desprea "15.0". Any other diferencia sets
                // "0".
                itemf.setDesprea(diferencia == 0 ? "" + descuento : "0");
                // A non-zero quantity on a row not yet in the cart ("N" not set) counts it,
                // reprices it from its own price and the discounts for that quantity, and adds it
                // to the cart.
                if (qtydpa != 0 && !itemf.getEnable().equals("N")) {
                    itemsCount++;
                    codigosAgregados.add(idprod);
                    itemf.setEnable("N");

                    oldprice = Double.parseDouble(itemf.price);
                    try {
                        double[] dif_arr = db.findDtoAuto(cliente, itemf.grupo_dto, Double.parseDouble(itemf.getNumber()), empresa, itemf.getDtocli(), itemf.getPrecli(), itemf.incremento, itemf.getBulto());


                        double dto = dif_arr[0];
                        double dto1 = dif_arr[1];
                        double dto2 = dif_arr[2];
                        double dto3 = dif_arr[3];
                        double dto4 = dif_arr[4];

                        double precioprod = oldprice;
                        double item_price = precioprod;

                        double[] iva_advf_arr = HelperApp.applyDiscounts(this, item_price, dto, dto1, dto2, dto3, dto4, itemf.getDesprea(), 0);

                        double dif = iva_advf_arr[0];

                        item_price = item_price - iva_advf_arr[1];


                        //(Descuento)
                        String dtonew = "$" + HelperApp.formatAmount(this, item_price) + (dto == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(dto)) + "%") + (dto1 == 0 ? "" : (dto == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto1)) + "%") + (dto2 == 0 ? "" : (dto == 0 && dto1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto2)) + "%") + (dto3 == 0 ? "" : (dto == 0 && dto1 == 0 && dto2 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto3)) + "%") + (dto4 == 0 ? "" : (dto == 0 && dto1 == 0 && dto2 == 0 && dto3 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(dto4)) + "%") + ((itemf.getDesprea().equals("0")) || (itemf.getDesprea().equals("")) ? "" : (dto == 0 && dto1 == 0 && dto2 == 0 && dto3 == 0 && dto4 == 0 ? " | " : "+") + HelperApp.formatNumber(this, itemf.getDesprea()) + "%");

                        double neto = precioprod - item_price;
                        // Unlike addProductByQuantity, the bonuses here come from the percentages
                        // received with the intent, not from the client record.
                        double conBonif = adaptadores.UiHelpers.computeRemainder(bonificacion, 100, neto, neto);
                        double conBonif1 = adaptadores.UiHelpers.computeRemainder(bonificacion1, 100, conBonif, conBonif);
                        double valor_descuento3 = bonificacion2 / 100 * conBonif1;

                        String preciofinal;
                        double importe_iva = 0;
                        if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) {


                            double subtract = conBonif1 - valor_descuento3;

                            importe_iva = itemf.iva * subtract / 100;
                            preciofinal = subtract + importe_iva + itemf.impinternos + "";

                        } else {
                            preciofinal = dif + "";
                        }

                        itemf.descuentos = dtonew;
                        itemf.setDescription(preciofinal);
                        itemf.priceoriginal = preciofinal;

                        itemf.dto = dto;
                        itemf.dto1 = dto1;
                        itemf.dto2 = dto2;
                        itemf.dto3 = dto3;
                        itemf.dto4 = dto4;
                        itemf.iva_importe = importe_iva + "";

                    } catch (Exception ex) {

                        adaptadores.StringViewUtils.logError(ex, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                    }

                    // Earlier cart rows with the same id are removed, each undoing its count and
                    // code, before the repriced row is appended.
                    for (ilu = 0; ilu < productos.size(); ilu++) {
                        if (productos.get(ilu).getIdentificador().equals(itemf.getIdentificador())) {
                            productos.remove(ilu);
                            itemsCount--;
                            codigosAgregados.remove(idprod);

                        }
                    }
                    updateItemCount();
                    productos.add(itemf);
                } else {
                    // Zero on a row already in the cart uncounts it, marks it enabled "S" again
                    // and removes it from the cart.
                    if (qtydpa == 0 && itemf.getEnable().equals("N")) {
                        itemsCount--;
                        codigosAgregados.remove(idprod);
                        itemf.setEnable("S");
                        updateItemCount();
                        productos.remove(itemf);

                    }
                }
                // youmustrefresh tracks the position in the copy, which matches productosBusqueda
                // because rows are replaced in place, so the updated row goes back to the same
                // index.
                productosBusqueda.remove(productosBusqueda.get(youmustrefresh));
                productosBusqueda.add(youmustrefresh, itemf);
                prodmodupdt = itemf;
                adapter.replaceProduct(prodmodupdt);
            }
            youmustrefresh++;
        }
        ArrayList card;
        List datosnew;
        // Ids in mapSids that matched no search row are loaded from the database. A quantity of 0
        // removes them from the cart, and any other quantity adds the loaded product with that
        // quantity, in place of an earlier cart entry. A failure here is dropped without a message.
        Iterator itdpas = mapSids.entrySet().iterator();
        while (itdpas.hasNext()) {
            Map.Entry mepa = (Map.Entry) itdpas.next();
            if (!idsmodificados.contains(mepa.getKey())) {

                card = ProductModel.parseCursor(db.getProductForClient(cliente, (String) mepa.getKey(), false, empresa), this, cliente.getListapre(), bonificacion, bonificacion1, bonificacion2, cliente, empresa);
                datosnew = (List<ProductModel>) card.get(0);

                try {
                    if (((Double) mepa.getValue()) == 0) {
                        itemsCount--;
                        codigosAgregados.remove(mepa.getKey());
                        productos.remove(findProductById((String) mepa.getKey()));
                    } else {
                        ((ProductModel) datosnew.get(0)).setNumber(String.valueOf(mepa.getValue()));
                        ((ProductModel) datosnew.get(0)).setEnable("N");
                        // An earlier cart entry of the product is removed, undoing its count and
                        // code, so the loaded one replaces it.
                        for (ilu = productos.size() - 1; ilu >= 0; ilu--) {
                            if (productos.get(ilu).getIdentificador().equals(mepa.getKey())) {
                                productos.remove(ilu);
                                itemsCount--;
                                codigosAgregados.remove(mepa.getKey());
                            }
                        }
                        itemsCount++;
                        codigosAgregados.add((String) mepa.getKey());
                        productos.add(((ProductModel) datosnew.get(0)));
                    }
                    updateItemCount();

                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 brings back the cart edited on the detail screen, and its size becomes the
        // badge count. Request 5 brings group-discount values and per-product quantities, applied
        // by applyDpaPrices.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                resultOk = true;
                productos = data.getParcelableArrayListExtra("productos");
                itemsCount = productos.size();
                validatePrices();
                updateItemCount();
            } else if (requestCode == 5) {
                diferencia = data.getDoubleExtra("diferencia", diferencia);
                descuento = data.getDoubleExtra("descuento", descuento);
                // mapSids must be set before applyDpaPrices, which reads it for every row.
                mapSids = (HashMap) data.getSerializableExtra("mapsids");
                String iddpaauto = data.getStringExtra("dpa");
                applyDpaPrices(iddpaauto);


            }
        }


    }

    // Hands back the cart, the parent document and the counted codes. RESULT_OK only when a cart
    // change or a returned detail screen set resultOk, otherwise RESULT_CANCELED with the same
    // data.
    public final void finishWithResult() {
        Intent result1 = new Intent();
        result1.putParcelableArrayListExtra("productos", productos);
        result1.putExtra("comprobante padre", comprobantePadre);
        result1.putStringArrayListExtra("array_count", codigosAgregados);
        if (resultOk) setResult(RESULT_OK, result1);
        else setResult(RESULT_CANCELED, result1);
        finish();
    }

}
