/*
 * Runs a quick-entry screen where a seller adds products to a client's order or budget by typing
 * product codes or searching by text, then sets a quantity and up to five discounts for each line.
 * onCreate reads the client, user and company settings from the intent and the app database, and
 * loadOrderOrBudget rebuilds the cart (listaproductoscurso) from the saved order or budget record.
 * Typing or searching starts a ProductSearchTask, whose onPostExecute merges the results with the
 * cart and shows them in a ProductAdapter. Choosing a row switches setModo to quantity entry, and
 * the quantity dialog's values flow through applyProductChanges and updateCartItems, which rewrite
 * cart lines, the total and the badge. saveAndExit and the cart menu item write the cart back into
 * the saved record before leaving or opening the detail screen.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import adaptadores.UiHelpers;
import adaptadores.ClickDispatcher;
import adaptadores.ProductAdapter;
import adaptadores.StringViewUtils;
import app.async.TourRunner;
import androidx.core.content.ContextCompat;
import config.CommonUtils;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.BadgeDrawable;
import helper.DecimalInputFilter;
import helper.HelperApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import modelos.BonificacionRecargo;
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
 * Serves as the search view's query listener and as the ProductAdapter's ProductActions host. The
 * adapter rows call back into onCostClick, getUsuario, getMode and the other overrides near the
 * end of the class.
 */
public class CargaRapidaActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductAdapter.ProductActions {

    /**
     * A condition fragment passed to the AppDatabase discount-group queries. onCreate sets it to
     * "" when DESPREAUTCOMPARTIR is enabled, and otherwise to " AND empresa=" plus the company
     * code, so that code "7" gives " AND empresa=7". It is static, so every instance of this
     * screen shares the value last written.
     */
    public static String condicionempresadespreaut;
    /**
     * The most recent search task. Instant search and the code field keep it so that a newer
     * search can cancel one still running.
     */
    public ProductSearchTask searchTask;
    /**
     * Raw result of the last AppDatabase.queryProducts call, written on the background thread
     * before it is converted into ProductModel rows.
     */
    public List<Object> resultadoBusqueda;
    public String companyCode;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    /**
     * Filter list handed to queryProducts; onCreate fills it with the single value "1".
     */
    public ArrayList<String> filtros;
    /**
     * Identifiers of the cart lines counted in itemCount. Code that adds or removes a line checks
     * this list first, so that each identifier changes the count once.
     */
    public ArrayList<String> array_count;
    /**
     * The cart: the lines that will be written into the order or budget record. Its objects may be
     * the same instances shown in the list, so editing a row can edit the cart line too.
     */
    public ArrayList<ProductModel> listaproductoscurso;
    /**
     * Rows of the last search. After onPostExecute the adapter's products field refers to this
     * same list, so changing either one changes both.
     */
    public List<ProductModel> productos;
    /**
     * A copy of the last search results, used by applyProductChanges to read a row's discounts
     * before the current edit.
     */
    public List<ProductModel> productosOriginales;
    public RecyclerView reciclador;
    public ProductAdapter recicladorAdapter;
    /**
     * Stock display option from the intent, passed unchanged to each ProductAdapter built here.
     */
    public int mostrarStock;
    public String[] etiquetas;
    public String tenantConfig;
    /**
     * A flag string from the intent, read by character position. Index 9 chooses code-based search
     * and the shown code, and index 10 also enables showing a code.
     */
    public String cajaProducto;
    public boolean isAcopio;
    /**
     * true while codigo_edittext takes a product code, false while it takes a quantity for
     * itemSeleccionado; setModo switches it.
     */
    public boolean modo_carga;
    /**
     * true when the next search is a text search, which makes ProductSearchTask use query type 3.
     */
    public boolean buscar_texto;
    /**
     * The product that quantity mode applies to, set by selectProduct, by a single search hit, or
     * by submitting a one-row list.
     */
    public ProductModel itemSeleccionado;
    /**
     * Sum of unit price times quantity over the cart and CommonUtils.sharedValue; only
     * recalculateTotal writes it.
     */
    public double total;
    public TextView totales;
    public TextView txt_codigo;
    public TextView tvCodBarras;
    /**
     * Passed through to the detail screen as the "home" extra.
     */
    public int home;
    /**
     * Only one of pedido and presupuesto is set, by loadOrderOrBudget according to the
     * tipoComprobante extra. Several methods pick whichever of them is non-null.
     */
    public PedidoModel pedido;
    public EditText txtDto;
    public PresupuestoModel presupuesto;
    public EditText txtDto2;
    public String modoextra;
    public EditText txtDto3;
    /**
     * Quantity step rule from the intent: "1" checks multiples of the product's incremento and "2"
     * checks multiples of its bulto. Any other value skips the check.
     */
    public String incrementar;
    public EditText txtDto4;
    public EditText txtDto5;
    /**
     * Set once any cart change goes through updateCartItems, or when the detail screen returns OK.
     * saveAndExit uses it to choose between RESULT_OK and RESULT_CANCELED.
     */
    public boolean hayCambios;
    public EditText txtCantidad;
    /**
     * The approval screen's result values: diferencia and descuento choose the special discount
     * written into the approved lines, and mapsids maps identifiers to approved quantities.
     */
    public double diferencia;
    public String codigo_buscar;
    public double descuento;
    /**
     * The open quantity dialog. adjustSoftInputMode reads its window, so it must have been created
     * by showQuantityDialog first.
     */
    public AlertDialog dialogProducto;
    public HashMap<String, Double> mapsids;
    /**
     * The view of the row or dialog being edited. showItemOptions and showDiscountDialogForView
     * set it, and applyProductChanges reads the identifier, card and price views from it.
     */
    public View dialogView;
    /**
     * Counts the characters typed after a '.' in each discount field, with -1 meaning that no '.'
     * has been typed yet. The watchers use it to stop input two digits after the point.
     */
    public int decimales_dto;
    public int decimales_dto2;
    public int decimales_dto3;
    public int decimales_dto4;
    public int decimales_dto5;
    /**
     * Instant search setting ("buscar" config). When true, typing in the search view or the code
     * field starts searches without a submit.
     */
    public boolean busquedaInstantanea;
    /**
     * true while a search comes from typing rather than from a submit. onPostExecute then leaves
     * the search open and does not auto-select a single result.
     */
    public boolean buscoporcodigo;
    /**
     * Whether the client has per-product discount groups. It turns on the grouping of quantities
     * by discount group in updateCartItems.
     */
    public boolean tiene_descuento_por_producto;
    public TextInputEditText codigo_edittext;
    /**
     * 3 for an order, 2 for a budget. It is set in onCreate and returned by getMode.
     */
    public int operacion;
    public TextInputLayout codigoLayout;
    public MenuItem menu_item;
    public MenuItem searchItem;
    public ProgressBar progressBar;
    public SearchView searchView;
    public String moneda;
    public String consulta;
    public Snackbar snackbar;
    public Toolbar toolbar;
    /**
     * The cart menu icon. Its ic_badge layer shows itemCount; it stays null until
     * onCreateOptionsMenu runs.
     */
    public LayerDrawable icon;
    /**
     * Labels of the row options menu, rebuilt on each showItemOptions call. ItemActionListener
     * gets the chosen index.
     */
    public String[] dialogoitems;
    /**
     * Number of counted cart lines, including the shared value's entries that onCreate adds at
     * start.
     */
    public int itemCount;
    /**
     * A key built from the quantity and discount fields. markDiscountField compares each field
     * against it.
     */
    public String discountText = "";
    /**
     * Client-level bonifications applied in cascade after the line discounts. Each one is a
     * percent of what the previous one left.
     */
    public double bonificacion1 = 0.0;
    public double bonificacion2 = 0.0;
    public double bonificacion3 = 0.0;
    /**
     * "1" turns on quantity validation in applyProductChanges; the value comes from the intent in
     * onCreate.
     */
    public String user_validarcantidad = "0";
    /**
     * Counts the characters typed after '.' in the code/quantity field, with -1 meaning no '.'
     * seen. setModo and showQuantityDialog reset it.
     */
    public int codigo_decimales = -1;
    /**
     * CODPRODALFA setting: "1" lets codes be typed as text, and any other value gives a numeric
     * keyboard.
     */
    public String codigo_alfa = "";
    /**
     * Product ordering code passed to queryProducts, mapped from ORDPRODDEF in onCreate; it stays
     * "" when the setting is missing or unmapped.
     */
    public String ordprod = "";
    /**
     * CR_CCB setting: the number of characters after which the code field searches by itself. 0
     * turns that search off.
     */
    public int cuantos_caracteres_buscar = 0;
    /**
     * Set while a submit is handled, so that onQueryTextChange does not start a second search for
     * the same text.
     */
    public boolean buscando = false;

