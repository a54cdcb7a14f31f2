package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.MenuInflater;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ProductAdapter4;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import com.google.gson.Gson;

import dialogs.DialogCancelListener;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;


/**
 * Quick-load screen for a remision. It starts the cart from the lines the wizard passes, alternates
 * between entering a code and a quantity in one field, and returns the cart, the remision and
 * countedCodes to the caller.
 */
public class CargaRapidaRemisionActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductAdapter4.ProductListener {
    /**
     * Static and shared by every instance. onCreate sets it to "" or to an " AND empresa="
     * fragment, and it is passed to DescuentosPreAutActivity.
     */
    public static String condicionempresadespreaut;
    public double total, diferencia, descuento, bonusSave = 0, bonusSave1 = 0, bonusSave2 = 0;
    public Toolbar toolbar;
    public MenuItem item_count, searchItem;
    public LayerDrawable icon;
    public SearchView searchView;
    public TextView totales, txt_codigo, txt_identificador;
    public ArrayList<ProductModel> productos, productosTodos;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    public ProductAdapter4 adapter;
    public PresupuestoModel presupuesto;
    public ProductSearchTask searchTask;
    public List<ProductModel> searchResults;
    public List<ProductModel> searchResultsCopy;
    public RecyclerView reciclador;
    public EditText codigo;
    public ProductModel selectedProduct;
    public int home,
            itemCount = 0, CODE_REQUEST_RESULT = 5, decimalDigits = -1;
    public ArrayList<String> estados, countedCodes;
    public String query, mode, cajaProducto, incrementar, validarCantidad = "0";
    public boolean hasChanges, isAcopio, search_enabled, code_mode, search_from_edittext;
    public HashMap<String, Double> mapsids = new HashMap<String, Double>();
    public View dialogAnchor;
    public RemisionesModel remision;
    public String[] etiquetas;
    public int mostrarstock;
    public String codigoempresa, flag;

    @Override
    public final boolean onQueryTextSubmit(String query) {
        search_from_edittext = false;
        if (search_enabled) {
            clearSearchFocus();

            //si la busqueda devolvio un solo producto, lo selecciona
            if (adapter.products != null && adapter.products.size() == 1) {
                // If the submit leaves exactly one result, it is selected and the field switches
                // to quantity entry.
                selectedProduct = adapter.products.get(0);
                setCodeEntryMode(false);
            }
        } else if (!(query.length() == 0)) {
            this.query = query;

            searchTask = new ProductSearchTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
            clearSearchFocus();
        }
        return true;
    }

