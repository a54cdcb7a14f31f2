/*
 * Lets the user pick return lines quickly. onCreate loads the saved pedido or presupuesto JSON for
 * this client and user from AppDatabase and turns its minimal products into devolutionItems, and
 * ProductSearchTask filters devolutionList by the typed code into the adapter's list. One field
 * switches between code entry and quantity entry through setScanMode. A quantity for
 * selectedProduct adds, accumulates or removes a line within its numberorigin, keeping total,
 * itemCount and addedIds in step. updateTotals and collapseSearch need badgeIcon and searchView,
 * which onCreateOptionsMenu sets. finishWithResult returns the lines, pedido and counted codes,
 * with RESULT_OK only when hasChanges.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import adaptadores.ProductListAdapter2;
import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;
import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.DevolucionesModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CargaRapidaDevolucionesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Only the value "1" turns on the multiple-of-increment check for typed quantities; onCreate
     * replaces this default with the "validarcantidad" extra.
     */
    public String validateQuantity = "0";
    public String searchQuery, companyCode, boxFlags, featureFlags, orderMode, incrementMode, imageMode;
    public Toolbar toolbar;
    /**
     * codeMode true means the field takes a product code, and false means it takes a quantity for
     * selectedProduct. searchFromInput marks a search started by typing, after which onPostExecute
     * neither resets the mode nor auto-selects a single result. hasChanges picks RESULT_OK over
     * RESULT_CANCELED in finishWithResult.
     */
    public boolean searchEnabled, codeMode, hasChanges, searchFromInput, isAcopio;
    /**
     * total is the sum of every line's priceoriginal. bonus, bonus1 and bonus2 are the percentages
     * from the intent, applied in cascade when ProductSearchTask reprices a line. discount and
     * difference come back from request 5.
     */
    public double total, discount, difference, bonus = 0.0, bonus1 = 0.0, bonus2 = 0.0;
    public List<ProductModel> searchResults;
    public DevolucionesModel devoluciones;
    public TextView totalsView, modeLabel, codeLabel;
    public SearchView searchView;
    /**
     * devolutionItems holds the lines being returned and is what finishWithResult sends back;
     * devolutionList is the pool that ProductSearchTask filters.
     */
    public ArrayList<ProductModel> devolutionItems, devolutionList;
    public ArrayList<String> typeFilters;
    public MenuItem countItem, searchItem;
    public ArrayList<ProductMinModel> minProducts;
    /**
     * Maps a product code to a quantity and is replaced by the "mapsids" extra on request 5; a
     * zero value removes that product's line.
     */
    public HashMap<String, Double> productIdMap = new HashMap<>();
    public LayerDrawable badgeIcon;
    /**
     * decimalDigits counts text changes since a '.' was typed and is -1 when none is pending.
     * minSearchLength comes from the CR_CCB config, and 0 turns off search while typing.
     */
    public int homeOption, itemCount, decimalDigits = -1, minSearchLength = 0;
    public RecyclerView recyclerView;
    public EditText codeInput;
    public ProductListAdapter2 adapter;
    public ProgressBar progressBar;
    public UsuarioModel usuario;
    public PedidoModel pedido;
    public PresupuestoModel presupuesto;
    /**
     * Codes counted in itemCount; codes are added and removed together with the count so the badge
     * matches.
     */
    public ArrayList<String> addedIds;
    public ProductModel selectedProduct;
    public ProductSearchTask searchTask;
    public ClienteModel cliente;

    /**
     * Handles a submit from the search view. With searchEnabled the list was already filtered on
     * each change, so submit only collapses the view and, when one product remains, selects it for
     * quantity entry. Otherwise a non-empty query starts a search with criterion 3, and an empty
     * one is ignored. Returning true tells the SearchView the submit was handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchFromInput = false;
        if (searchEnabled) {
            collapseSearch();
            if ((adapter.products != null) && (adapter.products.size() == 1)) {
                selectedProduct = adapter.products.get(0);
                setScanMode(false);
            }
        } else {
            // the user has submitted the query
            if (query.length() != 0) {
                searchQuery = query;
                searchTask = new ProductSearchTask(this);
                // The Integer reaches doInBackground as criteria[0] and is passed as the last
                // argument of HelperApp.filterProducts.
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                collapseSearch();
            }
        }
        return true;
    }

    /**
     * Returns the lines, the pedido and addedIds to the caller in either case; only the result
     * code tells whether anything changed. The back key and the close action both end here.
     */
    public void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("productos", devolutionItems);
        returnIntent.putExtra("pedido", pedido);
        returnIntent.putStringArrayListExtra("array_count", addedIds);

        if (hasChanges) {
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    /**
     * Empties the adapter's list in place rather than replacing it. Once onPostExecute has set
     * adapter.products to searchResults they are the same list, so the search results are emptied
     * too. Does nothing before the first search has created the adapter.
     */
    public void clearItems() {
        if (adapter != null && adapter.products != null) {
            adapter.products.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the client, user, bonuses, source list and settings from the intent, loads the saved
     * document lines, then wires the code field's listeners. The order matters: companyCode must
     * be set before cargarClienteConfig, and devolutionItems must be filled before
     * recalculateTotal and itemCount read it.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_carga_rapida);

        progressBar = this.findViewById(R.id.progress);
        cliente = getIntent().getParcelableExtra("cliente");
        usuario = getIntent().getParcelableExtra("usuario");
        bonus = getIntent().getDoubleExtra("bonificacionsave", 0.0);
        bonus1 = getIntent().getDoubleExtra("bonificacionsave1", 0.0);
        bonus2 = getIntent().getDoubleExtra("bonificacionsave2", 0.0);
        devolutionList = getIntent().getParcelableArrayListExtra("devolucionlista");
        devoluciones = getIntent().getParcelableExtra("devoluciones");
        homeOption = getIntent().getIntExtra("home", 0);
        devolutionItems = new ArrayList<>();

        AppDatabase db = AppDatabase.getInstance(this);
        Cursor reporte;
        // Any tipoComprobante other than "presupuesto" loads the "pedido" report for this client,
        // user and company.
        if (!getIntent().getStringExtra("tipoComprobante").equals("presupuesto")) {
            reporte = db.queryReporte("pedido", this.cliente.getIdentificador(), this.cliente.getIdweb(), this.usuario.getIdentificador(), this.usuario.getPermisos().codigoempresa);
        } else {
            reporte = db.queryReporte("presupuesto", this.cliente.getIdentificador(), this.cliente.getIdweb(), this.usuario.getIdentificador(), this.usuario.getPermisos().codigoempresa);
        }
        // Only the first column of the first row is read. With no row, json stays empty,
        // JSONObject rejects it, and the catch below leaves pedido, presupuesto and
        // devolutionItems as they are, so the screen starts with no lines.
        String json = "";
        if (reporte != null) {
            if (reporte.moveToFirst()) {
                json = reporte.getString(0);
            }
            reporte.close();
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            if (!getIntent().getStringExtra("tipoComprobante").equals("presupuesto")) {
                // Deserialises the whole report into the model that matches tipoComprobante and
                // leaves the other model null. onOptionsItemSelected later uses presupuesto !=
                // null to choose the detail screen.
                this.pedido = (new Gson()).fromJson(String.valueOf(jsonObject), (new TypeToken<PedidoModel>() {
                }).getType());
            } else {
                this.presupuesto = (new Gson()).fromJson(String.valueOf(jsonObject), (new TypeToken<PresupuestoModel>() {
                }).getType());
            }
            // The lines are stored under "productMinModel" as a JSON string holding an array, so
            // they are parsed in a second step.
            json = jsonObject.getString("productMinModel");
            this.minProducts = (new Gson()).fromJson(json, (new TypeToken<ArrayList<ProductMinModel>>() {
            }).getType());
            // Converts each minimal product, in order, into a full ProductModel line. The check at
            // the top ends the loop after the last index, so an empty array adds nothing.
            int y = 0;
            do {
                if (y > (minProducts.size() - 1)) {
                    break;
                }
                this.devolutionItems.add(ProductMinModel.toProductModel(this.minProducts.get(y)));
                y += 1;
            } while (true);

        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON");
        }

        this.orderMode = getIntent().getStringExtra("mode");
        AppDatabase.getInstance(this).hasDiscountRule(cliente.getIdentificador());
        // A freshly opened screen counts as unchanged, so closing it at once returns
        // RESULT_CANCELED.
        hasChanges = false;
        companyCode = usuario.getPermisos().codigoempresa;
        cargarClienteConfig();

        if (devolutionItems == null) {
            devolutionItems = new ArrayList<>();
        }

        // total and itemCount start from the loaded lines. updateTotals cannot show them yet,
        // because the badge is only set up in onCreateOptionsMenu.
        recalculateTotal();
        itemCount = devolutionItems.size();

        int stockVisibility = getIntent().getIntExtra("mostrarstock", 0);
        String[] flags = getIntent().getStringArrayExtra("etiquetas");
        boxFlags = getIntent().getStringExtra("cajaproducto");
        incrementMode = getIntent().getStringExtra("incrementar");
        validateQuantity = getIntent().getStringExtra("validarcantidad");
        imageMode = getIntent().getStringExtra("modimgprod");
        isAcopio = getIntent().getBooleanExtra("isacopio",false);

        db = AppDatabase.getInstance(this);
        boolean isDuplicateCheckEnabled = db.isConfigEnabled("DESPREAUTCOMPARTIR", usuario.getPermisos().codigoempresa);
        companyCode = usuario.getPermisos().codigoempresa;

        featureFlags = db.getClienteConfig(companyCode);
        // searchEnabled turns on search as you type. The text watcher and onQueryTextChange then
        // search on each change, and submit or Done only picks a single remaining result.
        searchEnabled = db.isConfigEnabled("buscar", companyCode);

        // The screen starts in code mode with type filter "1" and an empty query, which the first
        // search from onCreateOptionsMenu uses.
        codeMode = true;
        searchFromInput = false;
        typeFilters = UiHelpers.newList();
        searchResults = new ArrayList<>();
        addedIds = UiHelpers.newList();
        typeFilters.add("1");
        searchQuery = "";

        recyclerView = findViewById(R.id.reciclador);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        codeInput = this.findViewById(R.id.codigo);
        codeInput.requestFocus();
        // A tap on the field in code mode (tag "0", set by setScanMode) clears old results. In
        // quantity mode it re-selects a single result, which also empties the field through
        // setScanMode(false).
        codeInput.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick (View view){
                collapseSearch();
                codeInput.requestFocus();
                codeInput.selectAll();
                if (modeLabel.getTag().equals("0")) {
                    clearItems();
                } else if ((adapter.products != null) && (adapter.products.size() == 1)) {
                    selectedProduct = adapter.products.get(0);
                    setScanMode(false);
                }
                showKeyboard(true);
            }
        });

        // Gaining focus while in code mode resets the field through setScanMode(true), which
        // clears any text typed before.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused && codeMode) {
                    codeInput.requestFocus();
                    codeInput.selectAll();
                    setScanMode(true);
                }
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_ACTION_DONE is what showKeyboard sets. There are three cases:
                // empty input, code entry and quantity entry.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty input keeps the field focused with a message and changes no state.
                    if (codeInput.length() == 0) {
                        codeInput.requestFocus();
                        codeInput.selectAll();
                        Toast.makeText(CargaRapidaDevolucionesActivity.this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
                    } else if (codeMode) {
                        searchFromInput = false;
                        // When typing has already narrowed the list to one product, Done selects
                        // it instead of searching again. Otherwise the code is searched with
                        // criterion 1, and the spinner stays visible until onPostExecute hides it.
                        if (searchEnabled && (adapter.products != null) && (adapter.products.size() == 1)) {
                            selectedProduct = adapter.products.get(0);
                            setScanMode(false);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            searchQuery = codeInput.getText().toString();
                            searchTask = new ProductSearchTask(CargaRapidaDevolucionesActivity.this);
                            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                            // Returning false leaves the action unconsumed, so the editor's
                            // default Done handling also runs.
                            return false;
                        }

                    } else if (selectedProduct == null) {
                        // In quantity mode with no product chosen, the action is left unconsumed
                        // and nothing changes.
                        return false;
                    } else {

                        // productFound means a line for the product exists. Cambio means totals
                        // must be redrawn, and refreshList false limits that to the totals.
                        // isAddTransaction is passed to replaceOrAddProduct as notify and is false
                        // for removals and zero entries. price is the change to total.
                        boolean validQuantity=true, productFound = false, Cambio = false, refreshList = true, isAddTransaction = true, ok=true;
                        double cantNueva = 0;
                        double price = 0.0;
                        String cantidad = codeInput.getText().toString();

                        // An unparsable quantity keeps quantity mode and selects the text for
                        // retyping; returning true consumes the action.
                        try {
                            cantNueva = Double.parseDouble(cantidad);
                        } catch (NumberFormatException e) {
                            codeInput.selectAll();
                            Toast.makeText(CargaRapidaDevolucionesActivity.this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        // Multiple check. Mode "1" uses BigDecimal built from the decimal string,
                        // so values such as 0.3 and 0.1 divide exactly where a double remainder
                        // would leave a tiny rest: 7.5 with increment 2.5 leaves 0 and passes,
                        // while 7 leaves 2 and fails. Mode "2" uses double % against the bulto, so
                        // 12 with bulto 6 passes and 10 fails. If the increment cannot be read,
                        // the check is skipped and the quantity stands. Any other mode checks
                        // nothing.
                        if (validateQuantity.equals("1")) {
                            String objIncrementoUnidad;
                            switch (incrementMode) {
                                case "1":
                                    // si indica por unidad debe ser un multiplo del incremento unidad
                                    try {
                                        objIncrementoUnidad = selectedProduct.incremento;
                                        BigDecimal bigDecimal = new BigDecimal(String.valueOf(cantNueva));
                                        BigDecimal bigDecimal_2 = new BigDecimal(objIncrementoUnidad);
                                        if ((Double.parseDouble(bigDecimal.remainder(bigDecimal_2).toString())) != 0.0) {
                                            ok = false;
                                        }
                                    } catch (Exception e1) {
                                        Log.e("Wizard2", "No se pudo optener el incremento unidad");
                                    }
                                    break;
                                case "2":
                                    try {
                                        double objIncrementoBulto = Double.parseDouble(selectedProduct.getBulto());
                                        if ((cantNueva % objIncrementoBulto) != 0) {
                                            ok = false;
                                        }
                                    } catch (Exception e2) {
                                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                                    }
                                    break;
                            }
                            // A failed check zeroes the quantity but also clears validQuantity.
                            // That skips the search loop below, so the zero cannot remove an
                            // existing line and only shows the error toast.
                            if (!ok) {
                                validQuantity = false;
                                cantNueva = 0;
                            }
                        }
                        // Finds the existing line for the selected product. A zero removes it,
                        // subtracts its priceoriginal and uncounts its code when counted. A
                        // non-zero amount is added to the line's quantity, so 3 already there plus
                        // 2 typed gives 5.
                        for (int w = 0; validQuantity && w < devolutionItems.size(); w++) {
                            if (devolutionItems.get(w).getIdentificador().equals(selectedProduct.getIdentificador())) {
                                productFound = true;
                                if (cantNueva == 0) {
                                    Cambio = true;
                                    isAddTransaction = false;
                                    String productId = devolutionItems.get(w).getIdentificador();
                                    if ((itemCount != 0) && addedIds.contains(productId)) {
                                        itemCount--;
                                        addedIds.remove(productId);
                                    }
                                    price = -Double.parseDouble(devolutionItems.get(w).priceoriginal);
                                    // The loop breaks right after removing, so the shifted indexes
                                    // are never read.
                                    devolutionItems.remove(devolutionItems.get(w));
                                    Toast.makeText(CargaRapidaDevolucionesActivity.this, "El producto "+ selectedProduct.getIdentificador() +" | "+ selectedProduct.getName()  +" se quitó de la devolución", Toast.LENGTH_SHORT).show();
                                    break;
                                } else {
                                    cantNueva = Double.parseDouble(devolutionItems.get(w).getCantidad()) + cantNueva;
                                    // The new sum may not exceed numberorigin. With numberorigin
                                    // 4, 3 plus 2 shows the maximum message and leaves the line
                                    // and Cambio untouched, so nothing is redrawn.
                                    if (cantNueva > Double.parseDouble(devolutionItems.get(w).getNumberorigin())) {
                                        HelperApp.showMaxQuantityMessage(CargaRapidaDevolucionesActivity.this, devolutionItems.get(w).getNumberorigin(), "devolver");
                                        break;
                                    } else {
                                        Cambio = true;
                                        devolutionItems.get(w).setCantidad(HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(cantNueva)));
                                        break;
                                    }
                                }
                            }
                        }


                        if (!productFound) {
                            // A zero for a product without a line adds nothing, clears the input
                            // and redraws only the totals. The code is uncounted only if the
                            // quantity was valid and the code was counted.
                            if (cantNueva == 0) {
                                String id = selectedProduct.getIdentificador();
                                if (validQuantity && (itemCount != 0) && addedIds.contains(id)) {
                                    itemCount--;
                                    addedIds.remove(id);
                                }
                                isAddTransaction = false;
                                if (validQuantity) {
                                    Toast.makeText(CargaRapidaDevolucionesActivity.this, "Debe ingresar un valor distinto de 0", Toast.LENGTH_LONG).show();
                                } else {
                                    String txt_alert = getString(R.string.txt_error_value_cant);
                                    HelperApp.showToast(getResources().getColor(R.color.toast_error), CargaRapidaDevolucionesActivity.this, txt_alert);
                                }
                                codeInput.setText("");
                                codeMode = false;
                                // solo se actualizan los totales, la lista no cambia
                                Cambio = true;
                                refreshList = false;
                            } else {
                                // A new line is accepted only up to numberorigin. It keeps the
                                // typed text as its quantity and is marked "N", the mark that
                                // onActivityResult and the search results use for products already
                                // in the list.
                                if (cantNueva <= Double.parseDouble(selectedProduct.getNumberorigin())) {
                                    selectedProduct.setCantidad(cantidad);
                                    selectedProduct.setEnable("N");
                                    Cambio = true;
                                    price = Double.parseDouble(selectedProduct.priceoriginal);
                                    devolutionItems.add(selectedProduct);
                                } else {
                                    HelperApp.showMaxQuantityMessage(CargaRapidaDevolucionesActivity.this, selectedProduct.getNumberorigin(), "devolver");
                                }
                            }
                        }
                        // codeMode is set back to true here, even after the zero case set it
                        // false.
                        if (Cambio) {
                            codeMode = true;
                            // This delta only stands in the zero case; when refreshList is true,
                            // replaceOrAddProduct recomputes total from all lines straight after.
                            total = total + price;
                            // Only a newly appended line adds to the count. Accumulating into an
                            // existing line keeps the count, and a removal already subtracted
                            // above.
                            itemCount = itemCount + ((!productFound && refreshList) ? 1 : 0);
                            if (refreshList) {
                                // After a removal no line matches and notify is false, so the list
                                // stays as it is. After an append or an accumulation, each
                                // matching line is replaced by selectedProduct at its index. The
                                // field then returns to code mode and the results list is emptied
                                // for the next code.
                                replaceOrAddProduct(devolutionItems, selectedProduct, isAddTransaction);
                                adapter.notifyDataSetChanged();
                                setScanMode(true);
                                clearItems();

                                hasChanges = true;
                            }
                            updateTotals();
                        }
                    }

                    handled = true;
                }
                return handled;
            }
        });

        codeInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the release, so the view's
                // own click handling does not run for it.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Any release first closes the search view and takes focus back to the field.
                    collapseSearch();
                    codeInput.requestFocus();
                    //SI HACEN CLICK EN BORRAR
                    if ((motionEvent.getX() - (codeInput.getMeasuredWidth() - codeInput.getPaddingRight())) >= 0.0f) {
                        // A tap on the clear area of an already empty field also resets to code
                        // mode and empties the results; otherwise it only clears the text.
                        if (codeInput.length() == 0) {
                            setScanMode(true);
                            clearItems();
                        }
                        codeInput.selectAll();
                        codeInput.setText("");

                    } else {
                        // A tap elsewhere, with exactly one result, selects that result for
                        // quantity entry.
                        if ((adapter != null) && (adapter.products != null) && (adapter.products.size() == 1)) {
                            selectedProduct = adapter.products.get(0);
                            setScanMode(false);
                        }
                    }
                    showKeyboard(true);
                    return true;
                }
                return false;
            }
        });
        codeInput.setSelectAllOnFocus(true);

        codeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Decimal limit. Once a '.' reported at the end sets decimalDigits to 0, the count
                // grows by one on each change while the text holds a '.'. On the change where it
                // is 2, the length filter freezes the text at its current length, so "1.52" can
                // take no more digits.
                if (editable.length() > 0) {
                    String text = codeInput.getText().toString();
                    if (UiHelpers.charFromEditableEnd(editable, 1, text) == '.') {
                        decimalDigits = 0;
                    }

                    if ((decimalDigits >= 0) && text.contains(".")) {
                        if (decimalDigits == 2) {
                            InputFilter[] f = {new InputFilter.LengthFilter(editable.length())};
                            codeInput.setFilters(f);
                        }
                        decimalDigits++;
                    }

                    // Search while typing runs only in code mode, with searchEnabled and a
                    // non-zero minimum. With CR_CCB set to 4, a search with criterion 1 starts at
                    // the fourth character and runs again on each later one.
                    if (codeMode && searchEnabled && (editable.length() >= minSearchLength) && (minSearchLength != 0)) {
                        searchFromInput = true;
                        searchQuery = text;
                        searchTask = new ProductSearchTask(CargaRapidaDevolucionesActivity.this);
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                }

                // A single visible result hides the keyboard so the list can be seen.
                if (( adapter !=  null) && adapter.products.size() == 1){
                    HelperApp.hideKeyboard(codeInput);
                }
            }
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });

        codeInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Delete undoes one step of the decimal count and lifts the frozen length back to
                // the field's max ems. A '.' at the end of the text still present at this point
                // sets the count back to 1. Returning false lets the deletion itself go ahead.
                if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(codeInput)) {
                    decimalDigits--;
                    InputFilter[] f = {new InputFilter.LengthFilter(codeInput.getMaxEms())};
                    codeInput.setFilters(f);

                    String text = codeInput.getText().toString();
                    if (UiHelpers.charFromStringEnd(text, 1) == '.') {
                        decimalDigits = 1;
                    }
                }
                return false;
            }
        });


        toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("CARGA RÁPIDA");
        setSupportActionBar(toolbar);

        totalsView = this.findViewById(R.id.totales);
        modeLabel = this.findViewById(R.id.txt_codigo);
        codeLabel = this.findViewById(R.id.txt_identificador);

        // Companies with "opcion1" or "rwsdemo" in their config also see a box count, both here
        // and in updateTotals.
        if (featureFlags.contains("opcion1") || featureFlags.contains("rwsdemo")) {
            totalsView.setText("Total: $0 | Ítems: 0 | Cajas: 0");
        }
    }

    /**
     * Needs searchView from onCreateOptionsMenu. On a SearchView with text, the first
     * setIconified(true) clears the query and the second collapses it, so one call alone would
     * leave it open.
     */
    public void collapseSearch() {
        searchView.clearFocus();
        searchView.setIconified(true);
        searchView.setIconified(true);
    }

    /**
     * Returns the first line whose code matches and marks it "S", or returns null when the code is
     * not in the list.
     */
    public ProductModel findProductByCode(String code) {
        ProductModel result = null;

        for (int w = 0; w<devolutionItems.size(); w++) {
            if (devolutionItems.get(w).getIdentificador().equals(code)) {
                devolutionItems.get(w).setEnable("S");
                result = devolutionItems.get(w);
                break;
            }
        }

        return result;
    }

    /**
     * Replaces every line whose code equals the object's code, or, when the object is new, any
     * line whose code has "_" and passes UiHelpers.matchesPart. Removing then inserting at the
     * same index keeps the size, so the index loop stays valid. The object is appended only if
     * nothing matched and notify is true.
     */
    public void replaceOrAddProduct(List<ProductModel> list, ProductModel object, boolean notify) {
        boolean exists = false;

        for (int i = 0 ; i < list.size(); i++) {
            String productId = object.getIdentificador();
            boolean hasDetail = list.get(i).getIdentificador().contains("_");

            if (list.get(i).getIdentificador().equals(productId) || (object.isnew && hasDetail && UiHelpers.matchesPrefix(productId, "_", 0, list.get(i).getIdentificador()))) {
                list.remove(list.get(i));
                list.add(i, object);
                exists = true;
            }
        }

        if (!exists && notify) {
            list.add(object);
        }

        // These run whether or not anything was replaced or appended, so every call marks the
        // screen changed and redraws the list, total and badge.
        adapter.notifyDataSetChanged();
        recalculateTotal();
        updateTotals();
        hasChanges = true;
    }

    /**
     * Typing in the search view searches with criterion 3 only when searchEnabled is on and the
     * text is not empty. The returned searchEnabled tells the SearchView the change was handled
     * only in that mode.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (searchEnabled && query.length() != 0) {
            searchQuery = query;
            searchFromInput = true;
            searchTask = new ProductSearchTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
        }
        return searchEnabled;
    }

    /**
     * Only RESULT_OK is handled. Request 1 is the detail screen opened from the count item; its
     * edited list replaces devolutionItems. Request 5 returns product quantities in "mapsids",
     * which are merged line by line.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    hasChanges = true;
                    devolutionItems = result.getParcelableArrayListExtra("productos");
                    itemCount = devolutionItems.size();
                    recalculateTotal();
                    updateTotals();
                    break;
                case 5:
                    // Missing extras keep the current difference and discount.
                    difference = result.getDoubleExtra("diferencia", difference);
                    discount = result.getDoubleExtra("descuento", discount);
                    productIdMap = (HashMap<String, Double>) result.getSerializableExtra("mapsids");
                    String customerPo = result.getStringExtra("dpa");
                    ArrayList<String> ids = new ArrayList();
                    int index = 0;
                    // Iterates a copy so the by-index replacement below cannot disturb the loop;
                    // index follows each product's position in searchResults. Only products whose
                    // dpa equals the returned "dpa" are updated.
                    for (ProductModel product : new ArrayList<>(searchResults)) {
                        String productId = product.getIdentificador();

                        if ((productIdMap.get(productId) != null) && product.getDpa().equals(customerPo)) {
                            ids.add(productId);
                            // The mapped value becomes the quantity. A non-zero value for a
                            // product not yet marked "N" adds a line and counts it. Zero for a
                            // marked product removes and uncounts it. Other combinations only
                            // update the shown product.
                            double price = productIdMap.get(productId);
                            product.setCantidad(String.valueOf(price));
                            // The discount is stored only when no difference was returned;
                            // otherwise desprea becomes "0".
                            product.setDesprea((difference != 0) ? "0" : String.valueOf(discount));

                            if (price != 0 && !(product.getEnable().equals("N"))) {
                                itemCount++;
                                addedIds.add(productId);
                                product.setEnable("N");
                                updateTotals();
                                devolutionItems.add(product);
                            } else if (price == 0 && product.getEnable().equals("N")) {
                                itemCount--;
                                addedIds.remove(productId);
                                product.setEnable("S");
                                updateTotals();
                                devolutionItems.remove(product);
                            }

                            searchResults.remove(searchResults.get(index));
                            searchResults.add(index, product);
                            adapter.replaceProduct(product);

                        }
                        index++;
                    }

                    AppDatabase db = AppDatabase.getInstance(this);
                    // Codes the search results did not cover are loaded from the database. Zero
                    // removes the line and anything else appends it, in place of an earlier line.
                    for (Map.Entry<String, Double> entry : productIdMap.entrySet()) {
                        if (!ids.contains(entry.getKey())) {
                            // Codes missing from the results are loaded for this client, and the
                            // first element of the parsed result is the product list. An empty
                            // list makes get(0) throw into the empty catch, which skips that code.
                            List<?> products = ProductModel.parseCursor(db.getProductForClient(cliente, entry.getKey(), false, companyCode), this, cliente.getListapre(), bonus, bonus1, bonus2, cliente, companyCode);
                            List<ProductModel> product = (List<ProductModel>) products.get(0);

                            try {
                                // Zero removes the product's line, uncounting it only when a line
                                // existed, and always drops its code.
                                if (entry.getValue() == 0) {
                                    ProductModel existing = findProductByCode(entry.getKey());
                                    if (existing != null) {
                                        itemCount--;
                                        devolutionItems.remove(existing);
                                    }
                                    addedIds.remove(entry.getKey());
                                } else {
                                    product.get(0).setCantidad(String.valueOf(entry.getValue()));
                                    product.get(0).setEnable("N");
                                    // An earlier line of the product is removed, undoing its
                                    // count and code, so the loaded one replaces it.
                                    for (int w = devolutionItems.size() - 1; w >= 0; w--) {
                                        if (devolutionItems.get(w).getIdentificador().equals(entry.getKey())) {
                                            devolutionItems.remove(w);
                                            itemCount--;
                                            addedIds.remove(entry.getKey());
                                        }
                                    }
                                    itemCount++;
                                    addedIds.add(entry.getKey());
                                    devolutionItems.add(product.get(0));
                                }
                                updateTotals();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // total is rebuilt from every line once all changes are in.
                    recalculateTotal();
                    updateTotals();
                    hasChanges = true;
                    break;
            }
        }
    }

    /**
     * Back returns the result and finishes, and the key is then still passed on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets searchItem, countItem, badgeIcon and searchView, which updateTotals and collapseSearch
     * depend on, so the badge is first drawn here. The closing search runs with the empty query
     * from onCreate and criterion 3 to fill the list at start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        getMenuInflater().inflate(R.menu.menu_carga_rapida, options);
        searchItem = options.findItem(R.id.action_search);
        countItem = options.findItem(R.id.item_count);
        badgeIcon = (LayerDrawable) countItem.getIcon();
        searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            // Opening the search view returns the field to code mode and empties the results.
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setScanMode(true);
                    clearItems();
                }
            });
            searchView.setOnQueryTextListener(this);
        }

        updateTotals();
        searchTask = new ProductSearchTask(this);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
        return true;
    }

    /**
     * Close hides the keyboard and returns the result. The count item opens the order detail, or
     * the budget detail when a presupuesto was loaded, with request code 1. With no lines it shows
     * a message instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_close) {
            showKeyboard(false);
            finishWithResult();
        } else if (id == R.id.item_count) {
            if (devolutionItems.size() > 0) {
                clearItems();
                showKeyboard(false);

                ArrayList<String> list = new ArrayList();
                int i = 0;
                while (true) {
                    if (devolutionItems == null || i >= devolutionItems.size()) {
                        break;
                    } else {
                        // The loop index advances only by the value collectCode returns.
                        i = AppUtils.collectCode(devolutionItems.get(i), list, i, 1);
                    }
                }
                Intent intent = new Intent(this, Wizard_order_3_det.class);

                if (presupuesto != null) {
                    intent = new Intent(this, Wizard_presupuesto_3_det.class);
                }

                // The detail screen receives the pedido, not devolutionItems; its list under
                // "productos" replaces the lines in onActivityResult.
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("pedido", pedido);
                intent.putExtra("devoluciones", this.devoluciones);
                intent.putExtra("mode", this.orderMode);
                intent.putExtra("isacopio", isAcopio);
                intent.putExtra("home", homeOption);
                intent.putExtra("fromdevolucion", true);


                startActivityForResult(intent, 1);
            } else {
                HelperApp.showMessage(CargaRapidaDevolucionesActivity.this, getString(R.string.cant_carrito_diferente_cero));

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sums priceoriginal over every line and skips any that is null or unparsable, so "10.5" and
     * "abc" give 10.5. An empty list gives 0.
     */
    public void recalculateTotal() {
        total = 0.0;
        for (int index = 0; index < devolutionItems.size(); index++) {
            try {
                total = total + Double.parseDouble(devolutionItems.get(index).priceoriginal);
            } catch (Exception ex) {
                continue;
            }
        }
    }

    /**
     * Needs badgeIcon from onCreateOptionsMenu. Reuses the BadgeDrawable already in the layer or
     * puts a new one there, and mutate keeps the text change from reaching other users of the same
     * drawable state.
     */
    public void updateTotals() {
        String items = "";

        Drawable drawable = badgeIcon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        badge = drawable instanceof BadgeDrawable ? (BadgeDrawable) drawable : new BadgeDrawable(this);
        badge.setText(String.valueOf(itemCount));
        badgeIcon.mutate();
        badgeIcon.setDrawableByLayerId(R.id.ic_badge, badge);

        if (featureFlags.contains("opcion1") || featureFlags.contains("rwsdemo")) {
            items = " | Cajas: " + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(HelperApp.getBoxesText(CargaRapidaDevolucionesActivity.this, devolutionItems)));
        }
        // Shows the symbol of currency "1", the total and itemCount, plus boxes for the flagged
        // companies.
        totalsView.setText("Total: " + HelperApp.getCurrency(CargaRapidaDevolucionesActivity.this, "1").getSymbol() + HelperApp.formatAmount(CargaRapidaDevolucionesActivity.this, total) + " | Ítems: " + itemCount + items);
    }

    /**
     * Switches the single field between code entry and quantity entry. Code entry allows numbers
     * only, sets tag "0" and hides the code label. Quantity entry allows decimals, sets tag "1",
     * resets the decimal count, shows the keyboard and the selected product's code. Both modes
     * clear the text, so calling this discards anything typed.
     */
    public void setScanMode(boolean mode) {

        String prueba = "";
        if (mode) {
            codeMode = true;
            codeInput.setText("");
            codeInput.setHint("Buscar por código");
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            modeLabel.setText("CÓDIGO");
            modeLabel.setTag("0");
            codeLabel.setVisibility(View.GONE);

        } else {
            codeMode = false;
            codeInput.setText("");
            codeInput.setHint("Ingresar cantidad");
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            modeLabel.setText("CANTIDAD");
            modeLabel.setTag("1");

            codeInput.requestFocus();
            decimalDigits = -1;
            showKeyboard(true);

            if (selectedProduct != null){
                try {
                    // Characters 9 and 10 of boxFlags choose the code shown. A "1" at 9 shows the
                    // identificador before its first "_", so "123_4" shows "Cod: 123"; otherwise
                    // codAlfa is used. The code is shown only when either character is "1". A
                    // boxFlags shorter than 10 leaves the label reading "Cod: " alone. One of
                    // exactly 10 with a "0" at 9 reaches the inner catch and shows codAlfa.
                    boolean muestraCodSAP = boxFlags.substring(9,10).equals("1");
                    String codigo;
                    if (muestraCodSAP){
                        codigo = selectedProduct.getIdentificador().split("_")[0];
                    }else {
                        codigo = selectedProduct.getCodAlfa();
                    }
                    // el código solo se muestra si alguna de las dos opciones está activa
                    try {
                        muestraCodSAP = boxFlags.substring(9,10).equals("1");
                        if (muestraCodSAP || boxFlags.substring(10,11).equals("1")){
                            prueba = codigo;
                        }
                    } catch (Exception e) {
                        prueba = codigo;
                        e.printStackTrace();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                codeLabel.setVisibility(View.VISIBLE);
                codeLabel.setText("Cod: " + prueba);

            }
        }
    }

    /**
     * true sets the Done action that the editor listener waits for, keeps the field single-line
     * and forces the keyboard open; false hides the keyboard through HelperApp.
     */
    public void showKeyboard(boolean state) {
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (state) {
            codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            codeInput.setSingleLine();

            View view = codeInput;

            if (view != null) {
                InputMethodManager ii = (InputMethodManager) getSystemService(CargaRapidaDevolucionesActivity.INPUT_METHOD_SERVICE);
                ii.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                view.requestFocus();
            }
        } else {
            HelperApp.hideKeyboard(this);
        }
    }

    /**
     * Filters devolutionList by typeFilters, searchQuery and the criterion given to execute, then
     * merges the current lines into the results and shows them. It reads and writes the activity's
     * fields directly, so a later task overwrites searchResults and the adapter's list.
     */
    public final class ProductSearchTask extends AsyncTask {
        public final Context context;
        public ProgressWaitDialog progressDialog;

        public ProductSearchTask(Context context) {
            this.context = context;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            Integer[] criteria = (Integer[]) objects;

            return HelperApp.filterProducts(CargaRapidaDevolucionesActivity.this, devolutionList, typeFilters, searchQuery, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), false, false, false, false, false,false, criteria[0]);
        }

        @Override
        public void onPostExecute(Object tags) {
            // searchResults becomes the new list and resultados is the same object, so lines
            // inserted below appear in both.
            ArrayList<ProductModel> products = (ArrayList<ProductModel>) tags;
            searchResults = products;
            List<ProductModel> searchResultsSave = new ArrayList<ProductModel>(searchResults);
            List<ProductModel> resultados = searchResults;

            // A submitted search first returns the field to code mode, while a search from typing
            // keeps the text.
            if (!searchFromInput) {
                setScanMode(true);
            }

            if (resultados.size() > 0) {
                int index;
                if (devolutionItems != null) {
                    ArrayList<String> ids = new ArrayList<>();

                    // For each existing line, its code is counted in addedIds if missing. The
                    // matching result then takes the line's quantity and the "N" mark, so products
                    // already in the return show their amount.
                    for (ProductModel product : devolutionItems) {
                        if (!addedIds.contains(product.getIdentificador())) {
                            addedIds.add(product.getIdentificador());
                        }

                        index = 0;
                        for (ProductModel searchResult : searchResults) {
                            if (product.getIdentificador().equals(searchResult.getIdentificador())) {

                                // A new line copies the result's category fields. searchResult
                                // then points to the line, so the quantity, mark and repricing
                                // below act on the line itself. The line is inserted after the
                                // match further down if the results lack it.
                                if (product.isnew) {
                                    addedIds.remove(product.getIdentificador());
                                    product.rubro = searchResult.rubro;
                                    product.subrubro = searchResult.subrubro;
                                    product.especie = searchResult.especie;
                                    product.subespecie = searchResult.subespecie;

                                    addedIds.add(product.getIdentificador());
                                    searchResult = product;
                                }

                                searchResult.setCantidad(product.getCantidad());
                                searchResult.setEnable("N");

                                try {
                                    double dto = product.dto;
                                    double dto1 = product.dto1;
                                    double dto2 = product.dto2;
                                    double dto3 = product.dto3;
                                    double dto4 = product.dto4;

                                    String prodPrice = "";
                                    // se recalcula solo si cambiaron las bonificaciones, el precio o los descuentos
                                    if ((bonus != Double.parseDouble(cliente.getBonifica())) || (bonus1 != Double.parseDouble(cliente.getBon1())) ||
                                            (bonus2 != Double.parseDouble(cliente.getBon2())) || !searchResult.price.equals(product.price) ||
                                            (searchResult.dto != dto) || (searchResult.dto1 != dto1) || (searchResult.dto2 != dto2) ||
                                            (searchResult.dto3 != dto3) || (searchResult.dto4 != dto4)) {

                                        // Repricing happens only when the intent bonuses differ
                                        // from the client's stored ones, or the line's price or
                                        // any of its five discounts differ from the result's. The
                                        // base is the result's price, or the line's own when
                                        // modifprecio is 1. The line's discounts, desprea and
                                        // promo discount are applied through
                                        // HelperApp.applyDiscounts.
                                        prodPrice = searchResult.price;

                                        if (product.modifprecio == 1) {
                                            prodPrice = product.price;
                                        }

                                        double price = Double.parseDouble(prodPrice);
                                        String desprea = product.getDesprea();
                                        double dtoPromo = product.getDtopromo();
                                        double[] preciosDescuentos = HelperApp.applyDiscounts(CargaRapidaDevolucionesActivity.this, price, dto, dto1, dto2, dto3, dto4, desprea, dtoPromo);
                                        double precio = preciosDescuentos[0];

                                        // dtos is the amount taken off by discounts. It is shown
                                        // as the currency symbol and amount, then each non-zero
                                        // percentage, with " | " before the first and "+" before
                                        // the rest, and desprea last unless it is "0".
                                        double dtos = price - preciosDescuentos[1];
                                        String descuentos = HelperApp.getCurrency(CargaRapidaDevolucionesActivity.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(CargaRapidaDevolucionesActivity.this, dtos) +
                                                (((dto == 0) ? "" : (" | " + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(dto)) + "%")) +
                                                        ((dto1 == 0) ? "" : ((((dto == 0)) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(dto1)) + "%")) +
                                                        ((dto2 == 0) ? "" : ((((dto == 0) && (dto1 == 0)) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(dto2)) + "%")) +
                                                        ((dto3 == 0) ? "" : ((((dto == 0) && (dto1 == 0) && (dto2 == 0)) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(dto3)) + "%")) +
                                                        ((dto4 == 0) ? "" : ((((dto == 0) && (dto1 == 0) && (dto2 == 0) && (dto3 == 0)) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, String.valueOf(dto4)) + "%")))

                                                        +
                                                        (product.getDesprea().equals("0") ? "" : (((dto == 0) && (dto1 == 0) && (dto2 == 0) && (dto3 == 0) && (dto4 == 0) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaDevolucionesActivity.this, product.getDesprea()) + "%"));


                                        // bonificaciones del cliente aplicadas en cascada
                                        double neto = price - dtos;
                                        // Bonuses apply in cascade on the net. With neto 100 and
                                        // bonuses 10, 5 and 2, they take 10, then 5% of 90 = 4.5,
                                        // then 2% of 85.5 = 1.71. An apboni of "0" cancels all
                                        // three.
                                        double bonificacion = bonus / 100.0 * neto;
                                        double netoBonificado = neto - bonificacion;
                                        double bonificacion1 = bonus1 / 100.0 * netoBonificado;
                                        double bonificacion2 = bonus2 / 100.0 * (netoBonificado - bonificacion1);
                                        if (product.getApboni().equals("0")) {
                                            bonificacion = 0.0;
                                            bonificacion1 = 0.0;
                                            bonificacion2 = 0.0;
                                        }
                                        double netoSinIva = 0.0;
                                        double impIva = 0.0;
                                        // With any discount at 100, the price stays as
                                        // applyDiscounts gave it and no VAT is added. Otherwise
                                        // the price is the net less bonuses, plus VAT at the
                                        // result's iva rate, plus impinternos.
                                        if ((dto == 100) || (dto1 == 100) || (dto2 == 100) || (dto3 == 100) || (dto4 == 100)) {
                                            impIva = 0;
                                        } else {
                                            netoSinIva = StringViewUtils.subtractAll(neto, bonificacion, bonificacion1, bonificacion2);
                                            impIva = ((netoSinIva * searchResult.iva) / 100.0);

                                            double prueba = netoSinIva + impIva;
                                            prueba = prueba + searchResult.impinternos;
                                            precio = prueba;
                                        }

                                        // The result stores the base price, the discount text, the
                                        // computed price as both description and priceoriginal,
                                        // and the line's discounts and edit flags, so totals read
                                        // the repriced value.
                                        searchResult.price = prodPrice;
                                        searchResult.descuentos = descuentos;
                                        searchResult.setDescription(String.valueOf(precio));
                                        searchResult.priceoriginal = String.valueOf(precio);
                                        searchResult.dto = dto;
                                        searchResult.dto1 = dto1;
                                        searchResult.dto2 = dto2;
                                        searchResult.dto3 = dto3;
                                        searchResult.dto4 = dto4;

                                        searchResult.modifdto = product.modifdto;
                                        searchResult.modifprecio = product.modifprecio;
                                        searchResult.iva_importe = String.valueOf(impIva);
                                    }

                                } catch (Exception e) {
                                    // A failure in repricing, such as an unparsable client bonus,
                                    // keeps the result's earlier price.
                                    StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                                }

                                // The insertion changes the list being iterated, and the break
                                // that follows stops that iteration before it reads the list
                                // again.
                                if (product.isnew &&  !resultados.contains(product)) {
                                    resultados.add(index + 1, product);
                                }
                                break;

                            } else {
                                // index counts the results passed before a match, which gives the
                                // insertion point above.
                                if (!ids.contains(product.getIdentificador())) {
                                    ids.add(product.getIdentificador());
                                }
                                index++;
                            }
                        }
                    }
                }

                // The first results create the adapter; later ones swap in the list and the
                // current bonuses and keep the same adapter.
                if (adapter == null) {
                    String dpa1 = String.valueOf(bonus);
                    String dpa2 = String.valueOf(bonus1);
                    String dpa3 = String.valueOf(bonus2);

                    adapter = new ProductListAdapter2(4, resultados, "",
                            "", cliente, imageMode, isAcopio, companyCode);

                    recyclerView.removeAllViews();
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.discountPercent1 = bonus;
                    adapter.discountPercent2 = bonus1;
                    adapter.discountPercent3 = bonus2;
                    adapter.products = resultados;
                    adapter.notifyDataSetChanged();
                }

                // The badge is redrawn only when there are counted items.
                if (itemCount != 0) {
                    updateTotals();
                }

                if (!searchFromInput) {
                    // A submitted search with exactly one result selects it and switches to
                    // quantity entry.
                    if (resultados.size() == 1) {
                        selectedProduct = resultados.get(0);
                        setScanMode(false);
                    }
                }
            } else {
                // No results empties the list; a submitted search also resets the field and
                // reopens the keyboard.
                clearItems();
                if (!searchFromInput) {
                    codeInput.setText("");
                    codeInput.requestFocus();
                    showKeyboard(true);
                }
            }

            progressBar.setVisibility(View.GONE);
            // The dialog from onPreExecute is dismissed whether or not it was shown.
            progressDialog.dismiss();
        }

        /**
         * Builds the wait dialog, whose cancel stops the task currently held in searchTask. It is
         * shown only when search while typing is off.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressWaitDialog(this.context, "", false);
            progressDialog.cancelCallback = new DialogCancelListener() {
                public void onCancel() {
                    searchTask.cancel(true);
                }
            };

            if (!searchEnabled) {
                progressDialog.show();
            }
        }
    }

    /**
     * Scans every appconfig row, whose second column holds JSON with campo, empresa and valor. A
     * CR_CCB row for this company, or for any company when config is shared, sets minSearchLength;
     * when several match, the last one read wins. A row with bad JSON is skipped.
     */
    private void cargarClienteConfig() {
        AppDatabase db = AppDatabase.getInstance(this);
        boolean configCompartida = db.isConfigShared(companyCode);
        Cursor cursor = db.getTableRows("appconfig");
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject jsonConfig = new JSONObject(cursor.getString(1));
                    if (jsonConfig.getString("campo").equals("CR_CCB") && (configCompartida || jsonConfig.getString("empresa").equals(companyCode))) {
                        minSearchLength = jsonConfig.getInt("valor");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