    /**
     * Handles the search view's submit. With instant search off, the search only closes, and a
     * list with exactly one row selects that row and switches to quantity mode. With instant
     * search on, a non-empty query starts a text search at once, with no delay; an empty one does
     * nothing.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        buscando = true;
        buscoporcodigo = false;
        if (!busquedaInstantanea) {
            clearSearchFocus();
            buscar_texto = false;
            List<ProductModel> products = recicladorAdapter.products;
            if (products != null && products.size() == 1) {
                itemSeleccionado = recicladorAdapter.products.get(0);
                setModo(false);
            }
        } else if (query.length() != 0) {
            consulta = query;
            buscar_texto = true;
            searchTask = new ProductSearchTask(this, false);
            // The task reads consulta and buscar_texto from the activity when it runs, so both
            // must be set before it starts. Request code 0 is the only code onPostExecute acts on.
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            clearSearchFocus();
            // Only this branch clears buscando again; with instant search off the flag stays set,
            // which onQueryTextChange ignores anyway.
            buscando = false;
        }
        return true;
    }

    /**
     * Writes the cart into the saved order or budget record and returns to the caller. The promo
     * extras received in the intent go back unchanged, along with array_count.
     */
    public final void saveAndExit() {
        ArrayList array_alcarrito = new ArrayList<>();
        int i = 0;
        // AppUtils.addProductAndSum returns the next index to read, and the loop moves on by that
        // value. It goes through every cart line as ProductMinModel entries in array_alcarrito.
        while (listaproductoscurso != null && i < listaproductoscurso.size()) {
            i = AppUtils.addProductAndSum(listaproductoscurso.get(i), array_alcarrito, i, 1);
        }

        // The intent must carry tipoComprobante. Any value other than "presupuesto" is stored as
        // an order, under the ".wizard_order_2_pro" screen tag.
        if (!getIntent().getStringExtra("tipoComprobante").equals("presupuesto")) {
            pedido.productMinModel = (ProductMinModel[]) array_alcarrito.toArray(new ProductMinModel[array_alcarrito.size()]);
            String json = new Gson().toJson(pedido);
            AppDatabase.getInstance(this).insertReporte("pedido", json, ".wizard_order_2_pro", cliente.getIdentificador(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        } else {
            presupuesto.productMinModel = (ProductMinModel[]) array_alcarrito.toArray(new ProductMinModel[array_alcarrito.size()]);
            String json = new Gson().toJson(presupuesto);
            AppDatabase.getInstance(this).insertReporte("presupuesto", json, ".wizard_presupuesto_2_pro", cliente.getIdentificador(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        }
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("array_count", array_count);
        resultIntent.putExtra("promo_query",getIntent().getStringExtra("promo_query"));
        resultIntent.putStringArrayListExtra("promo_filtros",getIntent().getStringArrayListExtra("promo_filtros"));
        resultIntent.putStringArrayListExtra("promo_titulos",getIntent().getStringArrayListExtra("promo_titulos"));
        resultIntent.putStringArrayListExtra("promo_titulos_checkeds",getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
        resultIntent.putExtra("promo_alltitulos_checkeds",getIntent().getBooleanExtra("promo_alltitulos_checkeds",false));
        resultIntent.putExtra("promo_searchcode",getIntent().getBooleanExtra("promo_searchcode",false));

        // The result intent is sent in both cases; only the code tells the caller whether anything
        // was changed.
        if (hayCambios) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    /**
     * Empties the adapter's list in place. After a search, that list is also productos, so
     * productos becomes empty as well, while productosOriginales keeps its separate copy.
     */
    public final void clearItems() {
        List<ProductModel> products = recicladorAdapter.products;
        if (products != null) {
            products.clear();
            recicladorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the shared input field between code entry (true) and quantity entry (false). It
     * clears the text and sets the keyboard type, the caption and the hint in each case.
     */
    public final void setModo(boolean modo) {

        if (modo) {  // SECTOR BUSQUEDA POR CODIGO
            modo_carga = true;
            codigo_edittext.setText("");
            codigo_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            codigoLayout.setHint("Buscar por Código");

            // Overrides the text input type just set: codes are text only when CODPRODALFA is "1".
            if (codigo_alfa.equals("1"))
                codigo_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            else
                codigo_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

            txt_codigo.setText("CÓDIGO");
            // The caption's tag mirrors modo_carga: "0" for code entry and "1" for quantity entry.
            txt_codigo.setTag("0");
            tvCodBarras.setVisibility(View.GONE);
        }
        else { // SECTOR BUSQUEDA POR CANTIDAD
            modo_carga = false;
            codigo_edittext.setText("");
            // Quantities may be decimal, so the keyboard allows a point.
            codigo_edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            txt_codigo.setText("CANTIDAD");
            codigoLayout.setHint("Ingresar cantidad");
            txt_codigo.setTag("1");
            // A quantity starts with no '.' seen, which resets the decimal counter of the
            // code/quantity field.
            codigo_decimales = -1;
            if (itemSeleccionado != null){
                String identificador = "";
                try {
                    String codigo;
                    // Character 9 of cajaProducto chooses the code shown under the field: the
                    // identifier before any "_" suffix, or the product's alphanumeric code. If
                    // neither character 9 nor 10 is "1", no code is shown. Example: with character
                    // 9 "1" and identifier "123_ab", the label reads "Cod: 123".
                    if (cajaProducto.substring(9, 10).equals("1")) {
                        codigo = itemSeleccionado.getIdentificador().split("_")[0];
                    } else {
                        codigo = itemSeleccionado.getCodAlfa();
                    }
                    identificador = codigo;
                    if (!cajaProducto.substring(9, 10).equals("1") && !cajaProducto.substring(10, 11).equals("1")) {
                        identificador = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                codigoLayout.setHint("Ingresar cantidad");
                tvCodBarras.setVisibility(View.VISIBLE);
                tvCodBarras.setText("Cod: " + identificador);
            }

        }

    }

    /**
     * Collapses the search view. searchView is set only in onCreateOptionsMenu, so this must not
     * run before the menu exists.
     */
    public final void clearSearchFocus() {
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    /**
     * Returns the first cart line with exactly this identifier, or null. As a side effect, it
     * marks the found line "S", the not-in-cart state.
     */
    public final ProductModel findCartProductByCode(String code) {
        for (int i = 0; i < listaproductoscurso.size(); i++) {
            if (listaproductoscurso.get(i).getIdentificador().equals(code)) {
                listaproductoscurso.get(i).setEnable("S");
                return listaproductoscurso.get(i);
            }
        }
        return null;
    }

    /**
     * Fills listaproductoscurso from the saved record for this client, user and company, or starts
     * an empty order or budget. The caller must have set listaproductoscurso to a list first,
     * because the loop adds into it.
     */
    public final void loadOrderOrBudget() {
        AppDatabase db = AppDatabase.getInstance(this);
        if (!getIntent().getStringExtra("tipoComprobante").equals("presupuesto")) {
            Cursor cursor = db.queryReporte("pedido",
                    cliente.getIdentificador(), cliente.getIdweb(),
                    usuario.getIdentificador(),
                    usuario.getPermisos().codigoempresa);
            // Only the first row of the cursor is used, and its column 0 holds the record's JSON.
            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(0);
                pedido = (PedidoModel) StringViewUtils.parseJson(PedidoModel.class, json);
                ArrayList productos_minimos = new ArrayList<>(Arrays.asList(pedido.productMinModel));
                int j = 0;
                // UiHelpers.addProductAndSum returns the index to continue from, and the loop
                // follows that index. Each stored minimal product becomes a cart line.
                while (j < productos_minimos.size()) {
                    j = UiHelpers.addProductAndSum((ProductMinModel) productos_minimos.get(j), listaproductoscurso, j, 1);
                }
            } else {
                // A new order gets three general bonifications, under codes "001", "101" and
                // "201", taken from the client. The find checks keep any code from being added
                // twice.
                pedido = new PedidoModel();
                if (pedido.findBoniRec("001") == null) {
                    // Uses the client's second bonification when it is above zero, and the general
                    // one otherwise. Example: boni2 "5" gives 5.0, while boni2 "0" with bonifica
                    // "3" gives 3.0. A non-numeric value throws NumberFormatException.
                    Double numero = Double.parseDouble(cliente.getBoni2()) > 0 ? Double.parseDouble(cliente.getBoni2()) : Double.parseDouble(cliente.getBonifica());
                    BonificacionRecargo bonificacionRecargo = new BonificacionRecargo("001", "B", "GEN", "0", numero);
                    pedido.addBoniRec(bonificacionRecargo);
                }
                if (pedido.findBoniRec("101") == null) {
                    Double numero = Double.parseDouble(cliente.getBon1());
                    BonificacionRecargo bonificacionRecargo = new BonificacionRecargo("101", "B", "GEN", "0", numero);
                    pedido.addBoniRec(bonificacionRecargo);
                }
                if (pedido.findBoniRec("201") == null) {
                    Double numero = Double.parseDouble(cliente.getBon2());
                    BonificacionRecargo bonificacionRecargo = new BonificacionRecargo("201", "B", "GEN", "0", numero);
                    pedido.addBoniRec(bonificacionRecargo);
                }
            }
            if (cursor != null) cursor.close();
        }else {
            Cursor cursor;
            cursor = db.queryReporte("presupuesto", cliente.getIdentificador(), cliente.getIdweb(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(0);
                presupuesto = (PresupuestoModel) StringViewUtils.parseJson(PresupuestoModel.class, json);
                ArrayList productos_minimos = new ArrayList<>(Arrays.asList(presupuesto.productMinModel));
                int j = 0;
                while (j < productos_minimos.size()) {
                    j = UiHelpers.addProductAndSum((ProductMinModel) productos_minimos.get(j), listaproductoscurso, j, 1);
                }
            } else {
                // A new budget starts with no bonifications added.
                presupuesto = new PresupuestoModel();
            }
            if (cursor != null) cursor.close();

        }

    }

    /**
     * Hides the keyboard for both the quantity dialog and the activity. The cancel buttons of the
     * quantity and password dialogs call it, so dialogProducto must already exist.
     */
    public final void adjustSoftInputMode() {
        dialogProducto.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Makes the chosen row the target of quantity mode, then focuses the field and shows the
     * keyboard, so the next number typed is its quantity.
     */
    public final void selectProduct(ProductModel model) {
        clearSearchFocus();
        itemSeleccionado = model;
        setModo(false);
        codigo_edittext.requestFocus();
        HelperApp.showKeyboard(this);
    }

    /**
     * Applies a confirmed quantity and five discounts to the row whose identifier is shown in
     * dialogView. modo 1 adds a duplicate line instead of editing the row. Then it updates the
     * cart, the count, the prices and the list, and returns to code mode.
     */
    public final void applyProductChanges(int modo, String cantidad, String dtoTexto, String dto1Texto, String dto2Texto, String dto3Texto, String dto4Texto) {
        String dtoFormateado = HelperApp.formatNumber(this, dtoTexto);
        String dto1Formateado = HelperApp.formatNumber(this, dto1Texto);
        String dto2Formateado = HelperApp.formatNumber(this, dto2Texto);
        String dto3Formateado = HelperApp.formatNumber(this, dto3Texto);
        String dto4Formateado = HelperApp.formatNumber(this, dto4Texto);
        TextView cardNumber = (TextView) dialogView.findViewById(R.id.card_number);
        String identificador = ((TextView) dialogView.findViewById(R.id.identificador)).getText().toString();
        int position = 0;
        // Finds the edited row by identifier; position counts the rows skipped before it. Every
        // path leaves the loop right after the match, which is why the list can be changed inside
        // this for-each.
        for (ProductModel model : recicladorAdapter.products) {
            if (model.getName() == null || model.getIdentificador() == null || !model.getIdentificador().equals(identificador)) {
                position++;
                continue;
            }
            double cantidadIngresada = Double.parseDouble(cantidad);
            double ivaImporte = 0.0;
            String cantidadAplicada;
            boolean cantidadCorrecta;
            // The check runs only when user_validarcantidad is "1". If the increment or bulto
            // cannot be parsed, the quantity is accepted.
            if (user_validarcantidad.equals("1")) {
                if (incrementar.equals("1")) {
                    try {
                        BigDecimal decimal = new BigDecimal(String.valueOf(cantidadIngresada));
                        // BigDecimal remainder avoids binary rounding on decimal quantities.
                        // Example: 1.5 with incremento "0.5" leaves remainder 0.0, so it passes.
                        cantidadCorrecta = Double.parseDouble(decimal.remainder(new BigDecimal(model.incremento)).toString()) == 0.0;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento unidad");
                        cantidadCorrecta = true;
                    }
                } else if (incrementar.equals("2")) {
                    try {
                        // Bulto check: the quantity must be a whole multiple. Example: bulto "12"
                        // accepts 24 and refuses 18.
                        cantidadCorrecta = cantidadIngresada % Double.parseDouble(model.getBulto()) == 0.0;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                        cantidadCorrecta = true;
                    }
                } else {
                    cantidadCorrecta = true;
                }
                // An invalid quantity is refused with a message and the line keeps its quantity.
                // Example: with incremento "6", 12 is kept and 10 is refused.
                if (!cantidadCorrecta) {
                    HelperApp.showToast(R.color.toast_error, this, getString(R.string.txt_error_value_cant));
                    // The break skips every later step, but the list is still cleared and code
                    // mode restored after the loop.
                    break;
                }
                cantidadAplicada = cantidad;
            } else {
                cantidadAplicada = cantidad;
            }
            // modo 1 duplicates the row: a copy with a unique identifier made of the original
            // code, "_" and a random UUID. identificador is cut back to the base code for the
            // price lookup. Example: "123_x" becomes "123".
            if (modo == 1) {
                model = model.copy();
                model.isnew = true;
                model.setIdentificador(model.getIdentificador() + "_" + UUID.randomUUID().toString());
                if (identificador.contains("_")) {
                    identificador = identificador.substring(0, identificador.indexOf("_"));
                }
                // A client with no price list gets price "0" on the duplicate.
                if (cliente.getListapre().equals("")) {
                    model.price = "0";
                } else {
                    // The pricing cursor's column 0 is JSON with "precio", column 1 a percentage
                    // and column 2 a fixed price. A non-zero percentage wins over the fixed price.
                    // Example: precio 200 with 10 gives "180.0"; percentage 0 with fixed "150"
                    // gives "150".
                    Cursor cursor = AppDatabase.getInstance(this).getClientPricing(cliente, identificador, companyCode);
                    if (cursor != null && cursor.moveToNext()) {
                        try {
                            JSONObject object = new JSONObject(cursor.getString(0));
                            if (object.has("precio")) {
                                String precio = object.getString("precio");
                                double porcentaje = cursor.getString(1) == null ? 0.0 : Double.parseDouble(cursor.getString(1));
                                String precioFijo = cursor.getString(2) == null ? "" : cursor.getString(2);
                                if (porcentaje != 0.0) {
                                    precio = String.valueOf(Double.parseDouble(precio) - Double.parseDouble(precio) * porcentaje / 100.0);
                                } else if (!precioFijo.equals("")) {
                                    precio = precioFijo;
                                }
                                model.price = precio;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (cursor != null) cursor.close();
                }
            }
            try {
                // findDtoAuto returns the automatic discounts for this quantity in slots 0 to 4,
                // plus a sixth value compared with the typed quantity. The line is marked as
                // manually discounted when that sixth value differs from the quantity and any
                // typed discount differs from its automatic one.
                double[] automaticos = AppDatabase.getInstance(this).findDtoAuto(cliente, model.grupo_dto, Double.parseDouble(cantidadAplicada), usuario.getPermisos().codigoempresa, model.getDtocli(), model.getPrecli(), model.incremento, model.getBulto());
                if (cantidadIngresada != automaticos[5] && (automaticos[0] != Double.parseDouble(dtoFormateado)
                        || automaticos[1] != Double.parseDouble(dto1Formateado)
                        || automaticos[2] != Double.parseDouble(dto2Formateado)
                        || automaticos[3] != Double.parseDouble(dto3Formateado)
                        || automaticos[4] != Double.parseDouble(dto4Formateado))) {
                    model.modifdto = true;
                    dialogView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                } else {
                    model.modifdto = false;
                    dialogView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any discount text containing "100" labels a duplicate as a gift.
            boolean regalo = dtoFormateado.contains("100") || dto1Formateado.contains("100") || dto2Formateado.contains("100")
                    || dto3Formateado.contains("100") || dto4Formateado.contains("100");
            if (model.isnew) {
                TextView cardTipo = (TextView) dialogView.findViewById(R.id.card_tipo);
                cardTipo.setText("Producto Duplicado");
                if (regalo) {
                    cardTipo.setText("Producto Duplicado | REGALO");
                }
            }
            // The row's discounts before this edit are the defaults. They stay in use when the
            // quantity is zero or the typed discounts cannot be parsed.
            ProductModel original = HelperApp.findProduct(model.getIdentificador(), productosOriginales);
            double dto = original.dto;
            double dto1 = original.dto1;
            double dto2 = original.dto2;
            double dto3 = original.dto3;
            double dto4 = original.dto4;
            // Only the exact text "0" counts as removal.
            boolean sinCantidad = cantidadAplicada.equals("0");
            if (sinCantidad) {
                // A line marked "S" is not in the cart, so there is nothing to undo. A counted
                // line loses its count, and a duplicate row is also taken out of the list.
                if (!model.getEnable().equals("S")) {
                    if (itemCount != 0 && array_count.contains(model.getIdentificador())) {
                        itemCount--;
                        array_count.remove(model.getIdentificador());
                        if (model.isnew) {
                            recicladorAdapter.products.remove(position);
                            recicladorAdapter.notifyItemRemoved(position);
                        }
                        refreshBadgeAndTotals();
                    }
                    model.setEnable("S");
                    if (modo != 1) {
                        ((CardView) dialogView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                }
            } else {
                // A non-zero quantity counts the identifier once, marks the line "N" (in the cart)
                // and tints its card green.
                if (!array_count.contains(model.getIdentificador())) {
                    itemCount++;
                    array_count.add(model.getIdentificador());
                    refreshBadgeAndTotals();
                }
                model.setEnable("N");
                if (modo != 1) {
                    ((CardView) dialogView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#CCFF90"));
                }
                // The typed discounts replace the defaults. If any one fails to parse, the values
                // already assigned stay, and the rest keep the earlier discounts.
                try {
                    dto = Double.parseDouble(dtoFormateado);
                    dto1 = Double.parseDouble(dto1Formateado);
                    dto2 = Double.parseDouble(dto2Formateado);
                    dto3 = Double.parseDouble(dto3Formateado);
                    dto4 = Double.parseDouble(dto4Formateado);
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
            }
            model.setNumber(HelperApp.formatNumber(this, cantidadAplicada));
            if (modo != 1) {
                cardNumber.setText(HelperApp.formatNumber(this, cantidadAplicada));
            }
            double precio = Double.parseDouble(model.price);
            // Only recalculate when the quantity was cleared or any discount changed
            if (sinCantidad || model.dto != dto || model.dto1 != dto1 || model.dto2 != dto2 || model.dto3 != dto3 || model.dto4 != dto4) {
                try {
                    String desprea = model.getDesprea();
                    double dtopromo = model.getDtopromo();
                    double[] calculo = HelperApp.applyDiscounts(this, precio, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                    double precioFinal = calculo[0];
                    double precioConDto = precio - calculo[1];
                    String[] textos = new String[6];
                    textos[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                    textos[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                    textos[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                    textos[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                    textos[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                    textos[5] = HelperApp.formatNumber(this, model.getDesprea());
                    String descuentos = HelperApp.buildDiscountText(this, moneda, HelperApp.formatAmount(this, precioConDto), textos);
                    double neto = precio - precioConDto;
                    double boni1 = bonificacion1 / 100.0 * neto;
                    double restoBoni1 = neto - boni1;
                    double boni2 = bonificacion2 / 100.0 * restoBoni1;
                    double boni3 = bonificacion3 / 100.0 * (restoBoni1 - boni2);
                    // A product whose apboni is "0" takes no client bonification.
                    if (model.getApboni().equals("0")) {
                        boni1 = 0.0;
                        boni2 = 0.0;
                        boni3 = 0.0;
                    }
                    // When a discount is exactly 100, the final price stays as applyDiscounts
                    // returned it. Otherwise VAT is added on the amount after bonifications, plus
                    // internal taxes. Example: 80 with iva 21 and impinternos 2 gives 16.8 of VAT
                    // and a final price of 98.8.
                    if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                        double sinIva = StringViewUtils.subtractAll(neto, boni1, boni2, boni3);
                        ivaImporte = model.iva * sinIva / 100.0;
                        ((TextView) dialogView.findViewById(R.id.iva))
                                .setText(HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(this, ivaImporte));
                        precioFinal = sinIva + ivaImporte + model.impinternos;
                    }
                    // priceoriginal holds the final unit price, and recalculateTotal multiplies it
                    // by the quantity.
                    String precioResult = String.valueOf(precioFinal);
                    model.descuentos = descuentos;
                    model.setDescription(precioResult);
                    model.priceoriginal = precioResult;
                    model.dto = dto;
                    model.dto1 = dto1;
                    model.dto2 = dto2;
                    model.dto3 = dto3;
                    model.dto4 = dto4;
                    model.iva_importe = String.valueOf(ivaImporte);
                    // Only an edited row updates its on-screen card; a duplicate gets its own new
                    // row below.
                    if (modo != 1) {
                        ((TextView) dialogView.findViewById(R.id.card_description)).setText(moneda + HelperApp.formatAmount(this, precioFinal));
                        ((TextView) dialogView.findViewById(R.id.descuentos)).setText(descuentos);
                    }
                } catch (Exception e) {
                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                }
            }
            if (modo == 1) {
                model.isnew = true;
                // The duplicate goes right after its source row. A new adapter is built on the
                // same list, with the bonifications of whichever of pedido or presupuesto is set.
                recicladorAdapter.products.add(position + 1, model);
                ArrayList<BonificacionRecargo> bonificacionesRecargo = new ArrayList<>();
                if (pedido != null) {
                    bonificacionesRecargo = pedido.getBoniRec();
                } else if (presupuesto != null) {
                    bonificacionesRecargo = presupuesto.getBonificacionesRecargo();
                }
                List<ProductModel> products = recicladorAdapter.products;
                recicladorAdapter = new ProductAdapter(4, products, mostrarStock, cajaProducto, etiquetas, "", "", bonificacionesRecargo, cliente, incrementar, isAcopio, companyCode, false, "", "", tiene_descuento_por_producto, user_validarcantidad);
                reciclador.removeAllViews();
                reciclador.setAdapter(recicladorAdapter);
                reciclador.scrollToPosition(position);
                recicladorAdapter.notifyDataSetChanged();
            } else {
                // Edits are written back into productosOriginales over the one with their code.
                productosOriginales = HelperApp.replaceProduct(productosOriginales, model, position, !model.isnew);
            }
            // A zero quantity is passed as not modified, so a line missing from the cart is not
            // added; a line already there is replaced and then removed below.
            updateCartItems(listaproductoscurso, model, !sinCantidad);
            if (sinCantidad) {
                listaproductoscurso.remove(model);
            }
            break;
        }
        // Each outcome ends with an empty list and the field back in code mode, ready for the next
        // code.
        clearItems();
        setModo(true);
    }

    /**
     * Redraws the cart badge from itemCount and the totals line from total; it does not recompute
     * total, so callers run recalculateTotal first when the cart changed.
     */
    public final void refreshBadgeAndTotals() {
        try {

            if (icon != null) {
                Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
                BadgeDrawable badge;

                // Reuses the badge already in the layer when there is one. mutate keeps the change
                // from reaching other users of the same drawable.
                if (reuse != null && reuse instanceof BadgeDrawable) {
                    badge = (BadgeDrawable) reuse;
                } else {
                    badge = new BadgeDrawable(this);
                }

                badge.setText(String.valueOf(itemCount));
                icon.mutate();
                icon.setDrawableByLayerId(R.id.ic_badge, badge);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String cajas = "";

        // A boxes count is appended only when tenantConfig contains one of these two marker
        // strings.
        if (tenantConfig.contains("opcion1") || tenantConfig.contains("rwsdemo")) {
            cajas = " | Cajas: " + HelperApp.formatNumber(this, String.valueOf(HelperApp.getBoxesText(this, listaproductoscurso)));
        }
        // The text is "Total: " plus the currency symbol and the formatted total, then " | Ítems:
        // " and the count.
        totales.setText("Total: " + moneda + HelperApp.formatAmount(this, total) + " | Ítems: " + itemCount + cajas);
    }

    /**
     * Rebuilds total from scratch as unit price times quantity over the cart and over the list in
     * CommonUtils.sharedValue. Example: lines at 10.0 × 3 and 5.5 × 2 give 41.0. A non-numeric
     * price or quantity throws NumberFormatException.
     */
    public final void recalculateTotal() {
        total = 0.0;
        for (int i = 0; i < listaproductoscurso.size(); i++) {
            total += Double.parseDouble(listaproductoscurso.get(i).priceoriginal) * Double.parseDouble(listaproductoscurso.get(i).getNumber());
        }
        Object shared = CommonUtils.sharedValue;
        if (shared != null) {
            for (ProductModel um : (ArrayList<ProductModel>) shared) {
                total += Double.parseDouble(um.priceoriginal) * Double.parseDouble(um.getNumber());
            }
        }
    }

    /**
     * Saves the active order or budget as JSON, under record type "presupuesto" (which the approval
     * screen reads) and this screen's lowercase short class name, before opening the approval
     * screen. Its result arrives as request code 5.
     */
    public final void openDiscountApproval(String dpa, ProductModel producto) {
        Intent i = new Intent(this, DescuentosPreAutActivity.class);
        i.putExtra("cliente", cliente);
        i.putExtra("usuario", usuario);
        String pantalla = getComponentName().getShortClassName().toLowerCase();
        // Whichever of pedido and presupuesto was loaded is stored; loadOrderOrBudget sets only
        // one of them.
        String json = new Gson().toJson(pedido != null ? pedido : presupuesto);
        AppDatabase.getInstance(this).insertReporte("presupuesto", json, pantalla, cliente.getIdentificador(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);

        // The product's own group goes as dpa_productselected, while the dpa argument goes as
        // idDespreaut.
        i.putExtra("dpa_productselected", producto.getDpa());
        i.putExtra("codempresa", companyCode);
        i.putExtra("incrementar", incrementar);
        i.putExtra("validarcantidad", user_validarcantidad);
        i.putExtra("condicionempresadespreaut", condicionempresadespreaut);
        i.putExtra("cajaproducto", cajaProducto);
        i.putExtra("etiquetas", etiquetas);
        i.putExtra("idDespreaut", dpa);
        startActivityForResult(i, 5);
    }

    /**
     * Shows the read-only discount table that HelperApp.buildDiscountView builds. Slot 0 of its
     * result is the view, and slot 1 is a Boolean that decides whether the positive button is
     * added; the negative button is always there.
     */
    public final void showDiscountDialog(String dto1, String dto2, String dto3, String dto4, double descuentoAplicado, String moneda, String dto_cliente, String dto_promo, ArrayList<String> despreaut_e_count) {
        HelperApp helpTemp = new HelperApp<>(this);
        Object[] tabla_descuentos = helpTemp.buildDiscountView(cliente, dto1, dto2, dto3, dto4, descuentoAplicado, cajaProducto, etiquetas, companyCode, true, dto_cliente, dto_promo, despreaut_e_count);
        View layout_descuentos = (View) tabla_descuentos[0];
        AlertDialog.Builder descuentosBuilder = new AlertDialog.Builder(this);
        descuentosBuilder
                .setView(layout_descuentos)
                .setTitle(getString(R.string.dialog_descuentos_titulo));

        if (((Boolean) tabla_descuentos[1])) {

            descuentosBuilder
                    .setPositiveButton(getString(R.string.dialog_descuentos_btn1), new DismissClickListener());

        }

        descuentosBuilder
                .setNegativeButton(getString(R.string.dialog_descuentos_btn2), new OkClickListener());

        AlertDialog descuentosDialog = descuentosBuilder.create();
        // The show listener gets the same HelperApp instance that built the table, so it can work
        // on that view's state.
        descuentosDialog.setOnShowListener(new DiscountDialogShowListener(this, descuentosDialog, helpTemp));
        descuentosDialog.show();
    }

    /**
     * Points dialogView at the given row before showing the table, so later edits target that row.
     */
    public final void showDiscountDialogForView(View view, String p1, String p2, String p3, String p4, double p5, String moneda, String dto_cliente, String dto_promo, ArrayList<String> dpaminmax) {
        dialogView = view;
        showDiscountDialog(p1, p2, p3, p4, p5, moneda, dto_cliente, dto_promo, dpaminmax);
    }

    /**
     * Instant search on each text change, skipped while a submit is handled. A running task is
     * cancelled, and the new one waits 1500 ms before querying, which gives a later keystroke the
     * chance to cancel it first. The return value tells the search view whether the change was
     * handled.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        if (busquedaInstantanea && !buscando) {
            consulta = newText;
            buscar_texto = true;
            // Marking the search as typed keeps onPostExecute from collapsing the search view or
            // auto-selecting a single hit mid-typing.
            buscoporcodigo = true;
            if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                searchTask.cancel(true);
            }
            searchTask = new ProductSearchTask(this, true);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
        return busquedaInstantanea;
    }

    /**
     * Builds the row options menu. Duplicating is offered only for a non-zero quantity, price
     * editing only with the price permission, and the discount view only with the discount
     * permission on a product with no client discount or client price. Example: quantity "2" with
     * both permissions lists four options.
     */
    public final void showItemOptions(View itemView, ProductModel item, String tag) {
        boolean activate_see_discount = !usuario.getPermisos().p_pedidos_descuento.equals("0") && item.getDtocli() == 0.0 && item.getPrecli().equals("");
        boolean pedidos_modificar_precio = usuario.getPermisos().p_main_modifprecio;
        // tag is the row's quantity text, and a non-numeric tag throws NumberFormatException.
        boolean CANTIDAD_POSITIVA = Double.parseDouble(tag) != 0;

        if (CANTIDAD_POSITIVA) {
            dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto"};
            if (activate_see_discount && pedidos_modificar_precio) {
                dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto", "Ver Descuentos"};
            } else if (pedidos_modificar_precio) {
                dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Duplicar Producto"};
            } else if (activate_see_discount) {
                dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Duplicar Producto", "Ver Descuentos"};
            }
        } else {
            dialogoitems = new String[]{"Modificar Cantidad y Descuentos"};
            if (activate_see_discount && pedidos_modificar_precio) {
                dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio", "Ver Descuentos"};
            } else if (pedidos_modificar_precio) {
                dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Modificar Precio"};
            } else if (activate_see_discount) {
                dialogoitems = new String[]{"Modificar Cantidad y Descuentos", "Ver Descuentos"};
            }
        }
        // The listener receives the five discounts and then the quantity, in that order.
        final ArrayList<String> array_descuentos = new ArrayList<>();
        array_descuentos.add(String.valueOf(item.dto));
        array_descuentos.add(String.valueOf(item.dto1));
        array_descuentos.add(String.valueOf(item.dto2));
        array_descuentos.add(String.valueOf(item.dto3));
        array_descuentos.add(String.valueOf(item.dto4));
        array_descuentos.add(String.valueOf(item.getNumber()));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        View preview = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(preview);
        builder.setItems(dialogoitems, new ItemActionListener(this, tag, item, array_descuentos));
        builder.create().show();
        // dialogView is set after show, but the listener runs only on a later tap, so it sees this
        // row.
        dialogView = itemView;
    }

    /**
     * Builds and shows the quantity dialog for a product. It has a quantity field, five discount
     * fields gated by the user's permissions, optional step buttons, one extra field from the
     * adicproduc table, and a live final-price preview. modo 1 means a duplicate. Confirming is
     * handled by the listeners attached here.
     */
    public final void showQuantityDialog(String tag, ProductModel producto, final int modo, View itemView, final Context context) {
        AppDatabase db = AppDatabase.getInstance(context);

        Map<String, List<String>> adicionales = new HashMap<>();
        Cursor datos = db.getTableRows("adicproduc");
        // Each adicproduc row is keyed by column 0 and keeps columns 1 to 6 in order. Only the key
        // "adicional1" is used below, reading slot 0 as the label, 1 as a condition, 3 as the
        // default value, 4 as a required flag and 5 as a field type. Rows that fail to read are
        // skipped.
        if (datos != null && datos.moveToFirst()) {
            do {
                try {
                    List<String> tipo_descuento = new ArrayList<>();
                    tipo_descuento.add(datos.getString(1));
                    tipo_descuento.add(datos.getString(2));
                    tipo_descuento.add(datos.getString(3));
                    tipo_descuento.add(datos.getString(4));
                    tipo_descuento.add(datos.getString(5));
                    tipo_descuento.add(datos.getString(6));

                    adicionales.put(datos.getString(0), tipo_descuento);

                } catch (Exception e) {
                }

            } while (datos.moveToNext());
        }
        if (datos != null) datos.close();
        String identificador = producto.getIdentificador();
        String name = producto.getName();
        String dto = String.valueOf(producto.dto);
        String dto1 = String.valueOf(producto.dto1);
        String dto2 = String.valueOf(producto.dto2);
        String dto3 = String.valueOf(producto.dto3);
        String dto4 = String.valueOf(producto.dto4);
        boolean isnew = producto.isnew;
        String grupo_dto = producto.grupo_dto;
        double dto_manual = producto.getDtoM();
        double descuentos_cliente = producto.getDtocli();
        String precio_cliente = producto.getPrecli();
        String incremento = producto.incremento;
        String bulto = producto.getBulto();
        // A quantity of "0" means the product is being added rather than edited.
        boolean edicion = tag.equals("0");
        String imagenUrl = HelperApp.getProductImageUrl(producto, this, new HelperApp<>(this).getSavedUser(), operacion);

        try {
            Cursor crs = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (crs != null && crs.getCount() > 0) {
                crs.moveToFirst();
                crs.getString(3);
            }
            if (crs != null) crs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.resolveEmpresa(companyCode);

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);

        // The step rows appear only with this permission. A step of 1 hides its row. Example:
        // incremento "6" shows "POR MÍNIMO (6)". A non-numeric bulto throws NumberFormatException.
        if (usuario.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
            if (!"1".equals(incremento))
                StringViewUtils.setConcatText("POR MÍNIMO (", incremento, ")", (TextView) view.findViewById(R.id.tvPorMinimo));
            else
                view.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);

            if (Double.parseDouble(bulto) != 1)
                StringViewUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) view.findViewById(R.id.tvPorBulto));
            else
                view.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);

        } else {
            StringViewUtils.setViewsVisibility(view, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);
        }

        TextView descripcion = (TextView) view.findViewById(R.id.descripcion);
        // The code is shown without a duplicate's suffix. Example: "123_ab" shows "Código: 123".
        String cod = identificador;
        if (cod.contains("_")) {
            cod = cod.substring(0, cod.indexOf("_"));
        }
        descripcion.setText(name);
        final TextView codigo = (TextView) view.findViewById(R.id.tvCodigo);
        codigo.setText("Código: " + cod);

        final ImageView imagen = (ImageView) view.findViewById(R.id.card_image);
        // context must be this activity; any other Context makes this cast throw
        // ClassCastException.
        final CargaRapidaActivity activityContext = (CargaRapidaActivity) context;
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = activityContext;
                // The gallery opens only when a connection is present; otherwise a short toast
                // explains it.
                if (HelperApp.isOnline(ctx, true)) {
                    Intent gallery = new Intent(ctx, GalleryActivity.class);
                    gallery.putExtra("cliente", cliente);
                    gallery.putExtra("usuario", new HelperApp(ctx).getSavedUser());
                    gallery.putExtra("codigo", producto.getIdentificador());
                    gallery.putExtra("name", producto.getName());
                    gallery.putExtra("modoproductos", modoextra);
                    gallery.putExtra("operacion", operacion);
                    startActivity(gallery);

                } else
                    Toast.makeText(ctx, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }

        });

        HelperApp.loadImage(this, imagenUrl, imagen);

        // The auxiliary text, when present, takes the place of the separator line.
        if (producto.getAuxiliar() != null && (!producto.getAuxiliar().equals(""))) {
            TextView tvAuxiliar = (TextView) view.findViewById(R.id.tvAuxiliar);
            tvAuxiliar.setText(producto.getAuxiliar());
            view.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            StringViewUtils.setViewsVisibility(view, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }

        // The extra field gets 8 dp side margins converted to pixels. Example: density 2.0 gives
        // 16 px.
        int margen = (int) (getResources().getDisplayMetrics().density * 8.0F);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margen, 0, margen, 0);
        LinearLayout campoAdicional = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.campo_adicional_dialogo, null, false);
        ((LinearLayout) view.findViewById(R.id.linearLayoutContenedor)).addView(campoAdicional, params);
        ProductMinModel productoMin = ProductModel.toProductMin(producto);
        try {
            if (adicionales.containsKey("adicional1")) {
                List<String> adicional = adicionales.get("adicional1");
                // The extra field appears when it has no condition or its condition holds. Its
                // value is the product's own adicional1, or the configured default when that is
                // empty. It is written back into producto right away, so it is kept even without
                // edits.
                if (adicional.get(1).equals("") || HelperApp.checkCondition(adicional.get(1), usuario, cliente, productoMin)) {
                    String valor;
                    if (productoMin.getAdicional1().equals("")) {
                        valor = adicional.get(3);
                    } else {
                        valor = productoMin.getAdicional1();
                    }
                    producto.setAdicional1(valor);
                    ((EditText) campoAdicional.findViewById(R.id.edit_item)).setText(valor);
                    ((EditText) campoAdicional.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // "1" in slot 4 adds " *" to the hint to mark the field as required.
                    if (adicional.get(4).equals("1")) {
                        ((TextInputLayout) campoAdicional.findViewById(R.id.edit_item_layout)).setHint(adicional.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) campoAdicional.findViewById(R.id.edit_item_layout)).setHint(adicional.get(0) + ": ");
                    }
                    // Type "label" hides the input and shows only the hint; any other type is
                    // editable and tracked by ItemTextWatcher.
                    if (adicional.get(5).equals("label")) {
                        campoAdicional.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        campoAdicional.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) campoAdicional.findViewById(R.id.edit_item))
                                .addTextChangedListener(new ItemTextWatcher(producto, campoAdicional, adicional));
                    }
                }
            }
        } catch (Exception e) {
        }

        // The fields are offset by one from the product's names: txtDto shows dto, txtDto2 dto1,
        // and so on through txtDto5, which shows dto4.
        txtDto = (EditText) view.findViewById(R.id.dto);
        txtDto2 = (EditText) view.findViewById(R.id.dto2);
        txtDto3 = (EditText) view.findViewById(R.id.dto3);
        txtDto4 = (EditText) view.findViewById(R.id.dto4);
        txtDto5 = (EditText) view.findViewById(R.id.dto5);

        final TextView puestoSeleccionado = (TextView) view.findViewById(R.id.tipo);
        txtCantidad = (EditText) view.findViewById(R.id.cantidad);
        // The current quantity is shown fully selected, so typing replaces it.
        txtCantidad.setText(tag);
        txtCantidad.requestFocus();
        txtCantidad.selectAll();
        // Duplicates show their label, and any discount text containing "100" marks them as a
        // gift.
        if (isnew || modo == 1) {
            puestoSeleccionado.setVisibility(View.VISIBLE);
            if ((dto.contains("100") || dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100"))) {
                puestoSeleccionado.setText("Producto Duplicado | REGALO");
            }
        }

        // Discounts start with the decimal filter. The watchers below may later replace it with a
        // length limit, and put it back when a '.' is typed.
        txtDto.setFilters(new InputFilter[]{new DecimalInputFilter()});
        txtDto2.setFilters(new InputFilter[]{new DecimalInputFilter()});
        txtDto3.setFilters(new InputFilter[]{new DecimalInputFilter()});
        txtDto4.setFilters(new InputFilter[]{new DecimalInputFilter()});
        txtDto5.setFilters(new InputFilter[]{new DecimalInputFilter()});

        txtDto.setText((dto));
        txtDto2.setText((dto1));
        txtDto3.setText((dto2));
        txtDto4.setText((dto3));
        txtDto5.setText((dto4));

        // Draws the initial final-price preview from the starting quantity and discounts.
        HelperApp.updateFinalPrice(context, producto, cliente, companyCode, (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(txtCantidad), bonificacion1, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);

        txtCantidad.setOnFocusChangeListener(new CargaRapidaFocusListener(this, 0));
        txtDto.setOnFocusChangeListener(new CargaRapidaFocusListener2(this, 0));
        txtDto2.setOnFocusChangeListener(new CargaRapidaFocusListener2(this, 1));
        txtDto3.setOnFocusChangeListener(new CargaRapidaFocusListener(this, 1));
        txtDto4.setOnFocusChangeListener(new CargaRapidaFocusListener2(this, 2));
        txtDto5.setOnFocusChangeListener(new CargaRapidaFocusListener(this, 2));

        txtCantidad.setOnEditorActionListener(new CargaRapidaEditorActionListener(this, 2));
        txtDto.setOnEditorActionListener(new EditorActionHandler(this, 1));
        txtDto2.setOnEditorActionListener(new CargaRapidaEditorActionListener(this, 3));
        txtDto3.setOnEditorActionListener(new EditorActionHandler(this, 2));
        txtDto4.setOnEditorActionListener(new CargaRapidaEditorActionListener(this, 1));
        txtDto5.setOnEditorActionListener(new EditorActionHandler(this, 0));

        //DESHABILITAR LAYOUTS SI ASI LO REQUIERE EL USUARIO
        if (usuario.getPermisos().p_pedidos_descuento.equals("0")) {
            txtDto.setVisibility(View.GONE);
            view.findViewById(R.id.textView11).setVisibility(View.GONE);
        }
        if (usuario.getPermisos().descuento2.equals("0")) {
            txtDto2.setVisibility(View.GONE);
            view.findViewById(R.id.textView22).setVisibility(View.GONE);
        }
        if (usuario.getPermisos().descuento3.equals("0")) {
            txtDto3.setVisibility(View.GONE);
            view.findViewById(R.id.textView33).setVisibility(View.GONE);
        }
        if (usuario.getPermisos().descuento4.equals("0")) {
            txtDto4.setVisibility(View.GONE);
            view.findViewById(R.id.textView44).setVisibility(View.GONE);
        }
        if (usuario.getPermisos().descuento5.equals("0")) {
            txtDto5.setVisibility(View.GONE);
            view.findViewById(R.id.textView55).setVisibility(View.GONE);
        }
        if (usuario.getPermisos().p_pedidos_descuento.equals("0") && usuario.getPermisos().descuento2.equals("0") && usuario.getPermisos().descuento3.equals("0") && usuario.getPermisos().descuento4.equals("0") && usuario.getPermisos().descuento5.equals("0"))
            view.findViewById(R.id.descuento).setVisibility(View.GONE);
        // Snapshot of the quantity and discount fields before automatic discounts apply.
        // markDiscountField compares each field with this key.
        discountText = HelperApp.buildDiscountKey(usuario, txtCantidad, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
        // The first call passes true; the quantity watcher below passes false on every later
        // change.
        HelperApp.applyAutoDiscounts(getApplicationContext(), true, txtCantidad.getText().toString(), grupo_dto, descuentos_cliente, precio_cliente, txtDto, txtDto2, txtDto3, txtDto4, txtDto5, cliente, companyCode, usuario.getPermisos().p_pedidos_descuento, usuario.getPermisos().descuento2, usuario.getPermisos().descuento3, usuario.getPermisos().descuento4, usuario.getPermisos().descuento5, producto.incremento, producto.getBulto());

        // Every field starts with no '.' seen.
        codigo_decimales = -1;
        decimales_dto = -1;
        decimales_dto2 = -1;
        decimales_dto3 = -1;
        decimales_dto4 = -1;
        decimales_dto5 = -1;

        txtCantidad.addTextChangedListener((new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {

                // Emptying the quantity writes "0" and selects it, which runs this watcher again
                // with a length of 1. Any non-empty change reapplies the automatic discounts for
                // the new quantity.
                if (s.length() > 0) {
                    if (HelperApp.parseDouble(txtCantidad, true) > 0)
                        txtCantidad.setError(null);

                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, txtCantidad.getText().toString(), grupo_dto, descuentos_cliente, precio_cliente, txtDto, txtDto2, txtDto3, txtDto4, txtDto5, cliente, companyCode, usuario.getPermisos().p_pedidos_descuento, usuario.getPermisos().descuento2, usuario.getPermisos().descuento3, usuario.getPermisos().descuento4, usuario.getPermisos().descuento5, producto.incremento, producto.getBulto());
                    HelperApp.markDiscountField(txtDto, discountText, "1");
                } else {
                    txtCantidad.setText("0");
                    txtCantidad.selectAll();
                }
            }
        }));
        txtCantidad.setOnKeyListener(new CargaRapidaKeyListener(this, 0));
        txtDto.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String texto = txtDto.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, texto) == '.') {
                        decimales_dto = 0;
                        txtDto.setFilters(new InputFilter[]{new DecimalInputFilter()});
                    }
                    // Counts the changes made after a '.'. Example: "12." sets 0 and then 1,
                    // "12.5" gives 2, and "12.55" meets 2, locks the length at 5 and moves to 3,
                    // so at most two decimals can be typed.
                    if (decimales_dto >= 0 && texto.contains(".")) {
                        if (decimales_dto == 2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(s.length());
                            // setFilters replaces the whole filter array, so from here on only
                            // this length limit applies to the field, until a '.' puts the decimal
                            // filter back. The same holds for the other four discount watchers.
                            txtDto.setFilters(filters);
                        }
                        decimales_dto++;
                    }
                    texto = txtDto.getText().toString();
                    // A lone "." is erased and read as 0.
                    if (texto.equals(".")) {
                        txtDto.setText("");
                        texto = "0";
                    }
                    // A value above 100 is cut by AppUtils.setTextTrimmed and selected, then read
                    // again for the checks below.
                    if (HelperApp.parseDouble(texto, true) > 100) {
                        AppUtils.setTextTrimmed(txtDto, 1, texto, 0);
                        txtDto.selectAll();
                        texto = txtDto.getText().toString();
                    }

                    // A discount above 99.99 makes the line a gift: the other four fields are set
                    // to 0 and disabled, and a duplicate's label shows REGALO. A lower value
                    // rebuilds the comparison key instead.
                    if (HelperApp.parseDouble(texto, true) > 99.99) {
                        txtDto2.setText(String.valueOf(0));
                        txtDto3.setText(String.valueOf(0));
                        txtDto4.setText(String.valueOf(0));
                        txtDto5.setText(String.valueOf(0));
                        txtDto2.setEnabled(false);
                        txtDto3.setEnabled(false);
                        txtDto4.setEnabled(false);
                        txtDto5.setEnabled(false);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado | REGALO");
                    } else {
                        discountText = HelperApp.buildDiscountKey(usuario, txtCantidad, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado");
                    }
                    HelperApp.markDiscountField(txtDto, discountText, "1");
                }
                // The price preview updates only while the quantity has a value.
                if (HelperApp.hasValue(txtCantidad))
                    HelperApp.updateFinalPrice(activityContext, producto, cliente, companyCode, (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(txtCantidad), bonificacion1, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
            }
        });
        txtDto.setOnKeyListener(new DiscountKeyListener(this, 0));
        txtDto2.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Same steps as txtDto's watcher, for txtDto2. A value above 99.99 here zeroes and
            // disables the other four fields, and the field is marked as "2".
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String texto = txtDto2.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, texto) == '.') {
                        decimales_dto2 = 0;
                        txtDto2.setFilters(new InputFilter[]{new DecimalInputFilter()});
                    }
                    if (decimales_dto2 >= 0 && texto.contains(".")) {
                        if (decimales_dto2 == 2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(s.length());
                            txtDto2.setFilters(filters);
                        }
                        decimales_dto2++;
                    }
                    String valor = txtDto2.getText().toString();
                    if (valor.equals(".")) {
                        txtDto2.setText("");
                        valor = "0";
                    }
                    if (HelperApp.parseDouble(valor, true) > 100) {
                        AppUtils.setTextTrimmed(txtDto2, 1, valor, 0);
                        txtDto2.selectAll();
                        valor = txtDto2.getText().toString();
                    }

                    if (HelperApp.parseDouble(valor, true) > 99.99) {
                        txtDto.setText(String.valueOf(0));
                        txtDto3.setText(String.valueOf(0));
                        txtDto4.setText(String.valueOf(0));
                        txtDto5.setText(String.valueOf(0));
                        txtDto.setEnabled(false);
                        txtDto3.setEnabled(false);
                        txtDto4.setEnabled(false);
                        txtDto5.setEnabled(false);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado | REGALO");
                    } else {
                        discountText = HelperApp.buildDiscountKey(usuario, txtCantidad, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado");
                    }
                    HelperApp.markDiscountField(txtDto2, discountText, "2");
                }
                if (HelperApp.hasValue(txtCantidad))
                    HelperApp.updateFinalPrice(activityContext, producto, cliente, companyCode, (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(txtCantidad), bonificacion1, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
            }
        });
        txtDto2.setOnKeyListener(new CargaRapidaKeyListener(this, 1));
        txtDto3.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Same steps as txtDto's watcher, for txtDto3, with its own decimal counter. A gift
            // value here zeroes and disables the other four fields, and the field is marked as
            // "3".
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String texto = txtDto3.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, texto) == '.') {
                        decimales_dto3 = 0;
                        txtDto3.setFilters(new InputFilter[]{new DecimalInputFilter()});
                    }
                    if (decimales_dto3 >= 0 && texto.contains(".")) {
                        if (decimales_dto3 == 2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(s.length());
                            txtDto3.setFilters(filters);
                        }
                        decimales_dto3++;
                    }
                    String valor = txtDto3.getText().toString();
                    if (valor.equals(".")) {
                        txtDto3.setText("");
                        valor = "0";
                    }
                    if (HelperApp.parseDouble(valor, true) > 100) {
                        AppUtils.setTextTrimmed(txtDto3, 1, valor, 0);
                        txtDto3.selectAll();
                        valor = txtDto3.getText().toString();
                    }

                    if (HelperApp.parseDouble(valor, true) > 99.99) {
                        txtDto.setText(String.valueOf(0));
                        txtDto2.setText(String.valueOf(0));
                        txtDto4.setText(String.valueOf(0));
                        txtDto5.setText(String.valueOf(0));
                        txtDto.setEnabled(false);
                        txtDto2.setEnabled(false);
                        txtDto4.setEnabled(false);
                        txtDto5.setEnabled(false);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado | REGALO");
                    } else {
                        discountText = HelperApp.buildDiscountKey(usuario, txtCantidad, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado");
                    }
                    HelperApp.markDiscountField(txtDto3, discountText, "3");
                }
                if (HelperApp.hasValue(txtCantidad))
                    HelperApp.updateFinalPrice(activityContext, producto, cliente, companyCode, (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(txtCantidad), bonificacion1, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
            }
        });
        txtDto3.setOnKeyListener(new DiscountKeyListener(this, 1));
        txtDto4.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            // Same steps as txtDto's watcher, for txtDto4. A value above 99.99 zeroes and disables
            // the other four fields, and the field is marked as "4".
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String texto = txtDto4.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, texto) == '.') {
                        decimales_dto4 = 0;
                        txtDto4.setFilters(new InputFilter[]{new DecimalInputFilter()});
                    }
                    if (decimales_dto4 >= 0 && texto.contains(".")) {
                        if (decimales_dto4 == 2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(s.length());
                            txtDto4.setFilters(filters);
                        }
                        decimales_dto4++;
                    }
                    String valor = txtDto4.getText().toString();
                    if (valor.equals(".")) {
                        txtDto4.setText("");
                        valor = "0";
                    }
                    if (HelperApp.parseDouble(valor, true) > 100) {
                        AppUtils.setTextTrimmed(txtDto4, 1, valor, 0);
                        txtDto4.selectAll();
                        valor = txtDto4.getText().toString();
                    }

                    if (HelperApp.parseDouble(valor, true) > 99.99) {
                        txtDto.setText(String.valueOf(0));
                        txtDto2.setText(String.valueOf(0));
                        txtDto3.setText(String.valueOf(0));
                        txtDto5.setText(String.valueOf(0));
                        txtDto.setEnabled(false);
                        txtDto2.setEnabled(false);
                        txtDto3.setEnabled(false);
                        txtDto5.setEnabled(false);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado | REGALO");
                    } else {
                        discountText = HelperApp.buildDiscountKey(usuario, txtCantidad, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado");
                    }
                    HelperApp.markDiscountField(txtDto4, discountText, "4");
                }
                if (HelperApp.hasValue(txtCantidad))
                    HelperApp.updateFinalPrice(activityContext, producto, cliente, companyCode, (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(txtCantidad), bonificacion1, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);

            }
        });
        txtDto4.setOnKeyListener(new CargaRapidaKeyListener(this, 2));
        txtDto5.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Same steps as txtDto's watcher, for txtDto5. A value above 99.99 zeroes and disables
            // the other four fields, and the field is marked as "5".
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String texto = txtDto5.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, texto) == '.') {
                        decimales_dto5 = 0;
                        txtDto5.setFilters(new InputFilter[]{new DecimalInputFilter()});
                    }
                    if (decimales_dto5 >= 0 && texto.contains(".")) {
                        if (decimales_dto5 == 2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(s.length());
                            txtDto5.setFilters(filters);
                        }
                        decimales_dto5++;
                    }
                    String valor = txtDto5.getText().toString();
                    if (valor.equals(".")) {
                        txtDto5.setText("");
                        valor = "0";
                    }
                    if (HelperApp.parseDouble(valor, true) > 100) {
                        AppUtils.setTextTrimmed(txtDto5, 1, valor, 0);
                        txtDto5.selectAll();
                        valor = txtDto5.getText().toString();
                    }

                    if (HelperApp.parseDouble(valor, true) > 99.99) {
                        txtDto.setText(String.valueOf(0));
                        txtDto2.setText(String.valueOf(0));
                        txtDto3.setText(String.valueOf(0));
                        txtDto4.setText(String.valueOf(0));
                        txtDto.setEnabled(false);
                        txtDto2.setEnabled(false);
                        txtDto3.setEnabled(false);
                        txtDto4.setEnabled(false);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado | REGALO");
                    } else {
                        discountText = HelperApp.buildDiscountKey(usuario, txtCantidad, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
                        if (isnew || modo == 1)
                            puestoSeleccionado.setText("Producto Duplicado");
                    }
                    HelperApp.markDiscountField(txtDto5, discountText, "5");
                }
                if (HelperApp.hasValue(txtCantidad))
                    HelperApp.updateFinalPrice(activityContext, producto, cliente, companyCode, (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(txtCantidad), bonificacion1, txtDto, txtDto2, txtDto3, txtDto4, txtDto5);
            }
        });
        txtDto5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On delete with text present, it moves the decimal counter back and replaces the
                // length lock with a LengthFilter sized by getMaxEms. A text ending in '.' sets
                // the counter to 1.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(txtDto5)) {
                        decimales_dto5--;
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.LengthFilter(txtDto5.getMaxEms());
                        txtDto5.setFilters(filters);
                        String texto = txtDto5.getText().toString();
                        if (UiHelpers.charFromStringEnd(texto, 1) == '.') {
                            decimales_dto5 = 1;
                        }
                    }
                }
                // Returning false lets the delete key go on to edit the text.
                return false;
            }
        });