    public final void returnResult() {
        ArrayList<ProductMinModel> prodbasic = new ArrayList<>();
        //el helper agrega el producto y retorna el siguiente indice
        for (int i = 0; productos != null && i < productos.size(); )
           i = AppUtils.addProductAndSum(productos.get(i), prodbasic, i, 1);
        //setea el json en la clase remision
        remision.getComprobante2Model().json = new Gson().toJson(prodbasic);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("productos", productos);
        intent.putExtra("remisiones", remision);
        intent.putStringArrayListExtra("array_count", countedCodes);

        // The intent is attached in both cases; only the result code shows whether anything
        // changed.
        if (hasChanges) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    public final void clearSearchResults() {
        if (adapter != null && adapter.products != null) {
            adapter.products.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * true selects code entry (tag "0", digits only), and false selects quantity entry (tag "1",
     * decimals allowed). The click listener reads the tag to tell the two apart.
     */
    public final void setCodeEntryMode(boolean b) {
        String codigo = "";
        if (b) {
            code_mode = true;
            this.codigo.setText("");
            this.codigo.setHint("Buscar por código");
            this.codigo.setInputType(InputType.TYPE_CLASS_NUMBER);
            txt_codigo.setText("CÓDIGO");
            txt_codigo.setTag("0");
            txt_identificador.setVisibility(View.GONE);
        } else {
            code_mode = false;
            this.codigo.setText("");
            this.codigo.setHint("Ingresar cantidad");
            this.codigo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txt_codigo.setText("CANTIDAD");
            txt_codigo.setTag("1");
            this.codigo.requestFocus();
            // Each new quantity entry starts without a decimal point counted.
            decimalDigits = -1;
            setKeyboardVisible(true);

            if (selectedProduct != null) {
                //obtener el codigo del producto seleccionado
                try {
                    // The characters at positions 9 and 10 of cajaProducto select which code is
                    // shown. If the string is shorter or null, the exception is caught and the
                    // label shows whatever codigo holds by then.
                    if (cajaProducto.substring(9, 10).equals("1")) {
                        // Only the part before the first "_" is kept, so "123_4" shows as "123".
                        codigo = selectedProduct.getIdentificador().split("_")[0];
                    } else {
                        codigo = selectedProduct.getCodAlfa();
                    }
                    // When neither position is "1", the label shows "Cod: " with no code.
                    if (!cajaProducto.substring(9, 10).equals("1") && !cajaProducto.substring(10, 11).equals("1")) {
                        codigo = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                txt_identificador.setVisibility(View.VISIBLE);
                txt_identificador.setText("Cod: " + codigo);
            }
        }
    }

    public final void clearSearchFocus() {
        searchView.clearFocus();
        // On a SearchView that still has query text, the first setIconified(true) clears the text
        // and the second collapses the view.
        searchView.setIconified(true);
        searchView.setIconified(true);
    }

    /**
     * Busca el producto en la carga rápida, lo habilita y lo retorna
     **/
    public final ProductModel findProductByCode(String id) {
        // Returns the first product with an equal identifier after resetting it to "S", or null
        // when none matches.
        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).getIdentificador().equals(id)) {
                productos.get(i).setEnable("S");
                return productos.get(i);
            }
        }
        return null;
    }

    public final void updateTotals() {
        // icon is null until the options menu is created, so only the totals text is updated
        // before then.
        if (icon != null) {
            //actualiza la cantidad de items
            Drawable badgeDrawable = icon.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badge;

            if (badgeDrawable != null && badgeDrawable instanceof BadgeDrawable) {
                badge = (BadgeDrawable) badgeDrawable;
            } else {
                badge = new BadgeDrawable(this);
            }
            badge.setText(String.valueOf(itemCount));
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        }

        //actualiza totales
        String unidadescajas = (this.flag.contains("opcion1") || this.flag.contains("rwsdemo")) ? " | Cajas: " + HelperApp.formatNumber(this, String.valueOf(HelperApp.getBoxesText(this, productos))) : "";
        totales.setText("Total: " + HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(this, total) + " | Ítems: " + itemCount + unidadescajas);
    }

    /**
     * Rebuilds the total from scratch. Scanned products use getUSumPrecio and the others use
     * priceoriginal times the quantity, which must parse as doubles. For example, "10.5" × 2 and
     * "4" × 1 give 25.
     */
    public final void recalculateTotal() {
        total = 0;
        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).scan) {
                total += productos.get(i).getUSumPrecio();
            } else {
                total += Double.parseDouble(productos.get(i).priceoriginal) * Double.parseDouble(productos.get(i).getNumber());
            }
        }
    }

    /**
     * start Discount Activity
     **/
    public final void startDiscountActivity(String dpa, ProductModel productSelected) {
        Intent descuentos = new Intent(CargaRapidaRemisionActivity.this, DescuentosPreAutActivity.class);
        descuentos.putExtra("cliente", cliente);
        descuentos.putExtra("usuario", usuario);
        descuentos.putParcelableArrayListExtra("productos", productos);
        descuentos.putExtra("dpa_productselected", productSelected.getDpa());
        descuentos.putExtra("codempresa", codigoempresa);
        descuentos.putExtra("incrementar", incrementar);
        descuentos.putExtra("validarcantidad", validarCantidad);
        descuentos.putExtra("condicionempresadespreaut", condicionempresadespreaut);
        descuentos.putExtra("cajaproducto", cajaProducto);
        descuentos.putExtra("etiquetas", etiquetas);
        descuentos.putExtra("idDespreaut", dpa);

        startActivityForResult(descuentos, CODE_REQUEST_RESULT);
    }

    /**
     * Show Discount Dialog
     */
    public final void showDiscountDialog(View view, String group, String code, String name, final String altCode, double price, final String incrementType, final String increment, final String bulto, final ArrayList<String> discounts) {
        this.dialogAnchor = view;

        // This local variable shadows the HelperApp class name inside this method.
        final HelperApp HelperApp = new HelperApp(this);
        //crea la vista y asigna los elementos de la misma
        Object[] getDialogView = HelperApp.buildDiscountView(cliente, group, code, name, altCode, price, cajaProducto, etiquetas, codigoempresa, true, increment, bulto, discounts);

        // Element 0 is the dialog view and element 1 is a Boolean that decides whether the
        // positive button is added.
        View dialogView = (View) getDialogView[0];
        //muestra el dialogo de descuentos
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CargaRapidaRemisionActivity.this)
                .setView(dialogView)
                .setTitle(getString(R.string.dialog_descuentos_titulo));

        if ((Boolean) getDialogView[1]) {
            alertDialogBuilder.setPositiveButton(getString(R.string.dialog_descuentos_btn1), new DismissClickListener());
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_descuentos_btn2), new NoOpDialogListener5());

        final AlertDialog dialog = alertDialogBuilder.create();

        dialog.setOnShowListener(new ProductDiscountDialogListener(this, dialog, HelperApp));
        dialog.show();
    }

    /**
     * muestra u oculta el teclado
     */
    public final void setKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            codigo.setImeOptions(EditorInfo.IME_ACTION_DONE);
            codigo.setSingleLine();

            //forzar el teclado en el edittext
            View view = this.codigo;
            if (view != null) {
                InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                view.requestFocus();
            }
        } else {
            HelperApp.hideKeyboard(this);
        }
    }

    /**
     * A product replaces every entry with an equal identifier. If it is new, it also replaces
     * entries whose identifiers contain "_" and match it by prefix. It is appended only if nothing
     * matched and isnew is true. itemCount then follows the list size.
     */
    public final void addOrReplaceProduct(ArrayList<ProductModel> lista, ProductModel producto_selec, boolean isnew, double cantidad) {
        boolean find = false;

        //Actualizar la lista de productos
        for (int i = 0; i < lista.size(); i++) {
            String id = producto_selec.getIdentificador();
            boolean containsGuion = lista.get(i).getIdentificador().contains("_");
            //Si el identificador existe se reemplaza el elemento por el nuevo
            if (lista.get(i).getIdentificador().equals(id) || (producto_selec.isnew && containsGuion && UiHelpers.matchesPrefix(id, "_", 0, lista.get(i).getIdentificador()))) {
                // Removing and inserting at i keeps the product at the same position in the list.
                lista.remove(lista.get(i));
                lista.add(i, producto_selec);
                find = true;
            }
        }
        //Si no existe se agrega el nuevo elemento
        if (!find && isnew) {
            lista.add(producto_selec);
        }

        HelperApp.applyQuantity(producto_selec, cantidad, false);

        itemCount = lista.size();

        adapter.notifyDataSetChanged();
        recalculateTotal();
        updateTotals();
        hasChanges = true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Live search runs only when the search config is enabled and the text is not empty.
        // Otherwise returning false leaves the SearchView with its default handling.
        if (search_enabled && !(newText.length() == 0)) {
            this.query = newText;
            search_from_edittext = true;
            searchTask = new ProductSearchTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
        }
        return search_enabled ? true : false;
    }

    /**
     * Resultado de Wizard_order_3_det_remision (1) y de DescuentosPreAutActivity (5)
     **/
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                hasChanges = true;
                // The wizard's list replaces the cart, and the item count and the remision JSON
                // are rebuilt from it.
                productos = data.getParcelableArrayListExtra("productos");
                itemCount = productos.size();
                ArrayList<ProductMinModel> prodbasic = new ArrayList<>();
                for (int i = 0; productos != null && i < productos.size(); )
                    i = AppUtils.addProductAndSum(productos.get(i), prodbasic, i, 1);
                //setea el json en la clase remision
                remision.getComprobante2Model().json = new Gson().toJson(prodbasic);
                recalculateTotal();
                updateTotals();
            }
            //despreautactivity
            else if (requestCode == CODE_REQUEST_RESULT) {
                // If an extra is missing, the current value is kept.
                diferencia = data.getDoubleExtra("diferencia", diferencia);
                descuento = data.getDoubleExtra("descuento", descuento);
                mapsids = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                String dpa = data.getStringExtra("dpa");
                //crea una lista vacía donde se guardan los ids ya actualizados para luego comparar
                ArrayList<String> bdids = new ArrayList<String>();

                int count = 0;
                //recorre una copia de la lista de productos encontrados
                for (ProductModel producto_selec : new ArrayList<ProductModel>(searchResults)) {
                    String id = producto_selec.getIdentificador();
                    //si el mapa contiene el id actual el producto debe actualizarse
                    if (mapsids.get(id) != null && producto_selec.getDpa().equals(dpa)) {
                        bdids.add(id);

                        double number = mapsids.get(id);
                        producto_selec.setNumber(String.valueOf(number));
                        //si la diferencia es 0 se aplica el descuento
                        producto_selec.setDesprea(diferencia==0 ? String.valueOf(descuento): "0");

                        //si la cantidad es diferente de 0 y el producto no se esta mostrando
                        if (number != 0 && !producto_selec.getEnable().equals("N")) {
                            itemCount++;
                            countedCodes.add(id);
                            producto_selec.setEnable("N");
                            updateTotals();
                            productos.add(producto_selec);

                            //Si la cantidad es igual a 0 y el producto esta habilitado se quita
                        } else if (number == 0 && producto_selec.getEnable().equals("N")) {
                            itemCount--;
                            countedCodes.remove(id);
                            producto_selec.setEnable("S");
                            updateTotals();
                            productos.remove(producto_selec);
                        }

                        //actualizar lista de productos encontrados
                        searchResults.remove(searchResults.get(count));
                        searchResults.add(count, producto_selec);

                        //actualiza lista de productos del adapter
                        for (int j = 0; j < adapter.products.size(); j++) {
                            if (adapter.products.get(j).getIdentificador().equals(id)) {
                                adapter.products.remove(adapter.products.get(j));
                                adapter.products.add(j, producto_selec);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    count++;
                }
                //productos del mapa que no estaban en la lista se cargan desde la base de datos
                //y reemplazan su entrada previa en el carrito
                AppDatabase db = AppDatabase.getInstance(this);
                for (Map.Entry<String, Double> entry : mapsids.entrySet()) {
                    String key = entry.getKey();
                    if (!bdids.contains(key)) {
                        Cursor mCursor = db.getProductForClient(cliente, key, false, codigoempresa);
                        List producto_selec = (List) ProductModel.parseCursor(mCursor, this, cliente.getListapre(), bonusSave, bonusSave1, bonusSave2, cliente, codigoempresa).get(0);

                        // Any exception in this block is swallowed, and processing continues with
                        // the next map entry.
                        try {
                            // A quantity of 0 removes the product. findProductByCode also resets
                            // it to "S" before it is removed from the cart.
                            if (entry.getValue() == 0) {
                                if (productos.remove(findProductByCode(entry.getKey()))) {
                                    itemCount--;
                                }
                                countedCodes.remove(entry.getKey());
                            } else {
                                ((ProductModel) producto_selec.get(0)).setNumber(String.valueOf(entry.getValue()));
                                ((ProductModel) producto_selec.get(0)).setEnable("N");
                                // An earlier entry of the product in the cart is removed, undoing
                                // its count and code, so the loaded one replaces it.
                                for (int j = productos.size() - 1; j >= 0; j--) {
                                    if (productos.get(j).getIdentificador().equals(key)) {
                                        productos.remove(j);
                                        itemCount--;
                                        countedCodes.remove(key);
                                    }
                                }

                                //actualizar la cantidad de item solo si se agrego al carrito
                                itemCount++;
                                countedCodes.add(entry.getKey());
                                productos.add((ProductModel) producto_selec.get(0));
                            }
                            updateTotals();
                        } catch (Exception e) {
                            Log.e("Wizard2", "No se pudo aplicar el descuento preautorizado", e);
                        }
                    }
                }
                recalculateTotal();
                updateTotals();
            }
        }
    }

    /**
     * On Create
     **/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carga_rapida);

        cliente = getIntent().getParcelableExtra("cliente");
        usuario = getIntent().getParcelableExtra("usuario");
        bonusSave = getIntent().getDoubleExtra("bonificacionsave", 0.0);
        bonusSave1 = getIntent().getDoubleExtra("bonificacionsave1", 0.0);
        bonusSave2 = getIntent().getDoubleExtra("bonificacionsave2", 0.0);
        productosTodos = getIntent().getParcelableArrayListExtra("productos todos");
        remision = getIntent().getParcelableExtra("remisiones");
        home = getIntent().getIntExtra("home", 0);
        PedidoModel pedido = getIntent().getParcelableExtra("pedido");

        //inicializar lista: las lineas de la remision que pasa el wizard
        productos = getIntent().getParcelableArrayListExtra("productos");

        AppDatabase db = AppDatabase.getInstance(this);

        //obtiene el modo en que se cargo el activity
        mode = getIntent().getStringExtra("mode");

        db.hasDiscountRule(cliente.getIdentificador());

        hasChanges = false;
        if (productos == null) productos = new ArrayList<>();

        //inicializar las variables recibidas
        recalculateTotal();
        itemCount = productos.size();
        mostrarstock = getIntent().getIntExtra("mostrarstock",0);
        etiquetas = getIntent().getStringArrayExtra("etiquetas");
        cajaProducto = getIntent().getStringExtra("cajaproducto");
        incrementar = getIntent().getStringExtra("incrementar");
        validarCantidad = getIntent().getStringExtra("validarcantidad");
        getIntent().getStringExtra("modimgprod");
        isAcopio = getIntent().getBooleanExtra("isacopio", false);
        codigoempresa = usuario.getPermisos().codigoempresa;
        //obtener la condiciones para el uso de descuentos preautorizados independientes
        condicionempresadespreaut = db.isConfigEnabled("DESPREAUTCOMPARTIR", codigoempresa) ? "" : " AND empresa=" + codigoempresa;
        flag = db.getClienteConfig(codigoempresa);
        //obtener la configuracion si esta habilitado el buscador.
        search_enabled = db.isConfigEnabled("buscar", codigoempresa);
        code_mode = true;
        search_from_edittext = false;
        estados = UiHelpers.newList();
        searchResults = new ArrayList<>();
        searchResultsCopy = new ArrayList<>();
        countedCodes = new ArrayList<>();
        // estados is passed to every search as the state filter.
        estados.add("1");
        query = "";

        //reciclador
        reciclador = (RecyclerView) findViewById(R.id.reciclador);
        reciclador.setLayoutManager(new LinearLayoutManager(this));
        reciclador.setHasFixedSize(true);

        codigo = (EditText) findViewById(R.id.codigo);
        codigo.requestFocus();

        codigo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearSearchFocus();

                codigo.requestFocus();
                codigo.selectAll();

                //borra los resultados anteriores
                if (txt_codigo.getTag().equals("0")) {
                    clearSearchResults();
                } else {
                    //si la busqueda devolvio un solo producto, lo selecciona
                    if (adapter.products != null && adapter.products.size() == 1) {
                        selectedProduct = adapter.products.get(0);
                        setCodeEntryMode(false);
                    }
                }
                setKeyboardVisible(true);
            }
        });

        //al tomar el foco en modo codigo se vuelve a la busqueda por codigo
        codigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In quantity mode, gaining focus leaves the field as it is; only code mode resets
                // it.
                if (hasFocus && code_mode) {
                    codigo.requestFocus();
                    codigo.selectAll();
                    setCodeEntryMode(true);
                }
            }
        });

        codigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!(codigo.length() == 0)) {
                        if (code_mode) {
                            search_from_edittext = false;
                            // With live search on, the results already match the text, so DONE
                            // selects a single result instead of searching again.
                            if (search_enabled && adapter.products != null && adapter.products.size() == 1) {
                                selectedProduct = adapter.products.get(0);
                                setCodeEntryMode(false);
                            } else {
                                //inicia a buscar el producto por el edittext
                                query = codigo.getText().toString();
                                searchTask = new ProductSearchTask(CargaRapidaRemisionActivity.this);
                                // Searches started from the edit text pass 1 as the last argument
                                // to searchProducts. The search view and the first search pass 3.
                                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                // Returning false here leaves the editor action unhandled while
                                // the search runs.
                                return handled;
                            }
                        } else {
                            if (selectedProduct == null) return handled;
                            //obtiene el valor escrito en el edittext codigo
                            String cadena = codigo.getText().toString();
                            //parsear de String a double el nuevo valor del producto
                            double new_cantidad;
                            try {
                                new_cantidad = Double.parseDouble(cadena);
                            } catch (NumberFormatException e) {
                                codigo.selectAll();
                                Toast.makeText(CargaRapidaRemisionActivity.this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
                                return true;
                            }

                            //DEBEN COINCIDIR CON LA CANTIDAD DE INCREMENTOS O MULTIPLOS DE BULTO
                            boolean endvalidate = true;
                            // Quantities are checked only when validarCantidad is "1". incrementar
                            // "1" checks against incremento and "2" checks against the bulto. With
                            // a bulto of "6", entering 14 leaves a remainder of 2 and is rejected,
                            // while 12 passes. An increment or bulto of 0 rejects every
                            // quantity. If the value cannot be parsed, the error is
                            // logged and the quantity is accepted.
                            if(validarCantidad.equals("1")){
                                switch (incrementar){
                                    //UNIDAD
                                    case "1":
                                        try {
                                            BigDecimal inc = new BigDecimal(selectedProduct.incremento.trim());
                                            if(inc.signum() == 0 || BigDecimal.valueOf(new_cantidad).remainder(inc).signum() != 0){
                                                endvalidate = false;
                                            }
                                        }catch(Exception e){
                                            Log.e("Wizard2","No se pudo optener el incremento unidad");
                                        }
                                        break;
                                    //BULTO
                                    case "2":
                                        try {
                                            if(new_cantidad % Double.parseDouble(selectedProduct.getBulto()) != 0){
                                                endvalidate = false;
                                            }
                                        }catch(Exception e){
                                            Log.e("Wizard2","No se pudo optener el incremento bulto");
                                        }
                                        break;
                                }
                                //si no cumple la validacion la cantidad pasa a 0
                                new_cantidad = endvalidate==false ? 0 : new_cantidad;
                            }
                            //valores default
                            boolean handProd = true, handCant = true, handTot = true, isnew = true;
                            double mot = 0;
                            //si se ingreso una cantidad 0, se quita el producto seleccionado de la lista de productos a remitir
                            for (int i = 0; i < productos.size(); i++) {
                                if (productos.get(i).getIdentificador().equals(selectedProduct.getIdentificador())) {
                                    // el producto ya existe en el carrito.
                                    handProd = false;
                                    // Entering 0 for a product already in the cart removes it.
                                    // itemCount and countedCodes are decremented only when the
                                    // id is tracked.
                                    if (new_cantidad == 0) {
                                        String id = productos.get(i).getIdentificador();
                                        if (itemCount != 0 && countedCodes.contains(id)) {
                                            itemCount--;
                                            countedCodes.remove(id);
                                        }

                                        //actualiza el total
                                        mot = -Double.parseDouble(productos.get(i).priceoriginal);

                                        //lista de productos remitidos
                                        productos.remove(productos.get(i));

                                        //notifica mediante un toast que el producto se quitó
                                        Toast.makeText(CargaRapidaRemisionActivity.this, "El producto " + selectedProduct.getIdentificador() + " | " + selectedProduct.getName() + " se quitó de la devolución", Toast.LENGTH_SHORT).show();
                                        isnew = false;

                                    } else {
                                        //controlar que la cantidad del producto no exceda a la original. Se obtiene el valor parseado
                                        double dbl_aux = Double.parseDouble(productos.get(i).getNumber());

                                        //si el producto ya existe se suma el actual
                                        dbl_aux += new_cantidad;
                                        if (dbl_aux > Double.parseDouble(productos.get(i).getNumberorigin())) {
                                            HelperApp.showMaxQuantityMessage(CargaRapidaRemisionActivity.this, productos.get(i).getNumberorigin(), "remitir");
                                            handTot = false;
                                            break;
                                        } else {
                                            //actualiza la cantidad del producto existente
                                            productos.get(i).setNumber(HelperApp.formatNumber(CargaRapidaRemisionActivity.this, String.valueOf(dbl_aux)));
                                        }
                                    }
                                    break;
                                }
                            }

                            //Si el producto nunca se agrego
                            //El valor de arranque de la variable es true, al finalizar el FOR se valida y se agrega el producto si es necesario
                            if (handProd) {
                                if (new_cantidad == 0) {
                                    String id = selectedProduct.getIdentificador();
                                    if (itemCount != 0 && countedCodes.contains(id)) {
                                        itemCount--;
                                        countedCodes.remove(id);
                                    }
                                    if (endvalidate) {
                                        Toast.makeText(CargaRapidaRemisionActivity.this, "Debe ingresar un valor distinto de 0", Toast.LENGTH_LONG).show();
                                    } else {
                                        String msg = getString(R.string.txt_error_value_cant);
                                        int color = getResources().getColor(R.color.toast_error);
                                        HelperApp.showToast(color, CargaRapidaRemisionActivity.this, msg);
                                    }
                                    codigo.setText("");

                                    // handTot is still true here, so the block below sets
                                    // code_mode back to true and only refreshes the totals.
                                    code_mode = false;
                                    handProd = false;
                                    handCant = false;
                                } else {
                                    if (new_cantidad > Double.parseDouble(selectedProduct.getNumberorigin())) {
                                        HelperApp.showMaxQuantityMessage(CargaRapidaRemisionActivity.this, selectedProduct.getNumberorigin(), "remitir");
                                        handTot = false;
                                    } else {
                                        //actualiza el total
                                        mot = Double.parseDouble(selectedProduct.priceoriginal);
                                        // The number is stored exactly as typed, for example
                                        // "2.50". At this point the validated value is non-zero,
                                        // so it equals what was typed.
                                        selectedProduct.setNumber(cadena);
                                        selectedProduct.setEnable("N");

                                        productos.add(selectedProduct);
                                    }
                                }
                            }
                            //actualiza el total y items
                            if (handTot) {
                                code_mode = true;
                                // When handCant is true, addOrReplaceProduct recomputes total from
                                // productos and sets itemCount to the list size afterwards.
                                total += mot;
                                itemCount += handProd ? 1 : 0;
                                if (handCant) {
                                    // For a removed product isnew is false and the product is no
                                    // longer in the list, so nothing is added back.
                                    addOrReplaceProduct(productos, selectedProduct, isnew, 0);
                                    //notifica los cambios en el adapter para que se actualice la lista
                                    adapter.notifyDataSetChanged();
                                    setCodeEntryMode(true);
                                    clearSearchResults();
                                    hasChanges = true;
                                }
                                updateTotals();
                            }
                        }
                    } else {
                        codigo.requestFocus();
                        codigo.selectAll();
                        Toast.makeText(CargaRapidaRemisionActivity.this, "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        //limpia el edittext codigo
        codigo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearSearchFocus();

                    codigo.requestFocus();
                    // A touch inside the right padding area clears the field, and if it was
                    // already empty, it also returns to code mode. Returning true on ACTION_UP
                    // consumes the event, so the click listener does not run for this touch.
                    if (event.getX() - (codigo.getMeasuredWidth() - codigo.getPaddingRight()) >= 0) {
                        if (codigo.length() == 0) {
                            setCodeEntryMode(true);
                            clearSearchResults();
                        }
                        codigo.selectAll();
                        codigo.setText("");
                    } else {
                        //si la busqueda devolvio un solo producto, lo selecciona
                        if (adapter.products != null && adapter.products.size() == 1) {
                            selectedProduct = adapter.products.get(0);
                            setCodeEntryMode(false);
                        }
                    }
                    setKeyboardVisible(true);
                    return true;
                }
                return false;
            }
        });
        codigo.setSelectAllOnFocus(true);

        codigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // decimalDigits is -1 until a '.' is read; after that it counts changes since the
                // point. Typing "5", "5.", "5.2", "5.23" gives -1, 1, 2 and then 3. At "5.23" a
                // length filter of 4 is set, which stops a third decimal; a '.' lifts it again (the
                // field has no filter of its own).
                if (editable.length() > 0) { // solo cuando se ingresaron datos en el campo
                    //Obtenemos el texto del edit text.
                    String input_text = codigo.getText().toString();
                    char lastchar = UiHelpers.charFromEditableEnd(editable, 1, input_text);
                    if (lastchar == '.') {
                        decimalDigits = 0;
                        codigo.setFilters(new InputFilter[0]);
                    }
                    //Si estamos ingresando valores decimales contamos cuantos lleva el campo
                    if (decimalDigits >= 0 && input_text.contains(".")) {
                        //verifica si ya se ingresaron 2 decimales
                        if (decimalDigits == 2){
                            //Limita la cantidad de caracteres ingresados
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(editable.length());
                            codigo.setFilters(FilterArray);
                        }
                        decimalDigits++;
                    }

                    if (code_mode && search_enabled) {
                        search_from_edittext = true;
                        query = input_text;
                        searchTask = new ProductSearchTask(CargaRapidaRemisionActivity.this);
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        //al borrar se ajusta el contador de decimales y el limite de caracteres
        codigo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && !UiHelpers.isTextEmpty(codigo)) {
                    decimalDigits--;
                    //Limita la cantidad de caracteres ingresados
                    InputFilter[] FilterArray = new InputFilter[1];
                    // This replaces the fixed-length filter set after two decimals, so more
                    // characters can be typed again.
                    FilterArray[0] = new InputFilter.LengthFilter(codigo.getMaxEms());
                    codigo.setFilters(FilterArray);
                    if (UiHelpers.charFromStringEnd(codigo.getText().toString(),1)=='.'){
                        decimalDigits = 1;
                    }
                }
                return false;
            }
        });

        //toolbar
        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("CARGA RÁPIDA");
        setSupportActionBar(toolbar);

        //totales
        totales = (TextView) findViewById(R.id.totales);
        txt_codigo = (TextView) findViewById(R.id.txt_codigo);
        txt_identificador = (TextView) findViewById(R.id.txt_identificador);

        //cajas
        if (this.flag.contains("opcion1") || this.flag.contains("rwsdemo")) {
            totales.setText("Total: " + HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol() + "0 | Ítems: 0 | Cajas: 0");
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_carga_rapida, menu);

        //inicia buscador
        searchItem = menu.findItem(R.id.action_search);

        //contador
        item_count = menu.findItem(R.id.item_count);
        // The badge layer of this LayerDrawable is replaced in updateTotals.
        icon = (LayerDrawable) item_count.getIcon();
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            ImageView searchButton = ((ImageView) searchView.findViewById(R.id.search_button));
            searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            //pasa al modo codigo si se hace click sobre el boton de la lupa
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCodeEntryMode(true);
                    clearSearchResults();
                }
            });
            searchView.setOnQueryTextListener(this);
        }

        // The first search runs with the empty query set in onCreate.
        updateTotals();
        //realiza la primera busqueda
        searchTask = new ProductSearchTask(this);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the result and finishes, and super still receives the key.
        if (keyCode == event.KEYCODE_BACK) {
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            setKeyboardVisible(false);
            returnResult();
        } else if (id == R.id.item_count) {
            // The wizard opens only with a non-empty cart. Its result returns under request code
            // 1.
            if (productos.size() > 0) {
                clearSearchResults();
                setKeyboardVisible(false);

                //el wizard necesita un arraylist de productbasic para funcionar, para ello se hace lo siguiente.
                ArrayList<ProductMinModel> prodbasic = new ArrayList<>();

                for (int i = 0; productos != null && i < productos.size(); )
                    i = AppUtils.addProductAndSum(productos.get(i), prodbasic, i, 1);
                Intent ir = new Intent(this, Wizard_order_3_det_remision.class);
                ir.putExtra("cliente", cliente);
                ir.putParcelableArrayListExtra("productos min", prodbasic);
                ir.putExtra("usuario", usuario);
                ir.putExtra("remisiones", remision);
                ir.putExtra("presupuesto", presupuesto);
                ir.putExtra("mode", mode);
                ir.putExtra("isacopio", isAcopio);
                ir.putExtra("home", home);
                ir.putExtra("cantidadpaginacion", "1");
                ir.putExtra("orden", "12");
                startActivityForResult(ir, 1);
            } else {
                HelperApp.showMessage(this, getString(R.string.cant_carrito_diferente_cero));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public final class ProductSearchTask extends AsyncTask<Integer, Void, ArrayList<ProductModel>> {
        public final Context context;
        public ProgressWaitDialog progressDialog;
        private final String taskQuery = query;

        /**
         * Constructor.
         * @param context
         */
        public ProductSearchTask(final Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<ProductModel> doInBackground(Integer... params) {
            // The query is captured when the task is created. Several tasks can run at once on
            // the thread pool, and only the latest one applies its results.
            return HelperApp.filterProducts(CargaRapidaRemisionActivity.this, productosTodos, estados, taskQuery, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false, false, false, false, false, false, params[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressWaitDialog(context, "", false);
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public void onCancel() {
                    // This cancels the task stored last in searchTask, which may not be the task
                    // that owns this dialog.
                    searchTask.cancel(true);
                }
            };
            // The wait dialog is shown only when live search is off; dismiss is called in every
            // case.
            if (!search_enabled){
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ProductModel> products) {
            if (searchTask != this) {
                progressDialog.dismiss();
                return;
            }
            searchResults = products;

            searchResultsCopy = new ArrayList<>(searchResults);
            // This local list shadows the activity's productos field. The cart is reached through
            // CargaRapidaRemisionActivity.this.productos.
            List<ProductModel> productos = searchResults;
            //si se ejecuto la busqueda con el boton entonces se activa el modo que permite quitar productos
            if (!search_from_edittext) {
                setCodeEntryMode(true);
            }
            if (productos.size() <= 0) {
                clearSearchResults();
                //si el edittext existe se borra se selecciona y se abre el teclado
                if (!search_from_edittext) {
                    codigo.setText("");
                    codigo.requestFocus();
                    setKeyboardVisible(true);
                }
            } else {
                //recorre los productos cargados buscando los que aparecen en la busqueda actual y los agrega al count list
                if (CargaRapidaRemisionActivity.this.productos != null) {
                    List<String> names = new ArrayList<String>();

                    for (ProductModel producto_selec : CargaRapidaRemisionActivity.this.productos) {
                        // A cart id is appended only when countedCodes does not already hold it.
                        if (!countedCodes.contains(producto_selec.getIdentificador())) {
                            countedCodes.add(producto_selec.getIdentificador());
                        }

                        //compara los productos almacenados con la busqueda actual, si existe actualiza la cantidad ingresada
                        for (int i = 0; i < searchResults.size(); i++) {
                            ProductModel encontrado = searchResults.get(i);
                            if (!producto_selec.getIdentificador().equals(encontrado.getIdentificador())) {
                                if (!names.contains(producto_selec.getIdentificador())) {
                                    names.add(producto_selec.getIdentificador());
                                }
                                continue;
                            }
                            //si el producto es nuevo se copian los rubros y se actualiza el producto guardado
                            if(producto_selec.isnew){
                                countedCodes.remove(producto_selec.getIdentificador());
                                producto_selec.rubro = encontrado.rubro;
                                producto_selec.subrubro = encontrado.subrubro;
                                producto_selec.especie = encontrado.especie;
                                producto_selec.subespecie = encontrado.subespecie;
                                countedCodes.add(producto_selec.getIdentificador());
                                encontrado = producto_selec;
                            }

                            //actualiza la cantidad
                            encontrado.setNumber(producto_selec.getNumber());
                            encontrado.setEnable("N");

                            try {
                                double dto = producto_selec.dto, dto1 = producto_selec.dto1,
                                        dto2 = producto_selec.dto2, dto3 = producto_selec.dto3,
                                        dto4 = producto_selec.dto4;

                                //solo se recalcula si cambiaron las bonificaciones, el precio o los descuentos
                                if (bonusSave != Double.parseDouble(cliente.getBonifica()) || bonusSave1 != Double.parseDouble(cliente.getBon1()) ||
                                        bonusSave2 != Double.parseDouble(cliente.getBon2()) || !encontrado.price.equals(producto_selec.price) ||
                                        encontrado.dto != dto || encontrado.dto1 != dto1 ||
                                        encontrado.dto2 != dto2 || encontrado.dto3 != dto3 ||
                                        encontrado.dto4 != dto4) {

                                    int tipo_pre = producto_selec.modifprecio;
                                    String price = encontrado.price;
                                    // With modifprecio 1 the price stored in the cart wins; with
                                    // any other value the price from the search result is used.
                                    if (tipo_pre == 1) {
                                        price = producto_selec.price;
                                    }

                                    double priceiva = Double.parseDouble(price);

                                    double[] tiposdescuento = HelperApp.applyDiscounts(CargaRapidaRemisionActivity.this, priceiva, dto, dto1, dto2, dto3, dto4, producto_selec.getDesprea(), producto_selec.getDtopromo());
                                    double preciofinal = tiposdescuento[0];
                                    double neto = priceiva - tiposdescuento[1];

                                    // Builds the discount label: the net price, then each non-zero
                                    // discount, the first one after " | " and the rest after "+",
                                    // and the pre-authorized discount last unless it is "0". With
                                    // a net of 80, dto 10 and dto2 5, it reads "$" plus the
                                    // formatted 80, then " | 10%+5%".
                                    String rcm = "$" + HelperApp.formatAmount(CargaRapidaRemisionActivity.this, neto) + (dto != 0 ? " | " + HelperApp.formatNumber(CargaRapidaRemisionActivity.this, String.valueOf(dto)) + "%" : "") + (dto1 != 0 ? (dto == 0 ? " | " : "+") + HelperApp.formatNumber(CargaRapidaRemisionActivity.this, String.valueOf(dto1)) + "%" : "") + (dto2 != 0 ? ((dto == 0 && dto1 == 0) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaRemisionActivity.this, String.valueOf(dto2)) + "%" : "") + (dto3 != 0 ? ((dto == 0 && dto1 == 0 && dto2 == 0) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaRemisionActivity.this, String.valueOf(dto3)) + "%" : "") + (dto4 != 0 ? ((dto == 0 && dto1 == 0 && dto2 == 0 && dto3 == 0) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaRemisionActivity.this, String.valueOf(dto4)) + "%" : "") + (producto_selec.getDesprea().equals("0") ? "" : ((dto == 0 && dto1 == 0 && dto2 == 0 && dto3 == 0 && dto4 == 0) ? " | " : "+") + HelperApp.formatNumber(CargaRapidaRemisionActivity.this, producto_selec.getDesprea()) + "%");

                                    //bonificaciones del cliente sobre el precio con descuentos
                                    double desct = priceiva - neto;
                                    double bon = bonusSave / 100 * desct;
                                    double resto = desct - bon;
                                    double bon1 = bonusSave1 / 100 * resto;
                                    double bon2 = bonusSave2 / 100 * (resto - bon1);
                                    //el producto no aplica bonificaciones
                                    if (producto_selec.getApboni().equals("0")) {
                                        bon2 = 0;
                                        bon1 = 0;
                                        bon = 0;
                                    }

                                    double ivaimporte = 0;
                                    //con un descuento del 100% se mantiene el precio calculado
                                    if(dto != 100 && dto1 !=100 && dto2 != 100 && dto3 !=100 && dto4 != 100) {
                                        double netobonificado = StringViewUtils.subtractAll(desct, bon, bon1, bon2);
                                        //se aplica el IVA y los impuestos internos
                                        ivaimporte = encontrado.iva * netobonificado / 100;
                                        preciofinal = netobonificado + ivaimporte + encontrado.impinternos;
                                    }
                                    encontrado.price = price;
                                    encontrado.descuentos = rcm;
                                    encontrado.setDescription(String.valueOf(preciofinal));
                                    encontrado.priceoriginal = String.valueOf(preciofinal);
                                    encontrado.dto = dto;
                                    encontrado.dto1 = dto1;
                                    encontrado.dto2 = dto2;
                                    encontrado.dto3 = dto3;
                                    encontrado.dto4 = dto4;
                                    encontrado.modifdto = producto_selec.modifdto;
                                    encontrado.modifprecio = producto_selec.modifprecio;
                                    encontrado.iva_importe = String.valueOf(ivaimporte);
                                }
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                            }
                            //se agrega el elemento al listado de productos luego de actualizar la cantidad
                            if (producto_selec.isnew && (!productos.contains(producto_selec))) {
                                searchResults.add((i + 1), producto_selec);
                            }
                            break;
                        }
                    }
                }

                /**Aqui se configura el tipo de layout que va a tener el producto**/
                if (adapter == null) {
                    // The adapter is created once around the first result list. Later searches
                    // only swap its products reference.
                    adapter = new ProductAdapter4(4, productos, mostrarstock, cajaProducto, etiquetas, remision != null ? remision.getBoniRec() : new ArrayList<>(), cliente, isAcopio, codigoempresa, false, "", "");
                    reciclador.removeAllViews();
                    reciclador.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.bonusPercent = Double.valueOf(bonusSave);
                    adapter.bonusPercent = 0.0;
                    //se actualiza en el adapter la lista de productos encontrada por la query
                    adapter.products = productos;
                    adapter.notifyDataSetChanged();
                }
                // Totals are refreshed here only when the cart has items.
                if (itemCount != 0)
                    updateTotals();

                // A single result from a non-live search is selected right away for quantity
                // entry.
                if (!search_from_edittext && productos.size() == 1) {
                    selectedProduct = productos.get(0);
                    setCodeEntryMode(false);
                }

            }
            progressDialog.dismiss();
        }
    }

    /*****
     * PRODUCT ADAPTER LISTENER
     *******/
    @Override
    public final void onProductAction(String action, String identificador) {
    }

    @Override
    public final int getPriceType() {
        return 9;
    }

    @Override
    public final UsuarioModel getUsuario() {
        return usuario;
    }
}