        Button btnMenosMinimo = (Button) view.findViewById(R.id.btnMenosMinimo);
        Button btnMasMinimo = (Button) view.findViewById(R.id.btnMasMinimo);
        Button btnMenosBulto = (Button) view.findViewById(R.id.btnMenosBulto);
        Button btnMasBulto = (Button) view.findViewById(R.id.btnMasBulto);

        // The minus and plus buttons step the quantity by the minimum increment or by the bulto;
        // the same discount inputs go to each listener.
        btnMenosMinimo.setOnClickListener(new ProductSubtractClickListener(this, incremento, grupo_dto, descuentos_cliente, precio_cliente, producto, 0));
        btnMasMinimo.setOnClickListener(new QuantityIncrementListener(this, incremento, context, grupo_dto, descuentos_cliente, precio_cliente, producto, 0));
        btnMenosBulto.setOnClickListener(new ProductSubtractClickListener(this, bulto, grupo_dto, descuentos_cliente, precio_cliente, producto, 0));
        btnMasBulto.setOnClickListener(new QuantityIncrementListener(this, bulto, context, grupo_dto, descuentos_cliente, precio_cliente, producto, 0));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton("Ok", new NeutralClickListener());
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                adjustSoftInputMode();
            }
        });

        dialogProducto = builder.create();
        // The show listener receives the product, its discounts as text, the mode and the edicion
        // flag, so the Ok handling can run with the state from when the dialog opened.
        dialogProducto.setOnShowListener(new ProductDialogShowListener(this, producto, dto, dto1, dto2, dto3, dto4, modo, activityContext, dto_manual, db, edicion));
        dialogProducto.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // A non-cancelable dialog ignores back presses and outside taps, so only its buttons close
        // it.
        dialogProducto.setCancelable(false);
        dialogProducto.show();
    }

    /**
     * Writes producto into the cart list given, replacing a line with the same identifier in
     * place, or appending it when absent and cantidadmodificada is true. It then refreshes the
     * special discounts, the list, the total and the badge, and marks the screen as changed.
     */
    public final void updateCartItems(List<ProductModel> listatransicion, ProductModel producto, boolean cantidadmodificada) {
        boolean agregadoEnLista = false;
        Map<String, Double> mapeobulto = new HashMap<>();
        AppDatabase db = AppDatabase.getInstance(this);
        for (int i = 0; i < listatransicion.size(); i++) {
            String identificador = producto.getIdentificador();
            boolean esDuplicado = listatransicion.get(i).getIdentificador().contains("_");
            // Matching entries are replaced in place, keeping their index.
            if (listatransicion.get(i).getIdentificador().equals(identificador)) {
                agregadoEnLista = true;
                listatransicion.remove(listatransicion.get(i));
                listatransicion.add(i, producto);
            }
            // With per-product discounts, quantities are summed by the discount group that
            // findDpaPrice returns. Example: two lines of one group with 4 and 6 give a single
            // entry of 10. A line whose quantity fails to parse is left out of its group's sum.
            if (tiene_descuento_por_producto) {
                String dpa_listatransicion = db.findDpaPrice(listatransicion.get(i), condicionempresadespreaut, cliente);
                try {
                    double cantidadTotal = (mapeobulto.get(dpa_listatransicion) == null ? 0 : mapeobulto.get(dpa_listatransicion)) + Double.parseDouble(listatransicion.get(i).getNumber());
                    mapeobulto.put(dpa_listatransicion, cantidadTotal);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }
        }

        // A line absent from the cart is appended only for a non-zero quantity, and its quantity
        // joins its group's sum.
        if (!agregadoEnLista && cantidadmodificada) {
            listatransicion.add(producto);
            if (tiene_descuento_por_producto) {
                String dpa_listatransicion = db.findDpaPrice(producto, condicionempresadespreaut, cliente);
                try {
                    double parcial = (mapeobulto.get(dpa_listatransicion) == null ? 0 : mapeobulto.get(dpa_listatransicion)) + Double.parseDouble(producto.getNumber());
                    mapeobulto.put(dpa_listatransicion, parcial);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 2");
                    e.printStackTrace();
                }
            }
        }

        if (tiene_descuento_por_producto) {
            for (Iterator<Map.Entry<String, Double>> iterator = mapeobulto.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Double> entry = iterator.next();
                String dpa = entry.getKey();
                double cantidadtemporal = entry.getValue();
                // Looks up each group's discount once for the group's total quantity. Slot 0 of
                // the result becomes the special discount of every cart line in that group, and
                // the adapter's copy is replaced as well.
                String[] result = db.getDescuentoDespreaut(dpa, condicionempresadespreaut, cantidadtemporal);
                for (int i = 0; i < listatransicion.size(); i++) {
                    try {
                        if (dpa.equals(db.findDpaPrice(listatransicion.get(i), condicionempresadespreaut, cliente))) {
                            ProductModel productModel = listatransicion.get(i);
                            productModel.setDesprea(result[0]);
                            listatransicion.remove(listatransicion.get(i));
                            listatransicion.add(i, productModel);
                            recicladorAdapter.replaceProduct(productModel);
                        }
                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 3");
                        e.printStackTrace();
                    }
                }
                // Each group is removed from the map once it has been applied.
                iterator.remove();
            }
        } else {
            recicladorAdapter.notifyDataSetChanged();
        }
        recicladorAdapter.notifyDataSetChanged();
        // The total is recomputed before the badge is redrawn, so the totals line shows the new
        // sum.
        recalculateTotal();
        refreshBadgeAndTotals();
        hayCambios = true;
    }

    /**
     * Shows a password dialog with a sync icon and an info icon in its title bar. allpass must
     * hold at least two values, which fill the date line. Checking the password happens in
     * PasswordDialogShowListener, which receives all the other arguments.
     */
    public final void showPasswordDialog(String moneda, String kilogramos, String deshilan, String automed, String tipo, String dateErr, final int intento, String campo3, String[] allpass) {
        View barTitle = HelperApp.createDialogTitle(this, getString(R.string.dialog_password_title), true, true);
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_validpassword, null);
        TextView password = layout.findViewById(R.id.password);
        TextInputLayout passwordLayout = layout.findViewById(R.id.etPasswordLayout);

        barTitle.findViewById(R.id.ic_sinc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HelperApp.syncPassword(CargaRapidaActivity.this, layout, usuario.getIdUsuario(), companyCode);
            }
        });

        barTitle.findViewById(R.id.ic_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.showPasswordInfo(CargaRapidaActivity.this);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, not dp.
        params.setMargins(50, 50, 50, 10);
        layout.setLayoutParams(params);
        container.addView(layout);
        TextView cadenaPasswordTXT = layout.findViewById(R.id.txtinvisible);

        // campo3 is kept in a hidden TextView inside the layout.
        cadenaPasswordTXT.setText(campo3);
        TextView tvfecha = layout.findViewById(R.id.txtfecha);

        tvfecha.setText(String.format(getString(R.string.txtfechapassword), allpass[0], allpass[1]));

        builder.
                setView(container)
                .setCustomTitle(barTitle);

        builder.setPositiveButton("ACEPTAR", new CancelClickListener()).
                setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel also hides the keyboard through adjustSoftInputMode, which reads
                        // dialogProducto, so a quantity dialog must have been created first.
                        adjustSoftInputMode();
                    }
                });

        AlertDialog passwordDialog = builder.create();
        passwordDialog.setOnShowListener(new PasswordDialogShowListener(this, passwordDialog, layout, password, moneda, kilogramos, deshilan, automed, tipo, dateErr, intento, passwordLayout));

        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordDialog.setCancelable(false);

        passwordDialog.show();
    }

    public void hideKeyboardView(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only OK results are handled. Request 1 returns from the detail screen, and request 5 from
     * the discount approval screen.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1: {

                // After the detail screen, the cart is rebuilt from the saved record, because that
                // screen may have changed it. The count restarts as the shared value's size plus
                // the cart size.
                hayCambios = true;
                listaproductoscurso = new ArrayList<>();
                loadOrderOrBudget();

                int size = listaproductoscurso.size();
                itemCount = CommonUtils.sizeOfSharedValue() + size;
                recalculateTotal();
                refreshBadgeAndTotals();
                break;
            }
            case 5: {//Cuando se aplica una autorizacion de descuentos

                // Missing extras keep the current values. mapsids holds each approved identifier
                // with its approved quantity.
                diferencia = data.getDoubleExtra("diferencia", diferencia);
                descuento = data.getDoubleExtra("descuento", descuento);
                mapsids = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                String dpa = data.getStringExtra("dpa");

                List<String> ids_to_search = new ArrayList<>();
                int i = 0;
                // Walks over a copy so that productos can be replaced by index; i tracks the
                // position in productos. Only rows in mapsids whose group equals the approved dpa
                // are changed.
                for (ProductModel productmodel : new ArrayList<>(productos)) {
                    double ivaImporte = 0.0;
                    String id = productmodel.getIdentificador();

                    if (mapsids.get(id) != null && productmodel.getDpa().equals(dpa)) {
                        ids_to_search.add(id);
                        double value = mapsids.get(id).doubleValue();

                        productmodel.setNumber(String.valueOf(value));
                        // A diferencia of 0 applies the approved discount, and anything else
                        // applies "0". Example: descuento 15 with diferencia 0 stores "15.0".
                        productmodel.setDesprea((diferencia == 0) ? String.valueOf(descuento) : "0");
                        // A newly approved, non-zero row is counted and marked "N". It is then
                        // priced with the automatic discounts for its new quantity, with the same
                        // steps as applyProductChanges.
                        if (value != 0 && !productmodel.getEnable().equals("N")) {
                            itemCount++;
                            array_count.add(id);
                            productmodel.setEnable("N");
                            double precio = Double.parseDouble(productmodel.price);

                            try {
                                double[] aux = AppDatabase.getInstance(this).findDtoAuto(cliente, productmodel.grupo_dto, Double.parseDouble(productmodel.getNumber()), companyCode, productmodel.getDtocli(), productmodel.getPrecli(), productmodel.incremento, productmodel.getBulto());
                                double dto = aux[0];
                                double dto1 = aux[1];
                                double dto2 = aux[2];
                                double dto3 = aux[3];
                                double dto4 = aux[4];
                                String despreaut = productmodel.getDesprea();
                                double dtopromo = productmodel.getDtopromo();
                                double[] aux2 = HelperApp.applyDiscounts(this, precio, dto, dto1, dto2, dto3, dto4, despreaut, dtopromo);
                                double precioFinal = aux2[0];
                                double precioConDto = precio - aux2[1];
                                String[] textos = new String[6];
                                textos[0] = HelperApp.formatNumber(this, String.valueOf(dto));
                                textos[1] = HelperApp.formatNumber(this, String.valueOf(dto1));
                                textos[2] = HelperApp.formatNumber(this, String.valueOf(dto2));
                                textos[3] = HelperApp.formatNumber(this, String.valueOf(dto3));
                                textos[4] = HelperApp.formatNumber(this, String.valueOf(dto4));
                                textos[5] = HelperApp.formatNumber(this, productmodel.getDesprea());
                                String descuentos = HelperApp.buildDiscountText(this, moneda, HelperApp.formatAmount(this, precioConDto), textos);
                                double neto = precio - precioConDto;
                                // The bonification cascade here uses UiHelpers.computeRemainder
                                // for the first two steps, and boni3 is bonificacion3 percent of
                                // the second remainder.
                                double conBoni1 = UiHelpers.computeRemainder(bonificacion1, 100.0, neto, neto);
                                double conBoni2 = UiHelpers.computeRemainder(bonificacion2, 100.0, conBoni1, conBoni1);
                                double boni3 = bonificacion3 / 100.0 * conBoni2;
                                if (dto != 100.0 && dto1 != 100.0 && dto2 != 100.0 && dto3 != 100.0 && dto4 != 100.0) {
                                    double sinIva = conBoni2 - boni3;
                                    ivaImporte = productmodel.iva * sinIva / 100.0;
                                    precioFinal = sinIva + ivaImporte + productmodel.impinternos;
                                }
                                String precioresult = String.valueOf(precioFinal);
                                productmodel.descuentos = descuentos;
                                productmodel.setDescription(precioresult);
                                productmodel.priceoriginal = precioresult;
                                productmodel.dto = dto;
                                productmodel.dto1 = dto1;
                                productmodel.dto2 = dto2;
                                productmodel.dto3 = dto3;
                                productmodel.dto4 = dto4;
                                productmodel.iva_importe = String.valueOf(ivaImporte);
                            } catch (Exception e) {
                                StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                            }

                            // Earlier cart entries with this identifier are taken out and
                            // uncounted before the updated row is added once.
                            for (int p = 0; p < listaproductoscurso.size(); p++) {
                                if (listaproductoscurso.get(p).getIdentificador().equals(productmodel.getIdentificador())) {
                                    listaproductoscurso.remove(p);
                                    itemCount--;
                                    array_count.remove(id);
                                }
                            }

                            refreshBadgeAndTotals();

                            listaproductoscurso.add(productmodel);

                        } else if (value == 0 && productmodel.getEnable().equals("N")) {
                            itemCount--;
                            array_count.remove(id);
                            productmodel.setEnable("S");
                            refreshBadgeAndTotals();
                            listaproductoscurso.remove(productmodel);
                        }
                        productos.remove(productos.get(i));
                        productos.add(i, productmodel);
                        recicladorAdapter.replaceProduct(productmodel);
                    }
                    i++;
                }
                AppDatabase db = AppDatabase.getInstance(this);
                // Approved identifiers not among the visible rows are loaded from the database.
                // Quantity 0 removes the cart entry; any other quantity adds a product marked "N",
                // in place of an earlier cart entry.
                for (Map.Entry<String, Double> stringDoubleEntry : mapsids.entrySet()) {
                    if (!ids_to_search.contains(stringDoubleEntry.getKey())) {
                        // Takes the first product that parseCursor returns for the identifier. If
                        // the lookup finds nothing, the catch below skips this entry.
                        List<ProductModel> resultado = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(cliente, stringDoubleEntry.getKey(), false, companyCode), this, cliente.getListapre(), bonificacion1, bonificacion2, bonificacion3, cliente, companyCode).get(0);
                        try {
                            if (stringDoubleEntry.getValue().doubleValue() == 0) {
                                itemCount--;
                                array_count.remove(stringDoubleEntry.getKey());
                                // A quantity of 0 removes the existing cart entry;
                                // findCartProductByCode returns null when there is none.
                                listaproductoscurso.remove(findCartProductByCode(stringDoubleEntry.getKey()));
                            } else {
                                resultado.get(0).setNumber(String.valueOf(stringDoubleEntry.getValue()));
                                resultado.get(0).setEnable("N");
                                // An earlier cart entry of the product is removed, undoing its
                                // count and id, so the loaded one replaces it.
                                for (int p = listaproductoscurso.size() - 1; p >= 0; p--) {
                                    if (listaproductoscurso.get(p).getIdentificador().equals(stringDoubleEntry.getKey())) {
                                        listaproductoscurso.remove(p);
                                        itemCount--;
                                        array_count.remove(stringDoubleEntry.getKey());
                                    }
                                }
                                itemCount++;
                                array_count.add(stringDoubleEntry.getKey());
                                listaproductoscurso.add(resultado.get(0));
                            }
                            refreshBadgeAndTotals();
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets up the screen. The client and user come first, because the currency and
     * loadOrderOrBudget need them. Then the cart and the company settings are read, followed by
     * the counts, the intent options and the input field's listeners. The empty list adapter is
     * attached last.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_carga_rapida_pedido);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cliente = (ClienteModel) getIntent().getParcelableExtra("cliente");
        usuario = (UsuarioModel) getIntent().getParcelableExtra("usuario");
        bonificacion1 = getIntent().getDoubleExtra("bonificacionsave", 0.0);
        bonificacion2 = getIntent().getDoubleExtra("bonificacionsave1", 0.0);
        bonificacion3 = getIntent().getDoubleExtra("bonificacionsave2", 0.0);
        moneda = HelperApp.getCurrency(this, cliente.getMoneda()).getSymbol();
        home = getIntent().getIntExtra("home", 0);
        // loadOrderOrBudget adds into this list, so it must exist before that call.
        listaproductoscurso = new ArrayList<>();
        loadOrderOrBudget();
        modoextra = getIntent().getStringExtra("mode");
        tiene_descuento_por_producto = AppDatabase.getInstance(this).hasDescuentoPorProducto(cliente.getIdentificador());
        hayCambios = false;
        companyCode = usuario.getPermisos().codigoempresa;
        AppDatabase db = AppDatabase.getInstance(this);
        boolean empresaCompartida = db.isConfigShared(companyCode);
        // Each appconfig row holds JSON in column 1 with "campo", "empresa" and "valor". A setting
        // applies when the config is shared or its company matches. Rows with bad JSON are
        // skipped.
        Cursor cursor = db.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject object = new JSONObject(cursor.getString(1));
                    if (object.getString("campo").equals("CODPRODALFA") && (empresaCompartida || object.getString("empresa").equals(companyCode))) {
                        codigo_alfa = object.getString("valor");
                    }
                    if (object.getString("campo").equals("ORDPRODDEF") && (empresaCompartida || object.getString("empresa").equals(companyCode))) {
                        // ORDPRODDEF maps to a query ordering code: "1" becomes "6", "2" becomes
                        // "1" and "3" stays "3"; any other value leaves ordprod empty.
                        switch (object.getString("valor")) {
                            case "1":
                                ordprod = "6";
                                break;
                            case "2":
                                ordprod = "1";
                                break;
                            case "3":
                                ordprod = "3";
                                break;
                        }
                    }
                    if (object.getString("campo").equals("CR_CCB") && (empresaCompartida || object.getString("empresa").equals(companyCode))) {
                        cuantos_caracteres_buscar = object.getInt("valor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        if (listaproductoscurso == null) {
            listaproductoscurso = new ArrayList<>();
        }
        // Only an order or a budget is loaded, so a non-null budget means budget mode.
        operacion = 3;
        if (presupuesto != null) {
            operacion = 2;
        }
        recalculateTotal();
        int size = listaproductoscurso.size();
        // The starting count covers the shared value's entries and the cart lines. array_count
        // starts empty and is filled as searches merge the cart.
        itemCount = CommonUtils.sizeOfSharedValue() + size;
        mostrarStock = getIntent().getIntExtra("mostrarstock", 0);
        etiquetas = getIntent().getStringArrayExtra("etiquetas");
        cajaProducto = getIntent().getStringExtra("cajaproducto");
        incrementar = getIntent().getStringExtra("incrementar");
        user_validarcantidad = getIntent().getStringExtra("validarcantidad");
        getIntent().getStringExtra("modimgprod");
        isAcopio = getIntent().getBooleanExtra("isacopio", false);
        // Must be set before any cart update, because updateCartItems passes it to every
        // discount-group lookup.
        condicionempresadespreaut = db.isConfigEnabled("DESPREAUTCOMPARTIR", companyCode) ? "" : " AND empresa=" + companyCode;
        tenantConfig = db.getClienteConfig(companyCode);
        busquedaInstantanea = db.isConfigEnabled("buscar", companyCode);
        modo_carga = true;
        buscar_texto = false;
        buscoporcodigo = false;
        resultadoBusqueda = new ArrayList<>();
        filtros = new ArrayList<>();
        productos = new ArrayList<>();
        productosOriginales = new ArrayList<>();
        array_count = new ArrayList<>();
        filtros.add("1");
        reciclador = (RecyclerView) findViewById(R.id.reciclador);
        reciclador.setLayoutManager(new LinearLayoutManager(reciclador.getContext()));
        reciclador.setHasFixedSize(true);
        codigo_edittext = (TextInputEditText) findViewById(R.id.codigo_edittext);
        codigoLayout = (TextInputLayout) findViewById(R.id.codigo);
        if (codigo_alfa.equals("1")) {
            codigo_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            codigo_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        codigo_edittext.requestFocus();
        // Duration 0 is Snackbar.LENGTH_LONG. The text is replaced before each show in
        // onPostExecute.
        snackbar = Snackbar.make(codigo_edittext, "message", 0);
        codigo_edittext.setOnClickListener(new ClickDispatcher(1, this));
        codigoLayout.setEndIconOnClickListener(new CargaRapidaClickListener(this, 1));
        codigo_edittext.setOnEditorActionListener(new CargaRapidaEditorActionListener(this, 0));
        codigo_edittext.setSelectAllOnFocus(true);
        codigo_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any typing hides the "not found" message. In code mode with instant search on,
                // reaching the CR_CCB length starts a search at once, without the delay. Example:
                // with CR_CCB 4, "123" does not search but "1234" does. The search type follows
                // whatever buscar_texto holds.
                if (s.length() > 0) {
                    snackbar.dismiss();
                    String texto = codigo_edittext.getText().toString();
                    if (UiHelpers.charFromEditableEnd(s, 1, texto) == '.') {
                        codigo_decimales = 0;
                    }
                    if (codigo_decimales >= 0 && texto.contains(".")) {
                        if (codigo_decimales == 2) {
                            new InputFilter.LengthFilter(s.length());
                        }
                        codigo_decimales++;
                    }
                    // Search automatically once enough characters were typed
                    if (modo_carga && busquedaInstantanea) {
                        int minimo = cuantos_caracteres_buscar;
                        if (s.length() >= minimo && minimo != 0) {
                            buscoporcodigo = true;
                            consulta = texto;
                            if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                                searchTask.cancel(true);
                            }
                            searchTask = new ProductSearchTask(CargaRapidaActivity.this, false);
                            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                        }
                    }
                }
                if (recicladorAdapter != null && recicladorAdapter.products.size() == 1) {
                    HelperApp.hasValue(codigo_edittext);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        codigo_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On delete with text present, it moves the decimal counter back; a text ending in
                // '.' sets it to 1. Returning false lets the delete go through.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!codigo_edittext.getText().toString().isEmpty()) {
                        codigo_decimales--;
                        new InputFilter.LengthFilter(codigo_edittext.getMaxEms());
                        if (UiHelpers.charFromStringEnd(codigo_edittext.getText().toString(), 1) == '.') {
                            codigo_decimales = 1;
                        }
                    }
                }
                return false;
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("CARGA RÁPIDA");
        setSupportActionBar(toolbar);
        totales = (TextView) findViewById(R.id.totales);
        txt_codigo = (TextView) findViewById(R.id.txt_codigo);
        tvCodBarras = (TextView) findViewById(R.id.txt_identificador);
        // The boxes suffix appears from the start under the same two markers that
        // refreshBadgeAndTotals checks.
        if (tenantConfig.contains("opcion1") || tenantConfig.contains("rwsdemo")) {
            totales.setText("Total: $0 | Ítems: 0 | Cajas: 0");
        }
        ArrayList<BonificacionRecargo> bonificacionesRecargo = new ArrayList<>();
        if (pedido != null) {
            bonificacionesRecargo = pedido.getBoniRec();
        } else if (presupuesto != null) {
            bonificacionesRecargo = presupuesto.getBonificacionesRecargo();
        }
        // Starts with an empty list and the bonifications of whichever record loadOrderOrBudget
        // created. Searches later swap in their results.
        recicladorAdapter = new ProductAdapter(4, new ArrayList<ProductModel>(), mostrarStock, cajaProducto, etiquetas, "", "", bonificacionesRecargo, cliente, incrementar, isAcopio, companyCode, false, "", "", tiene_descuento_por_producto, user_validarcantidad);
        reciclador.setAdapter(recicladorAdapter);
    }

    /**
     * Sets the search view and the badge icon fields that clearSearchFocus and
     * refreshBadgeAndTotals use. It wires the search callbacks and draws the badge with the count
     * from onCreate.
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_carga_rapida, menu);
        searchItem = menu.findItem(R.id.action_search);
        menu_item = menu.findItem(R.id.item_count);
        icon = (LayerDrawable) menu_item.getIcon();

        SearchView actionView = (SearchView) searchItem.getActionView();
        searchView = actionView;
        if (actionView != null) {
            ImageView iv_buscar = (ImageView) actionView.findViewById(R.id.search_button);
            iv_buscar.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new CargaRapidaClickListener(this, 0));
            // Closing the search returns the field to code entry. Returning false lets the search
            // view collapse as usual.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    setModo(true);
                    codigo_edittext.requestFocus();
                    return false;
                }
            });
            searchView.setOnQueryTextListener(this);
        }
        refreshBadgeAndTotals();
        return true;
    }

    /**
     * Back saves the cart and finishes through saveAndExit before the event goes on to the default
     * handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            saveAndExit();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Close saves and exits. The cart icon opens the detail screen after saving the cart under the
     * detail screen's tag; it requires at least one cart line and shows a message otherwise.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_close) {
            HelperApp.hideKeyboard(this);

            saveAndExit();

        } else if (id == R.id.item_count) {

            if (listaproductoscurso.size() > 0) {
                clearItems();
                setModo(true);
                HelperApp.hideKeyboard(this);
                new ArrayList<>();
                ArrayList array_alcarrito = new ArrayList<>();
                Intent i;

                int j = 0;
                // Same folding of cart lines into minimal products as saveAndExit, with the index
                // returned by addProductAndSum driving the loop.
                while (listaproductoscurso != null && j < listaproductoscurso.size()) {
                    j = AppUtils.addProductAndSum(listaproductoscurso.get(j), array_alcarrito, j, 1);
                }

                if (!getIntent().getStringExtra("tipoComprobante").equals("presupuesto")) {
                    i = new Intent(this, Wizard_order_3_det.class);
                    pedido.productMinModel = (ProductMinModel[]) array_alcarrito.toArray(new ProductMinModel[array_alcarrito.size()]);
                    String json = new Gson().toJson(pedido);
                    AppDatabase.getInstance(this).insertReporte("pedido", json, ".wizard_order_3_det",
                            cliente.getIdentificador(), usuario.getIdentificador(),
                            usuario.getPermisos().codigoempresa);
                } else {
                    i = new Intent(this, Wizard_presupuesto_3_det.class);
                    presupuesto.productMinModel = (ProductMinModel[]) array_alcarrito.toArray(new ProductMinModel[array_alcarrito.size()]);
                    String json = new Gson().toJson(presupuesto);
                    AppDatabase.getInstance(this).insertReporte("presupuesto", json, ".wizard_presupuesto_3_det", cliente.getIdentificador(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
                }

                i.putExtra("cliente", cliente);
                i.putExtra("usuario", usuario);
                i.putExtra("mode", modoextra);
                i.putExtra("isacopio", isAcopio);
                i.putExtra("home", home);
                i.putExtra("haspromocion",getIntent().getBooleanExtra("haspromocion", false));
                i.putExtra("promo_query",getIntent().getStringExtra("promo_query"));
                i.putStringArrayListExtra("promo_filtros",getIntent().getStringArrayListExtra("promo_filtros"));
                i.putStringArrayListExtra("promo_titulos",getIntent().getStringArrayListExtra("promo_titulos"));
                i.putStringArrayListExtra("promo_titulos_checkeds",getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                i.putExtra("promo_alltitulos_checkeds",getIntent().getBooleanExtra("promo_alltitulos_checkeds",false));
                i.putExtra("promo_searchcode",getIntent().getBooleanExtra("promo_searchcode",false));

                // Request code 1; onActivityResult reloads the cart when this screen returns OK.
                startActivityForResult(i, 1);
            } else {
                Dialog errorDialog = HelperApp.createMessageDialog(this, getString(R.string.debe_seleccionar_producto), "", "De acuerdo");// crea un mensaje de error
                if (errorDialog != null)
                    errorDialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCostClick(ProductModel model) {
        HelperApp.showProductDetail(this, model, usuario, cliente == null ? "" : cliente.getIdentificador());
    }

    @Override
    public final UsuarioModel getUsuario() {
        return usuario;
    }

    @Override
    public final void updateProductDetail(String codigo, String valor, boolean cambiado) {}

    @Override
    public final int getMode() {
        return operacion;
    }

    @Override
    public final void applyChange(String codigo, String valor) {}

    /**
     * Returns a new empty map on each call, so this screen shows no purchase history.
     */
    @Override
    public final HashMap<String, ProductoMasComprado> getTopPurchases() {
        return new HashMap<>();
    }

    /**
     * Runs a product query off the main thread and merges the results with the cart on the main
     * thread. Its single parameter is a request code, and only code 0 is acted on. It reads
     * consulta, buscar_texto, filtros and cajaProducto from the activity at run time.
     */
    public final class ProductSearchTask extends AsyncTask {

        public ProgressWaitDialog dialog;
        public final Context context;
        public final boolean delay;

        public ProductSearchTask(Context context, boolean delay) {
            this.context = context;
            this.delay = delay;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            Integer[] integers = (Integer[]) params;
            // Instant-search tasks wait 1500 ms first, so a newer keystroke can cancel them before
            // they query.
            if (delay){
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            runOnUiThread(new TourRunner(1, this));

            AppDatabase db = AppDatabase.getInstance(context);
            int tipoconsulta;
            // Query type 3 is text search, and 1 is code search when character 9 of cajaProducto
            // is "1". Anything else, including a cajaProducto of ten characters or fewer, gives
            // type 2.
            if (buscar_texto) //Buscar texto
                tipoconsulta = 3;
            else if (cajaProducto.length() > 9 && cajaProducto.substring(9, 10).equals("1")) //Buscar por codigo
                tipoconsulta = 1;
            else
                tipoconsulta = 2;
            resultadoBusqueda = db.queryProducts(
                    cliente, 0, filtros, consulta, false,
                    false, false,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(), "", false,
                    false, false,
                    false, false, false,
                    "", "",
                    false, false, "",
                    companyCode, tipoconsulta, ordprod);

            List<Object> res = new ArrayList<>();
            res.add(integers[0]);
            // The result list holds the request code, then the rows built with the client's
            // bonifications and the current cart.
            res.add(HelperApp.buildProductList(context, resultadoBusqueda, cliente, bonificacion1, bonificacion2, bonificacion3, companyCode, listaproductoscurso));
            HelperApp.syncAddedCodes(array_count, listaproductoscurso);
            return res;
        }

        @Override
        public final void onPreExecute() {
        }

        /**
         * Shows the results. Each cart line is merged into its matching row, taking the line's
         * quantity, discounts and price. Cart lines lacking a matching row have their price
         * refreshed from the database. A single result from a submitted search is selected for
         * quantity entry, and no results show a message.
         */
        @Override
        @SuppressWarnings("unchecked")
        public final void onPostExecute(Object result) {
            List<Object> arrayResultado = (List) result;
            // A destroyed activity has no views left to update.
            if (CargaRapidaActivity.this.isDestroyed()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            int code = ((Integer) arrayResultado.get(0)).intValue();
            if (code == 0) {
                productos = (List<ProductModel>) arrayResultado.get(1);
                // The copy keeps each row's state before any later edit; productos itself becomes
                // the adapter's list.
                productosOriginales = new ArrayList<>(productos);//pongo en productosOriginales el map de productos
                List<ProductModel> encontrados = productos;
                if (encontrados.size() > 0) {

                    if (listaproductoscurso != null) {
                        List<String> codigos_borrados = new ArrayList<>();
                        for (ProductModel um : listaproductoscurso) {
                            // Each cart identifier is added to array_count, once, while the
                            // results are merged.
                            if (!array_count.contains(um.getIdentificador()))
                                array_count.add(um.getIdentificador());
                            int i = 0;
                            for (ProductModel productmodel : productos) {
                                // A cart identifier lands in codigos_borrados as soon as a row
                                // before its match has another identifier, or any row does when
                                // there is no match. Those lines get their price refreshed after
                                // the merge.
                                if (!um.getIdentificador().equals(productmodel.getIdentificador())) {
                                    if (!codigos_borrados.contains(um.getIdentificador())) {
                                        codigos_borrados.add(um.getIdentificador());
                                    }
                                    i++;
                                    continue;
                                }
                                // A duplicate line takes the category fields of its source row and
                                // stands in for that row in the steps below. The remove/add pair
                                // keeps its identifier counted once.
                                if (um.isnew) {
                                    array_count.remove(um.getIdentificador());
                                    um.rubro = productmodel.rubro;
                                    um.subrubro = productmodel.subrubro;
                                    um.especie = productmodel.especie;
                                    um.subespecie = productmodel.subespecie;
                                    array_count.add(um.getIdentificador());
                                    productmodel = um;
                                }

                                // The matched row shows the cart quantity and is marked as in the
                                // cart.
                                productmodel.setNumber(um.getNumber());
                                productmodel.setEnable("N");

                                try {
                                    double dto = um.dto;
                                    double dto1 = um.dto1;
                                    double dto2 = um.dto2;
                                    double dto3 = um.dto3;
                                    double dto4 = um.dto4;
                                    // Recalculation is skipped only when all three bonifications
                                    // equal the client's general one and the price and all five
                                    // discounts already match the cart line. Otherwise the row is
                                    // repriced with the line's discounts, using the same steps as
                                    // applyProductChanges.
                                    if (!(bonificacion1 == Double.parseDouble(cliente.getBonifica()) && bonificacion2 == Double.parseDouble(cliente.getBonifica()) && bonificacion3 == Double.parseDouble(cliente.getBonifica())
                                            && productmodel.price.equals(um.price) && productmodel.dto == dto && productmodel.dto1 == dto1 && productmodel.dto2 == dto2 && productmodel.dto3 == dto3 && productmodel.dto4 == dto4))
                                    {
                                        String price = productmodel.price;
                                        // A manually priced line (modifprecio 1) keeps its own
                                        // price instead of the searched one.
                                        if (um.modifprecio == 1) {
                                            price = um.price;
                                        }
                                        double precio_producto = Double.parseDouble(price);
                                        double[] calculo = HelperApp.applyDiscounts(CargaRapidaActivity.this, precio_producto, dto, dto1, dto2, dto3, dto4, um.getDesprea(), um.getDtopromo());
                                        double precio_obtenido = calculo[0];
                                        double temp_precio = precio_producto - calculo[1];
                                        String[] textos = {HelperApp.formatNumber(CargaRapidaActivity.this, String.valueOf(dto)),
                                                HelperApp.formatNumber(CargaRapidaActivity.this, String.valueOf(dto1)),
                                                HelperApp.formatNumber(CargaRapidaActivity.this, String.valueOf(dto2)),
                                                HelperApp.formatNumber(CargaRapidaActivity.this, String.valueOf(dto3)),
                                                HelperApp.formatNumber(CargaRapidaActivity.this, String.valueOf(dto4)),
                                                HelperApp.formatNumber(CargaRapidaActivity.this, um.getDesprea())};
                                        String descuentos = HelperApp.buildDiscountText(CargaRapidaActivity.this, moneda, HelperApp.formatAmount(CargaRapidaActivity.this, temp_precio), textos);
                                        double restadto2 = precio_producto - temp_precio;
                                        double artbo = bonificacion1 / 100.0 * restadto2;
                                        double restabo = restadto2 - artbo;
                                        double artbo2 = bonificacion2 / 100.0 * restabo;
                                        double artbo3 = bonificacion3 / 100.0 * (restabo - artbo2);
                                        double iva_importetotal = 0.0;
                                        if (um.getApboni().equals("0")) {
                                            artbo = 0.0;
                                            artbo2 = 0.0;
                                            artbo3 = 0.0;
                                        }
                                        if (!(dto == 100 || dto1 == 100 || dto2 == 100 || dto3 == 100 || dto4 == 100)) {
                                            double total_sin_iva = StringViewUtils.subtractAll(restadto2, artbo, artbo2, artbo3);
                                            iva_importetotal = productmodel.iva * total_sin_iva / 100.0;
                                            precio_obtenido = total_sin_iva + iva_importetotal + productmodel.impinternos;
                                        }

                                        String precioresult = String.valueOf(precio_obtenido);
                                        productmodel.price = price;
                                        productmodel.descuentos = descuentos;
                                        productmodel.setDescription(precioresult);
                                        productmodel.priceoriginal = precioresult;
                                        productmodel.dto = dto;
                                        productmodel.dto1 = dto1;
                                        productmodel.dto2 = dto2;
                                        productmodel.dto3 = dto3;
                                        productmodel.dto4 = dto4;
                                        productmodel.modifdto = um.modifdto;
                                        productmodel.modifprecio = um.modifprecio;
                                        productmodel.iva_importe = String.valueOf(iva_importetotal);
                                    }
                                } catch (Exception e) {
                                    StringViewUtils.logError(e, new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "), "Wizard2");
                                }

                                // A duplicate not yet in the results is inserted right after its
                                // source row.
                                if (um.isnew && (!encontrados.contains(um)))
                                    encontrados.add(i + 1, um);

                                break;
                            }
                        }
                        // For each listed code, it loads the product by its base code and copies
                        // that price into the first cart line without a manual price that matches
                        // either the full identifier or the base code. Example: "123_ab" is looked
                        // up as "123". A failed lookup leaves the prices as they were.
                        for (int i = 0; i < codigos_borrados.size(); i++) {
                            AppDatabase db = AppDatabase.getInstance(CargaRapidaActivity.this);

                            boolean esDuplicado = codigos_borrados.get(i).contains("_"); //Pregunta via un boolean si codigo contiene el caracter _
                            String codigoDuplicado = esDuplicado ? codigos_borrados.get(i).substring(0, codigos_borrados.get(i).indexOf("_")) : codigos_borrados.get(i);

                            List<ProductModel> codigos_buscados = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(cliente, codigoDuplicado, false, companyCode), CargaRapidaActivity.this, cliente.getListapre(), bonificacion1, bonificacion2, bonificacion3, cliente, companyCode).get(0);
                            try {
                                for (int k = 0; k < listaproductoscurso.size(); k++) {
                                    if (listaproductoscurso.get(k).modifprecio == 0) {

                                        if (listaproductoscurso.get(k).getIdentificador().equals(codigos_borrados.get(i))) {
                                            ProductModel productoCurso = listaproductoscurso.get(k);
                                            productoCurso.price = codigos_buscados.get(0).price;
                                            listaproductoscurso.remove(listaproductoscurso.get(k));
                                            listaproductoscurso.add(k, productoCurso);
                                            break;
                                        }
                                        if (esDuplicado) {
                                            if (listaproductoscurso.get(k).getIdentificador().equals(codigoDuplicado)) {
                                                ProductModel productoCurso = listaproductoscurso.get(k);
                                                productoCurso.price = codigos_buscados.get(0).price;
                                                listaproductoscurso.remove(listaproductoscurso.get(k));
                                                listaproductoscurso.add(k, productoCurso);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                    }

                    // With an adapter already present, only its bonifications and list are
                    // swapped, which keeps the same adapter on the view.
                    if (recicladorAdapter == null) {
                        ArrayList<BonificacionRecargo> bonificacionesRecargo = new ArrayList<>();
                        if (pedido != null) {
                            bonificacionesRecargo = pedido.getBoniRec();
                        } else if (presupuesto != null) {
                            bonificacionesRecargo = presupuesto.getBonificacionesRecargo();
                        }
                        recicladorAdapter = new ProductAdapter(4, encontrados, mostrarStock, cajaProducto, etiquetas, "", "", bonificacionesRecargo, cliente, incrementar, isAcopio, companyCode, false, "", "", tiene_descuento_por_producto, user_validarcantidad);
                        reciclador.removeAllViews();
                        reciclador.setAdapter(recicladorAdapter);
                        recicladorAdapter.notifyDataSetChanged();
                    } else {
                        recicladorAdapter.discount1 = Double.valueOf(bonificacion1);
                        recicladorAdapter.discount2 = bonificacion2;
                        recicladorAdapter.discount3 = bonificacion3;
                        recicladorAdapter.products = encontrados;
                        recicladorAdapter.notifyDataSetChanged();
                    }

                    if (itemCount != 0)
                        refreshBadgeAndTotals();//Actualiza el cuadro de cantidad del carrito
                    // A submitted search closes the search view. One hit is selected for quantity
                    // entry, with focus and keyboard on the field.
                    if (!buscoporcodigo) {  //Si busco por texto (No por codigo)
                        clearSearchFocus();
                        if (encontrados.size() == 1) {//Valida que el producto tenga un solo resultado
                            if (buscar_texto) {
                                buscar_texto = false;
                            }
                            itemSeleccionado = encontrados.get(0);
                            setModo(false);
                            codigo_edittext.requestFocus();
                            HelperApp.showKeyboard(CargaRapidaActivity.this);//Llama al teclado
                        }
                    }
                } else {
                    // No results clear the list and show a message naming the kind of search.
                    // Example: a failed text submit shows "No se encontraron productos con el
                    // detalle ingresado.", and code searches say "código".
                    clearItems();
                    String cadena;
                    if (!buscoporcodigo) {
                        if (buscar_texto) {
                            buscar_texto = false;
                            cadena = "detalle";
                        } else {
                            clearSearchFocus();
                            codigo_edittext.requestFocus();
                            HelperApp.showKeyboard(CargaRapidaActivity.this);//Llama al teclado
                            cadena = "código";
                        }
                    } else
                        cadena = "código";

                    snackbar.setText("No se encontraron productos con el " + cadena + " ingresado.");
                    snackbar.show();
                }
            }

            // Closes a progress dialog if one is showing, unless the activity is finishing.
            if (!((Activity) context).isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            if (!((Activity) context).isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

}
