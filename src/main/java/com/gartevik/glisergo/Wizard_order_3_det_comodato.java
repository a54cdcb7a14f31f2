/*
 * Shows the product lines of a comodato document being assembled, lets the user change a line's
 * quantity, discounts and extra field, remove or select lines, search and sort them, and view
 * totals, then passes the list on to the next wizard screen. onCreate reads the client, user, mode
 * and product list from the launching intent, loads settings from the appconfig and adicproduc
 * tables, and builds the RecyclerView through refreshProductList. The `productos` list is the
 * state that the adapter, sort buttons, search filter, totals dialogs and auto-save all read. Each
 * change path ends in refreshProductList, which builds a new adapter from `productos`. Pressing
 * back, or removing the last line, returns the list to the caller through finishWithResult, while
 * the next button opens Wizard_order_4_fin_comodato with request code 100.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;

import adaptadores.UiHelpers;
import adaptadores.ProductAdapter3;
import adaptadores.StringViewUtils;
import helper.AppDatabase;
import helper.DecimalInputFilter;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_order_3_det_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener,
        ProductAdapter3.ProductListener, View.OnClickListener {
    /**
     * Set in onCreate to the lowercased short class name of this activity, and passed to saveDraft
     * by the auto-save task as part of the draft's identity.
     */
    public static String currentActivityName;
    public UsuarioModel usuario;
    public ClienteModel cliente;
    public ProductMinModel productoSeleccionado;
    /**
     * Both are set by onItemAction before the edit dialog opens; updateQuantity reads card_number
     * and identificador from selectedView, so it relies on onItemAction having run first.
     */
    public View selectedView;
    /**
     * Either empty, when DESPREAUTCOMPARTIR is enabled, or " AND empresa=<company code>"; it is
     * passed as a filter fragment to the findDpaPrice and getDescuentoDespreaut database lookups.
     */
    public String sufijoEmpresa;
    public ComodatoModel comprobantePadre;
    public Toolbar toolbar;
    public AlertDialog dialogo;
    public TextView bonificacionView, bonificacionView2, estadoView;
    public FloatingActionButton sortNumericButton, sortImporteButton, sortComprobanteButton, sortAlphaButton;
    public HashMap<String, List<String>> adicionalesMap;
    public SearchView searchView, searchCodeView;
    public FloatingActionMenu floatingMenu;
    /**
     * cajaComodato is replaced by the CAJACOMODATO config value when one exists; the code only
     * reads its characters at index 9 and 10, each time after a length check or inside a try.
     * tipoTotalizadores is "1" when camposTotalizadores has two characters and "3" otherwise.
     */
    public String cajaComodato = "11100", tipoTotalizadores, camposTotalizadores, configEmpresa;
    public String tipoLista;
    public String[] etiquetasCaja, opcionesMenu;
    /**
     * Only sortAlphaAsc starts as true. The first press of the code, price or quantity sort button
     * therefore takes the ascending branch, and the first press of the name sort takes the
     * descending branch; each press then flips its own flag.
     */
    public boolean sortNumericAsc, sortImporteAsc, sortComprobanteAsc, sortAlphaAsc = true;
    public boolean modificado, isAcopio, fromDevolucion;
    /**
     * modifBonifica stays 0 in this class but is still copied into the draft and sent to the next
     * screen. seleccionadosCount is incremented and decremented together with additions to and
     * removals from productosSeleccionados.
     */
    public int modifBonifica = 0, seleccionadosCount = 0;
    public ArrayList<ProductMinModel> productos;
    /**
     * Identifiers of lines counted as selected, returned to the caller as "array_count" by
     * finishWithResult; it is final, so it is only ever mutated and never reassigned.
     */
    public final ArrayList<String> productosSeleccionados = new ArrayList<>();
    public String modo;
    public HelperApp helperApp;
    /**
     * The three bonifica values are chained percentages applied to each line's price (see
     * calculateLineNet); onCreate sets all three to 0. descuentoFinal2 is lowered by a line's
     * quantity when that line is removed in selectProduct.
     */
    public double bonifica1, bonifica2, bonifica3, descuentoFinal, descuentoFinal2;
    public double total = 0.0, totalAux;
    public TextView tvTotal;
    public ProductAdapter3 adapter;
    public RecyclerView recyclerView;
    /**
     * pendingQuantities is keyed by the DPA price code that findDpaPrice returns, and
     * replaceProductInList swaps it for a new empty map on every call. selectedQuantities is keyed
     * by product identifier and is replaced by the "mapsids" map returned for request code 5.
     */
    public HashMap<String, Double> pendingQuantities, selectedQuantities;
    /**
     * The three "requerido" flags are switched on by setStep and are only reset to false in
     * onCreate. seleccionMode makes row taps ignored while multi-selection is active.
     */
    public boolean adicional1Requerido, posicionRequerida, fechaEntregaRequerida, seleccionMode;
    public MenuItem cuentaCorrienteItem, searchItem, searchCodeItem, deleteItem, closeItem, checkAllItem, sortItem;
    public EditText cantidadEdit, dto1Edit, dto2Edit, dto3Edit, dto4Edit, dto5Edit;
    public String mensajeTexto, clientKind = "", clientCode = "", codigoEmpresa, unidadesPackCmd, validarCantidadCmd = "0";
    /**
     * autoSaveCounter cycles through 1 to 4 in the auto-save task. searchMode picks the field used
     * by onQueryTextChange: 1 identifier, 2 alphabetic code, 3 name. The focus fields are reset to
     * -1 each time the quantity dialog opens.
     */
    public int autoSaveCounter = 0, searchMode, focusCantidad, focusDto, focusDto2, focusDto3, focusDto4, focusDto5;
    public String defaultImageUrl = "";
    public Menu menu;
    public int homeScreen;
    public String totalLabelSuffix;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, so the auto-save Runnable runs on the UI thread.
     */
    public final Handler handler = new Handler();

    // Guarda el comodato en curso cada 3 segundos
    public final Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            // An empty list is not saved, but the task still reschedules below, so saving resumes
            // once lines exist again.
            if (productos.size() != 0) {
                // The counter advances 0, 1, 2, 3, 4, then wraps back to 1 instead of growing
                // without bound.
                if (autoSaveCounter == 4) {
                    autoSaveCounter = 1;
                } else {
                    autoSaveCounter++;
                }
                // A draft can be saved before any parent document was passed in, so an empty
                // ComodatoModel is created on demand and kept for later runs and for
                // finishWithResult.
                if (comprobantePadre == null) comprobantePadre = new ComodatoModel();
                // toArray makes a new array of the list's current references, so lines added or
                // removed later do not change the array already stored on the model.
                comprobantePadre.setProductMinModel(productos.toArray(new ProductMinModel[productos.size()]));
                comprobantePadre.setBonifica(String.valueOf(bonifica1));
                comprobantePadre.setModifBonifica(modifBonifica);

                // The draft is stored under the "comodato" type together with this activity's
                // name, the client code, the user identifier and the company code.
                helperApp.saveDraft("comodato", comprobantePadre, currentActivityName, clientCode, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);

            }
            // Reposting from inside run is what makes the save periodic; a 3000 ms delay gives a
            // save roughly every three seconds while the activity is resumed.
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Asks for confirmation before removing one line, and is also reached through the "Quitar del
     * comodato" option of onItemAction. On confirm, the line's quantity is taken out of the
     * pending and selected totals and of descuentoFinal2, the line leaves `productos`, and the
     * activity either closes (list now empty) or resynchronizes the adapter through
     * syncSelectionState.
     */
    @Override
    public final void selectProduct(ProductMinModel product) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.mipmap.ic_warning_black_24dp);

        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));

        builder.setMessage("¿Desea eliminar este producto del comodato?");

        builder.setCancelable(false);

        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                modificado = true;
                AppDatabase db = AppDatabase.getInstance(Wizard_order_3_det_comodato.this);

                // Maps the product's DPA to the price code used as the pendingQuantities key,
                // filtered by client and by the company fragment in sufijoEmpresa.
                String despreaut = db.findDpaPrice(product.getDpa(), sufijoEmpresa, cliente);

                // Only an existing key is decremented; for example a pending 10 with the line's
                // number "3" becomes 7. A missing key is left absent rather than created with a
                // negative value.
                if (pendingQuantities.get(despreaut) != null) {
                    double existing = pendingQuantities.get(despreaut);
                    pendingQuantities.put(despreaut, existing - Double.parseDouble(product.getNumber()));
                }

                // A zero selected quantity is what syncSelectionState treats as "remove this line"
                // for this identifier.
                selectedQuantities.put(product.getIdentificador(), 0.0);

                // getNumber must hold a parseable number; a blank or non-numeric value throws
                // NumberFormatException here and the removal does not complete.
                double cantidad = Double.parseDouble(product.getNumber());
                descuentoFinal2 = descuentoFinal2 - cantidad;

                productos.remove(product);
                // With no lines left there is nothing to edit, so the activity returns its (empty)
                // result at once; otherwise the adapter is re-synced for the affected price code.
                if (productos.size() == 0) {
                    finishWithResult();
                } else
                    syncSelectionState(despreaut);
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        // The standard message TextView of the dialog is looked up by the platform id once the
        // dialog is shown, because it only exists after show.
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        text.setTypeface(Typeface.DEFAULT);

    }


    /**
     * Called by the adapter through ProductAdapter3.ProductListener to declare that an extra field
     * is mandatory: step 0 is adicional1, 1 is posicion, 2 is fechaentrega; any other step value
     * changes nothing.
     */
    @Override
    public final void setStep(int step) {
        if (step == 0)
            adicional1Requerido = true;
        else if (step == 1)
            posicionRequerida = true;
        else if (step == 2)
            fechaEntregaRequerida = true;
    }

    @Override
    public final void setFieldValue(int position, int step, String value) {

        if (step == 0)
            productos.get(position).setAdicional1(value);
        else if (step == 1)
            productos.get(position).setPosicion(value);
        else if (step == 2)
            productos.get(position).setFechaentrega(value);

    }

    /**
     * Builds the result for the calling screen and closes this one. Reached from the back key,
     * from removing the last line, and from syncSelectionState when the list empties. Only a
     * modified session reports RESULT_OK, but the intent carries the lines, the parent document
     * and the selected identifiers in both cases.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();

        ArrayList<ProductMinModel> finalList = new ArrayList<>();
        int i = 0;
        // El helper agrega el producto y devuelve el siguiente indice a procesar
        while (productos != null && i < productos.size()) {
            i = UiHelpers.addProductAndSum(productos.get(i), finalList, i, 1);
        }
        intent.putParcelableArrayListExtra("productos", finalList);
        intent.putExtra("comprobante padre", comprobantePadre);
        intent.putStringArrayListExtra("array_count", productosSeleccionados);

        if (modificado) setResult(RESULT_OK, intent);
        else setResult(RESULT_CANCELED, intent);
        finish();

    }

    /**
     * Returns one line's amount as net minus bonification plus internal taxes plus IVA, and is
     * used by the price comparators. Example: quantity 2, price 100, first value from
     * applyDiscounts 10, bonifica1 10, the others 0, IVA 21, no internal tax, rounding ignored:
     * unit price 90, bonification 9, IVA base 81, IVA 17.01 per unit so 34.02, net 180, discount
     * 18, result 180 - 18 + 0 + 34.02 = 196.02.
     */
    public final double calculateLineNet(ProductMinModel product) {

        double net = 0.0;
        double iva = 0.0;
        double intx = 0.0;
        double discount = 0.0;

        // When any of the five per-line discounts is exactly 100 the block is skipped and all four
        // accumulators stay 0, so such a line returns 0.
        if (product.getDto() != 100.0 && product.getDto1() != 100.0 && product.getDto2() != 100.0 && product.getDto3() != 100.0 && product.getDto4() != 100.00) {

            double qty = Double.parseDouble(product.getNumber());
            double price = Double.parseDouble(product.getPreciolista());

            // The first element returned by HelperApp.applyDiscounts is subtracted from the list
            // price, and every later amount is computed on that reduced unit price.
            double priceAfterInternos = price - (HelperApp.applyDiscounts(this, price, product.getDto(), product.getDto1(), product.getDto2(), product.getDto3(), product.getDto4(), product.getDesprea(), product.getDtopromo())[0]);

            // The three bonifications compound: bonifica2 applies to the price after bonifica1,
            // and bonifica3 to the price after both. With a base of 100 and 10, 5, 2 percent: 10,
            // then 4.5 on 90, then 1.71 on 85.5.
            double bonif1Amount = HelperApp.round(this, bonifica1 / 100.0 * priceAfterInternos);
            double priceAfterBonif1 = priceAfterInternos - bonif1Amount;

            double bonif2Amount = HelperApp.round(this, bonifica2 / 100.0 * priceAfterBonif1);

            double bonif3Amount = HelperApp.round(this, bonifica3 / 100.0 * (priceAfterBonif1 - bonif2Amount));

            // A product whose apboni is "0" takes no order-level bonification, so all three
            // amounts are zeroed after being computed.
            if (product.getApboni().equals("0")) {
                bonif1Amount = 0;
                bonif3Amount = 0;
                bonif2Amount = 0;
            }

            // The IVA base is the unit price minus the three bonification amounts, so IVA is
            // charged on the bonified price.
            double baseForIva = StringViewUtils.subtractAll(priceAfterInternos, bonif1Amount, bonif2Amount, bonif3Amount);

            // IVA is rounded per unit first, then multiplied by the quantity and rounded again, so
            // totals match per-unit rounding and not rounding of the line total.
            double ivaAmount = HelperApp.round(this, HelperApp.round(this, product.getIva() * baseForIva / 100.0) * qty);
            iva += ivaAmount;

            intx += HelperApp.round(this, product.getImpinternos() * qty);

            net += HelperApp.round(this, priceAfterInternos * qty);

            discount = discount + HelperApp.round(this, ((bonif1Amount + bonif2Amount + bonif3Amount) * qty));

        }
        double total = net - discount + intx + iva;
        return total;
    }

    /**
     * Checks that every line carries each extra field that is both marked required by the adapter
     * and configured as mandatory in adicproduc, then opens the final wizard step. Triggered by
     * the next button and, when the "pantalla" extra is 2, directly from onCreate.
     */
    public final void validateAndContinue() {

        boolean camposInvalidos = false;
        // Each adicproduc entry holds columns 1 to 6 of its row, so get(4) is column 5; "1" there
        // means the field is mandatory. A field with no adicproduc row is never enforced, even
        // when setStep flagged it.
        boolean validarAdicional1 = adicional1Requerido && adicionalesMap.containsKey("adicional1") && adicionalesMap.get("adicional1").get(4).equals("1");
        boolean validarPosicion = posicionRequerida && adicionalesMap.containsKey("posicion") && adicionalesMap.get("posicion").get(4).equals("1");
        boolean validarEntrega = fechaEntregaRequerida && adicionalesMap.containsKey("fechaentrega") && adicionalesMap.get("fechaentrega").get(4).equals("1");


        // Stops at the first line missing any enforced field; the getters are expected to return
        // an empty string, not null, for a blank field.
        for (int i = 0; i < productos.size(); i++) {
            if ((validarAdicional1 && productos.get(i).getAdicional1().equals(""))
                    || (validarPosicion && productos.get(i).getPosicion().equals(""))
                    || (validarEntrega && productos.get(i).getFechaentrega().equals(""))) {
                camposInvalidos = true;
                break;
            }
        }



        if (camposInvalidos) {
            Toast.makeText(this, "Debe completar los datos marcados como obligatorios, identificados mediante un asterisco (*)", Toast.LENGTH_LONG).show();
        } else {

            // Started with request code 100; onActivityResult takes the parent document sent back
            // from that screen and rebuilds the list.
            Intent activity2Intent = new Intent(Wizard_order_3_det_comodato.this, Wizard_order_4_fin_comodato.class);
            activity2Intent.putExtra("comprobante padre", comprobantePadre);
            activity2Intent.putParcelableArrayListExtra("productsMin", productos);
            activity2Intent.putExtra("cliente", cliente);
            activity2Intent.putExtra("usuario", usuario);
            activity2Intent.putExtra("mode", modo);

            // Sent as a string formatted by HelperApp.formatAmount from the current value of
            // `total`.
            activity2Intent.putExtra("total", HelperApp.formatAmount(this, total));
            activity2Intent.putExtra("items", String.valueOf(productos.size()));
            activity2Intent.putExtra("bonifica", bonifica1);
            activity2Intent.putExtra("bonifica", bonifica2);
            activity2Intent.putExtra("bonifica", bonifica3);
            activity2Intent.putExtra("bonificaprice", 0.00);
            activity2Intent.putExtra("modifbonifica", modifBonifica);
            activity2Intent.putExtra("isacopio", isAcopio);
            // The "pantalla" value this screen was opened with is passed forward unchanged.
            activity2Intent.putExtra("pantalla", getIntent().getIntExtra("pantalla", 0));
            activity2Intent.putExtra("mensajetxt", mensajeTexto);
            activity2Intent.putExtra("home", homeScreen);

            startActivityForResult(activity2Intent, 100);

        }

    }

    /**
     * Appends a full-width, black, start-aligned TextView to the layout; the size goes to
     * setTextSize, whose default unit is sp, and style goes to setTypeface, where the totals
     * dialog passes 1 (bold) or 0 (normal). startMargin is applied to both the left and right
     * margins.
     */
    public final void addInfoRow(LinearLayout layout, String text, float textSize, int style, int startMargin, int topMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = startMargin;
        layoutParams.rightMargin = startMargin;
        layoutParams.topMargin = topMargin;
        int color = this.getResources().getColor(R.color.black);

        TextView label = new TextView(this);
        label.setText(text);
        label.setGravity(Gravity.START);
        label.setTextSize(textSize);
        label.setLayoutParams(layoutParams);
        label.setTypeface(null, style);
        label.setTextColor(color);

        layout.addView(label);
    }

    /**
     * Formats a quantity for the totals dialog. Under the two configuration markers checked below,
     * 0 becomes an empty string and any other value becomes a " | N caja(s)" suffix; for example,
     * if formatAmount returns "3", the result is " | 3 cajas", and "1" gives " | 1 caja".
     * Otherwise the bare formatted number is returned.
     */
    public final String formatQuantityLabel(double qty) {
        String formatted = HelperApp.formatAmount(this, qty);

        // opcion1 muestra la cantidad en cajas
        if (configEmpresa.contains("opcion1") || configEmpresa.contains("rwsdemo"))
            formatted = formatted.equals("0") ? "" : (" | " + formatted + (formatted.equals("1") ? " caja" : " cajas"));

        return formatted;
    }

    /**
     * Loads everything the screen needs from the intent and the local database, configures the
     * views, and shows the list. The order matters: configuration values such as cajaComodato,
     * etiquetasCaja and camposTotalizadores must be read before the sort labels and totals button
     * are set up, and adicionalesMap must exist before refreshProductList builds the adapter.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_3_det);

        currentActivityName = this.getComponentName().getShortClassName().toLowerCase();

        Intent intent = getIntent();
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        DevolucionesModel devolucion = intent.getParcelableExtra("devoluciones");

        modo = intent.getStringExtra("mode");

        productos = intent.getParcelableArrayListExtra("productos min");
        intent.getParcelableArrayListExtra("productos min");
        comprobantePadre = intent.getParcelableExtra("comprobante padre");

        isAcopio = intent.getBooleanExtra("isacopio", false);
        helperApp = new HelperApp<>(this);
        // A client without an identificador is identified by its idweb value, and this code keys
        // the auto-saved draft.
        clientCode = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();

        homeScreen = intent.getIntExtra("home", 0);

        fromDevolucion = intent.getBooleanExtra("fromdevolucion", false);

        selectedQuantities = new HashMap<>();
        configEmpresa = AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().codigoempresa);

        estadoView = findViewById(R.id.estado);

        // A client with no identificador shows " Nuevo" after the product count; otherwise the
        // string resource is filled with the client's identifier and name.
        if (cliente.getIdentificador().equals(""))
            totalLabelSuffix = " Nuevo";
        else
            totalLabelSuffix = StringViewUtils.appendFormattedArgs(this.getString(R.string.str_lista_de_precios2), new Object[]{cliente.getIdentificador(), cliente.getName()}, new StringBuilder(" "));

        AppDatabase.getInstance(this).hasDiscountRule(cliente.getIdentificador());

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Comodato");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener3(this));

        AppDatabase db = AppDatabase.getInstance(this);

        codigoEmpresa = usuario.getPermisos().codigoempresa;
        // When the DESPREAUTCOMPARTIR setting is enabled, price-code lookups are not restricted to
        // this company.
        boolean compartirDesprea = db.isConfigEnabled("DESPREAUTCOMPARTIR", codigoEmpresa);
        sufijoEmpresa = compartirDesprea ? "" : " AND empresa=" + codigoEmpresa;
        db.isConfigEnabled("DTOAUTOCOMPARTIR", codigoEmpresa);

        // All required-field flags and the modified flag start false, so a session with no edit
        // returns RESULT_CANCELED; search starts in name mode (3).
        adicional1Requerido = false;
        posicionRequerida = false;
        fechaEntregaRequerida = false;
        modificado = false;
        seleccionMode = false;
        mensajeTexto = "";
        searchMode = 3;

        TextView mensajeTextView = findViewById(R.id.mensaje);

        // In acopio mode the bonification amount and the total row are hidden.
        if (isAcopio) {
            findViewById(R.id.pipe).setVisibility(View.GONE);
            findViewById(R.id.bonificacion2).setVisibility(View.GONE);
            findViewById(R.id.li_total).setVisibility(View.GONE);
        }

        // With shared configuration a row applies whatever its empresa value; otherwise only rows
        // whose empresa equals this company's code are taken.
        boolean compartir = db.isConfigShared(codigoEmpresa);

        // Each appconfig row holds JSON in column 1 with campo, empresa and valor. Rows are read
        // in cursor order, so a later row for the same campo overwrites an earlier one. A row
        // missing any of those keys throws JSONException and is skipped after its stack trace is
        // printed.
        Cursor appConfigRows = db.getTableRows("appconfig");

        if (appConfigRows != null && appConfigRows.moveToFirst()) {
            do {
                try {
                    JSONObject jsonObject = new JSONObject(appConfigRows.getString(1));

                    if (jsonObject.getString("campo").equals("UNIDADESPACKCMD") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        unidadesPackCmd = jsonObject.getString("valor");
                    }
                    if (jsonObject.getString("campo").equals("VALIDARCANTIDADCMD") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        validarCantidadCmd = jsonObject.getString("valor");
                    }
                    if (jsonObject.getString("campo").equals("CAJACOMODATO") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        cajaComodato = jsonObject.getString("valor");
                    }
                    if (jsonObject.getString("campo").equals("CAJACOMODATOETIQUETA") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        // The label list is split on "-" and later indexed at 9 or 10 to name the
                        // code sort button.
                        etiquetasCaja = jsonObject.getString("valor").split("-");
                    }
                    if (jsonObject.getString("campo").equals("CLIENTE") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        clientKind = jsonObject.getString("valor").toLowerCase();
                    }
                    if (jsonObject.getString("campo").equals("CAMPOSTOTALIZADORES") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        camposTotalizadores = jsonObject.getString("valor");
                        // Two field codes select totals mode "1", which splits each group by the
                        // field at index 1; any other length gives mode "3", for which the totals
                        // dialog builds no sub-lines.
                        tipoTotalizadores = camposTotalizadores.length() == 2 ? "1" : "3";
                    }
                    if (jsonObject.getString("campo").equals("MJEPEDIDOCMD") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        // A configured message is also made visible above the list and is
                        // forwarded to the next screen.
                        mensajeTexto = jsonObject.getString("valor");
                        mensajeTextView.setVisibility(View.VISIBLE);
                        mensajeTextView.setText(mensajeTexto);
                    }
                    if (jsonObject.getString("campo").equals("BONIFPERM") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        jsonObject.getString("valor");
                    }
                    if (jsonObject.getString("campo").equals("BONIFMAX") && (compartir || jsonObject.getString("empresa").equals(codigoEmpresa))) {
                        jsonObject.getString("valor");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } while (appConfigRows.moveToNext());
        }
        if (appConfigRows != null) appConfigRows.close();

        floatingMenu = findViewById(R.id.action_menu);
        sortNumericButton = findViewById(R.id.sort_numeric);
        sortAlphaButton = findViewById(R.id.sort_alphabetic);

        sortImporteButton = findViewById(R.id.sort_importe);
        sortComprobanteButton = findViewById(R.id.sort_comprobante);

        findViewById(R.id.filter_stock).setVisibility(View.GONE);
        findViewById(R.id.filter).setVisibility(View.GONE);
        findViewById(R.id.filter2).setVisibility(View.GONE);
        findViewById(R.id.filter3).setVisibility(View.GONE);
        findViewById(R.id.filter4).setVisibility(View.GONE);
        findViewById(R.id.filter5).setVisibility(View.GONE);
        findViewById(R.id.filter6).setVisibility(View.GONE);
        findViewById(R.id.filter7).setVisibility(View.GONE);

        // The code sort is hidden only when cajaComodato is longer than 10 characters and neither
        // character 9 nor 10 is "1". The default "11100" is too short, so the button stays
        // visible.
        if ((cajaComodato.length() > 10 && !cajaComodato.substring(9, 10).equals("1") && !cajaComodato.substring(10, 11).equals("1"))) {
            sortNumericButton.setVisibility(View.GONE);
        }
        if (isAcopio) sortNumericButton.setVisibility(View.GONE);

        sortImporteButton.setVisibility(View.VISIBLE);
        sortComprobanteButton.setVisibility(View.VISIBLE);

        sortNumericButton.setOnClickListener(this);
        sortAlphaButton.setOnClickListener(this);
        sortImporteButton.setOnClickListener(this);
        sortComprobanteButton.setOnClickListener(this);

        sortNumericButton.setImageResource(R.mipmap.sort_numeric);
        sortAlphaButton.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteButton.setImageResource(R.mipmap.sort_numeric);
        sortComprobanteButton.setImageResource(R.mipmap.sort_numeric);

        sortAlphaButton.setColorNormalResId(R.color.colorPrimary);

        String etiquetaCodigo = "código";

        // Picks the label at index 9 when character 9 is "1", otherwise index 10. Any exception,
        // such as a short cajaComodato (the default "11100" has no index 9), a missing label list
        // or a short label array, leaves "código".
        try {
            etiquetaCodigo = cajaComodato.substring(9, 10).equals("1") ? etiquetasCaja[9] : etiquetasCaja[10];
        } catch (Exception e) {}

        sortNumericButton.setLabelText("Ordenar por " + etiquetaCodigo);
        sortAlphaButton.setLabelText("Ordenar por detalle");
        sortImporteButton.setLabelText("Ordenar por precio");
        sortComprobanteButton.setLabelText("Ordenar por cantidad");

        sortImporteButton.setVisibility(View.GONE);

        // The sort menu is opened from the action_sort item, which hides the toolbar items;
        // closing it restores them and hides the menu again.
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public final void onMenuToggle(boolean open) {
                if (!open) {
                    Wizard_order_3_det_comodato.this.setMenuItemsVisible(true);
                    floatingMenu.setVisibility(View.GONE);

                }
            }
        });


        tvTotal = (TextView) findViewById(R.id.tvTotal);
        bonificacionView = (TextView) findViewById(R.id.bonificacion);
        bonificacionView2 = (TextView) findViewById(R.id.bonificacion2);

        ImageView edit = (ImageView) findViewById(R.id.ic_editar);

        View info = (ImageView) findViewById(R.id.ic_info);
        View info2 = (ImageView) findViewById(R.id.ic_info2);

        // Explains the bonification; returns coming from a devolución show a fixed message instead
        // of the string resource.
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_3_det_comodato.this);

                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_3_det_comodato.this, getString(R.string.txt_bonificacion_info_titulo), false, false));

                builder.setMessage(fromDevolucion ? "Bonificación aplicada en el comprobante asociado a esta devolución" : getString(R.string.txt_bonificacion_info));

                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new Order3DetComodatoNoOpDialogListener());

                Dialog dialog = builder.create();
                dialog.show();

                TextView text = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                text.setTypeface(Typeface.DEFAULT);

            }
        });

        // Builds a totals breakdown from `productos` with the same per-line formula as
        // calculateLineNet: subtotal before bonification, bonification amount, net, internal
        // taxes, IVA, item count and the `total` field. Unlike calculateLineNet, lines with a 100%
        // discount are not skipped; a "100%" in getDescuentos only excludes that line's internal
        // taxes.
        info2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(Wizard_order_3_det_comodato.this);

                View promptsView = li.inflate(R.layout.dialog_infototal, null);

                TextView preview_total = (TextView) promptsView.findViewById(R.id.preview_total);
                TextView bonificaporc_txt = (TextView) promptsView.findViewById(R.id.bonificaporc_txt);
                TextView preview_bonificaporc = (TextView) promptsView.findViewById(R.id.preview_bonificaporc);
                TextView preview_items = (TextView) promptsView.findViewById(R.id.preview_items);
                TextView preview_subtotal = (TextView) promptsView.findViewById(R.id.preview_subtotal);
                TextView preview_neto = (TextView) promptsView.findViewById(R.id.preview_neto);
                TextView preview_impinternos = (TextView) promptsView.findViewById(R.id.preview_impinternos);
                TextView preview_iva21_imp = (TextView) promptsView.findViewById(R.id.preview_iva21_imp);

                // For some company configuration values the bonification and IVA rows are removed
                // from the dialog before any amounts are filled.
                if (!configEmpresa.contains("marcosvidal") && (configEmpresa.contains("saint julien") || configEmpresa.contains("la maison"))) {
                    StringViewUtils.setViewsVisibility(promptsView, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
                }

                double bonif1 = bonifica1;
                double internos = 0.00, iva = 0.00, dto = 0.00, importe = 0.00;

                for (ProductMinModel product : productos) {

                    boolean regalo = product.getDescuentos().contains("100%");

                    double qty = Double.parseDouble(product.getNumber());
                    double price = Double.parseDouble(product.getPreciolista());

                    double porcDto = product.getDto();
                    double porcDto1 = product.getDto1();
                    double porcDto2 = product.getDto2();
                    double porcDto3 = product.getDto3();
                    double porcDto4 = product.getDto4();
                    String despreaConIva = product.getDesprea();
                    double extraDto = product.getDtopromo();

                    double priceAfterInternos = price - (HelperApp.applyDiscounts(Wizard_order_3_det_comodato.this, price, porcDto, porcDto1, porcDto2, porcDto3, porcDto4, despreaConIva, extraDto)[0]);

                    // The subtotal accumulates unrounded, while the bonification, internal tax and
                    // IVA sums below are rounded per line before being added.
                    importe = priceAfterInternos * qty + importe;

                    double bonif1Amount = HelperApp.round(Wizard_order_3_det_comodato.this, bonif1 / 100.0 * priceAfterInternos);
                    double priceAfterBonif1 = priceAfterInternos - bonif1Amount;

                    double bonif2Amount = HelperApp.round(Wizard_order_3_det_comodato.this, bonifica2 / 100.0 * priceAfterBonif1);

                    double bonif3Amount = HelperApp.round(Wizard_order_3_det_comodato.this, bonifica3 / 100.0 * (priceAfterBonif1 - bonif2Amount));

                    if (product.getApboni().equals("0")) {
                        bonif1Amount = 0;
                        bonif2Amount = 0;
                        bonif3Amount = 0;
                    }

                    dto = HelperApp.round(Wizard_order_3_det_comodato.this, (bonif1Amount + bonif2Amount + bonif3Amount) * qty) + dto;

                    // -1 is "no internal tax" (ProductModel), as Wizard_order_4_fin_comodato skips it
                    if (!regalo && product.getImpinternos() != -1) {
                        internos = HelperApp.round(Wizard_order_3_det_comodato.this, product.getImpinternos() * qty) + internos;
                    }


                    double baseForIva = StringViewUtils.subtractAll(priceAfterInternos, bonif1Amount, bonif2Amount, bonif3Amount);

                    iva = HelperApp.round(Wizard_order_3_det_comodato.this, HelperApp.round(Wizard_order_3_det_comodato.this, product.getIva() / 100.0 * baseForIva) * qty) + iva;

                }

                StringViewUtils.setViewsVisibility(promptsView, R.id.li_subtotal, View.VISIBLE, R.id.li_neto, View.VISIBLE);

                if (internos != 0.00) {
                    promptsView.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                    preview_impinternos.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol()
                            + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, internos));
                }

                // Net is the subtotal minus the summed bonification amounts; internal taxes and
                // IVA are not part of it.
                double neto = importe - dto;

                preview_subtotal.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, importe));
                preview_neto.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, neto));

                // A zero IVA sum hides the IVA row instead of showing a zero amount.
                if (iva == 0.00) {
                    promptsView.findViewById(R.id.li_iva).setVisibility(View.GONE);
                } else {
                    preview_iva21_imp.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, iva));

                }

                preview_items.setText(String.valueOf(productos.size()));

                // The bonification row depends only on bonifica1: it is hidden when bonifica1 is 0
                // even if the other two are not.
                if (bonif1 == 0)
                    promptsView.findViewById(R.id.libon).setVisibility(View.GONE);
                else {
                    String b = ("(" + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, bonif1) + "+" + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, bonifica2) + "+" + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, bonifica3) + ")");
                    // The layout text holds a %s placeholder that is replaced with the three
                    // percentages, for example "(10+5+2)".
                    String duplicado = bonificaporc_txt.getText().toString().replace("%s", b);
                    bonificaporc_txt.setText(duplicado);
                    preview_bonificaporc.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() +
                            HelperApp.formatAmount(Wizard_order_3_det_comodato.this, dto));
                }

                preview_total.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, total));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Wizard_order_3_det_comodato.this);

                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                alertDialogBuilder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_3_det_comodato.this, "Información", false, false));

                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new Order3DetComodatoNoOpDialogListener());

                Dialog dialog = alertDialogBuilder.create();
                dialog.show();

                TextView text = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                text.setTypeface(Typeface.DEFAULT);

            }
        });

        // The per-group totals button is wired only when CAMPOSTOTALIZADORES has two or three
        // characters; otherwise its icon is hidden. This also guarantees tipoTotalizadores is set
        // whenever the listener runs.
        if (camposTotalizadores != null && (camposTotalizadores.length() == 2 || camposTotalizadores.length() == 3))
            findViewById(R.id.ic_cantidad).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    LayoutInflater li = LayoutInflater.from(Wizard_order_3_det_comodato.this);

                    View promptsView = li.inflate(R.layout.cantidad_importe_cajas, null);

                    LinearLayout li_header = (LinearLayout) promptsView.findViewById(R.id.li_header);
                    LinearLayout li_body = (LinearLayout) promptsView.findViewById(R.id.li_body);

                    ArrayList<String> categorias = new ArrayList<>();
                    ArrayList<Double> finalSearchList3 = new ArrayList<>();
                    ArrayList<Integer> finalSearchList = new ArrayList<>();
                    ArrayList<String> arrayCajasTot = new ArrayList<>();
                    ArrayList<Double> finalSearchList2 = new ArrayList<>();

                    LinkedHashMap<String, List<ProductMinModel>> grouped = new LinkedHashMap<>();

                    // HelperApp.groupProducts returns an array whose first element is the grouped
                    // map, keyed by group label in insertion order.
                    LinkedHashMap<String, List<ProductMinModel>> prodsgrouped = (LinkedHashMap<String, List<ProductMinModel>>) helperApp.groupProducts(grouped, productos, tipoTotalizadores, camposTotalizadores)[0];

                    LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
                    LinkedHashMap<Integer, List<String>> detail = new LinkedHashMap<>();

                    // For group i the entries are walked again up to position i, which records the
                    // i-th key in labels so later lookups can use the index.
                    for (int i = 0; i < prodsgrouped.size(); i++) {

                        List<ProductMinModel> listaFiltrada = new ArrayList<>();
                        int j = 0;

                        for (Map.Entry<String, List<ProductMinModel>> entry : prodsgrouped.entrySet()) {
                            if (j == i) {
                                listaFiltrada = entry.getValue();
                                labels.put(i, entry.getKey());
                                break;
                            }
                            j++;
                        }

                        String categoria;

                        if (prodsgrouped.size() > 0)
                            categoria = HelperApp.getGroupTitle(prodsgrouped.get(labels.get(i)).get(0), tipoTotalizadores, camposTotalizadores);
                        else
                            categoria = "";

                        // comparatorDetalle orders the group by the field at index 1 of
                        // camposTotalizadores, so equal sub-values become adjacent; the run
                        // detection below relies on that.
                        Collections.sort(listaFiltrada, comparatorDetalle);

                        categorias.add(categoria);
                        finalSearchList.add(listaFiltrada.size());

                        // The quantity sum for the group comes from HelperApp.sumBoxes and is
                        // shown through formatQuantityLabel.
                        double cantidadTotal = HelperApp.sumBoxes(Wizard_order_3_det_comodato.this, listaFiltrada);

                        finalSearchList2.add(cantidadTotal);

                        arrayCajasTot.add(formatQuantityLabel(cantidadTotal));

                        ArrayList<ProductMinModel> listaAux = new ArrayList<>();
                        List<String> detailArray = new ArrayList<>();
                        String tipoActual = "";
                        double subtotal = 0.00;
                        double importeHolder = 0.00;

                        // Builds one detail line per run of consecutive products sharing the same
                        // sub-value. For example, sub-values A, A, B produce a line for A with 2
                        // items when B appears, and a line for B with 1 item after the loop.
                        for (int m = 0; m < listaFiltrada.size(); m++) {

                            String tipoTmp;

                            // Mode "1" reads the sub-value from field code index 1 and mode "2"
                            // from index 2; every other mode, including "3", gives an empty
                            // sub-value, so the whole group is one run.
                            if (!tipoTotalizadores.equals("")) {
                                if (tipoTotalizadores.equals("1")) {
                                    tipoTmp = HelperApp.getHeaderValue(camposTotalizadores.substring(1, 2), listaFiltrada.get(m));
                                } else if (tipoTotalizadores.equals("2")) {
                                    tipoTmp = HelperApp.getHeaderValue(camposTotalizadores.substring(2, 3), listaFiltrada.get(m));
                                } else {
                                    tipoTmp = "";
                                }
                            } else {
                                tipoTmp = "";
                            }


                            if (m == 0)
                                tipoActual = tipoTmp;

                            // A change of sub-value closes the current run: its line is written,
                            // the run list starts over with this product, and the run subtotal
                            // resets to 0.
                            if (tipoTmp.equals(tipoActual)) {
                                listaAux.add(listaFiltrada.get(m));
                            } else {
                                detailArray.add(tipoActual + ": " +
                                        HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, subtotal)
                                        + " | Items " + listaAux.size() + formatQuantityLabel(HelperApp.sumBoxes(Wizard_order_3_det_comodato.this, listaAux)));

                                listaAux = new ArrayList<>();

                                listaAux.add(listaFiltrada.get(m));
                                tipoActual = tipoTmp;
                                subtotal = 0;
                            }

                            try {
                                // A line's amount is its quantity times its description parsed as
                                // a number; when either does not parse, the exception is swallowed
                                // and that line adds nothing to either total.
                                double importeLinea = Double.parseDouble(listaFiltrada.get(m).getNumber()) * Double.parseDouble(listaFiltrada.get(m).getDescription());
                                importeHolder += importeLinea;
                                subtotal += importeLinea;
                            } catch (Exception e) {}

                        }

                        finalSearchList3.add(importeHolder);

                        // The last run never meets a change of value inside the loop, so its line
                        // is written here.
                        detailArray.add(tipoActual + ": " +
                                HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, subtotal)
                                + " | Items " + listaAux.size() + formatQuantityLabel(HelperApp.sumBoxes(Wizard_order_3_det_comodato.this, listaAux)));

                        detail.put(i, detailArray);

                    }

                    int sizeAux = 0;
                    double importes = 0.00, cajas = 0.00;

                    // Grand totals add the per-group item counts, amounts and quantities in group
                    // order.
                    for (int j = 0; j < categorias.size(); j++) {

                        sizeAux = finalSearchList.get(j) + sizeAux;
                        importes = finalSearchList3.get(j) + importes;
                        cajas += finalSearchList2.get(j);

                        // Título de la sección
                        String labelTotal = categorias.get(j) + ": " + HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, finalSearchList3.get(j)) + " | Items " + finalSearchList.get(j) + arrayCajasTot.get(j);

                        // Each group's summary appears twice: bold at 13 sp in the header, and
                        // bold at 12 sp with margins in the body, followed by its detail lines at
                        // 10 sp, indented 30.
                        addInfoRow(li_header, labelTotal, 13.0f, 1, 0, 0);

                        addInfoRow(li_body, labelTotal, 12.0f, 1, 10, 20);

                        for (String string : detail.get(j))
                            addInfoRow(li_body, string, 10.0f, 0, 30, 0);
                    }

                    String mensajeTotalfinal = "TOTAL: " + HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, importes) + " | Items " + sizeAux + formatQuantityLabel(cajas);

                    addInfoRow(li_header, mensajeTotalfinal, 13.0f, 1, 0, 10);

                    if (!configEmpresa.contains("opcion1")) {
                        configEmpresa.contains("rwsdemo");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_3_det_comodato.this);

                    builder.setView(promptsView);
                    builder.setIcon(R.mipmap.ic_info_outline_black_24dp);

                    builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_3_det_comodato.this, "TOTALES", false, false));

                    builder.setCancelable(false);

                    builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new Order3DetComodatoNoOpDialogListener());

                    Dialog dialog = builder.create();
                    dialog.show();

                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    text.setTypeface(Typeface.DEFAULT);

                }
            });
        else
            findViewById(R.id.ic_cantidad).setVisibility(View.GONE);

        // Users whose p_pedidos_bonificacion permission is "0" do not see the bonification row.
        if (usuario.getPermisos().p_pedidos_bonificacion.equals("0"))
            findViewById(R.id.lboni1).setVisibility(View.GONE);

        if (fromDevolucion) {
            findViewById(R.id.lboni1).setVisibility(View.GONE);
            findViewById(R.id.li_total).setVisibility(View.GONE);
        }

        // Bonifications start at zero on every creation; refreshTotals and the line amounts read
        // these values.
        bonifica1 = 0;
        bonifica2 = 0;
        bonifica3 = 0;

        String configEmpresaComprobante = AppDatabase.getInstance(this).getClienteConfig(codigoEmpresa);
        if (!configEmpresaComprobante.contains("marcosvidal")) {
            configEmpresaComprobante.contains("rwsdemo");
        }

        // Maps each adicproduc row's column 0 to its columns 1 to 6. Per the edit dialog, index 0
        // is the label, 1 a condition, 3 a default value, 4 "1" when mandatory, and 5 "label" to
        // show no input box. A row that fails to read is skipped.
        adicionalesMap = new HashMap<>();
        Cursor adicionalProductViewsRows = db.getTableRows("adicproduc");
        if (adicionalProductViewsRows != null && adicionalProductViewsRows.moveToFirst()) {
            do {
                try {
                    ArrayList<String> adicional = new ArrayList<>();
                    adicional.add(adicionalProductViewsRows.getString(1));
                    adicional.add(adicionalProductViewsRows.getString(2));
                    adicional.add(adicionalProductViewsRows.getString(3));
                    adicional.add(adicionalProductViewsRows.getString(4));
                    adicional.add(adicionalProductViewsRows.getString(5));
                    adicional.add(adicionalProductViewsRows.getString(6));

                    adicionalesMap.put(adicionalProductViewsRows.getString(0), adicional);

                } catch (Exception e) {
                }
            } while (adicionalProductViewsRows.moveToNext());
        }
        if (adicionalProductViewsRows != null) adicionalProductViewsRows.close();
        pendingQuantities = new HashMap<>();

        // Every incoming line is stamped with the user's company code.
        for (ProductMinModel product : productos) product.setEmpresa(usuario.getPermisos().codigoempresa);

        total = 0.00;
        totalAux = 0.00;

        bonificacionView.setText(HelperApp.trimDecimals(Wizard_order_3_det_comodato.this, String.valueOf(bonifica1)) + "%");
        bonificacionView2.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, 0.0));
        tvTotal.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_3_det_comodato.this, totalAux));

        int realSize = productos.size();

        String labelItems = realSize + "";
        // Singular "Producto" only for exactly one line, "Productos" for every other count,
        // including 0.
        labelItems = realSize == 1 ? labelItems + " Producto" : labelItems + " Productos";

        estadoView.setText(labelItems + totalLabelSuffix);

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);

        // Row taps are ignored while multi-selection is active. The product is found by the
        // identificador text in the tapped row, not by position, so taps still resolve the right
        // line when the adapter shows a filtered list.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if ((!seleccionMode)) {
                    // Buscar el producto correspondiente al clic
                    String id = ((TextView) view.findViewById(R.id.identificador)).getText().toString();
                    for (ProductMinModel product : productos) {
                        if (product.getName() != null && product.getIdentificador() != null &&
                                product.getIdentificador().equals(id)) {

                            onItemAction(view, product, position);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemFling() {
            }
        }));

        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(llm);

        // The last row gets 200 dp of extra bottom space and the first row 10 px of top space. In
        // a one-row list the first-row branch runs second, so that row ends with top 10 and bottom
        // 0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                if (((RecyclerView) view.getParent()).getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    // Espacio extra debajo del último elemento
                    int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
                    outRect.bottom = paddingPx;
                    outRect.top = 0;
                }

                if (((RecyclerView) view.getParent()).getChildAdapterPosition(view) == 0) {
                    outRect.top = 10;
                    outRect.bottom = 0;
                }
            }
        });

        refreshProductList();

        edit.setVisibility(View.GONE);

        int fromPantalla = intent.getIntExtra("pantalla", 0);

        // When the caller passes "pantalla" 2, validation runs immediately, and the next screen
        // opens at once if every enforced field is filled.
        if (fromPantalla == 2) validateAndContinue();

        LoadingButton btnnext = (LoadingButton) findViewById(R.id.btn_next);



        // After validation the loading button is put back into a finished, clickable state, so it
        // can be pressed again whether or not validation passed.
        btnnext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                validateAndContinue();
                btnnext.loadingSuccessful();
                btnnext.setEnabled(true);
                btnnext.setClickable(true);
            }
        });

        findViewById(R.id.lboni0).setVisibility(View.GONE);

    }

    /**
     * Keeps the menu and its items in fields, because setSelectionMode and setMenuItemsVisible
     * change their visibility later and require this method to have run.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        cuentaCorrienteItem = menu.findItem(R.id.action_cuentacorriente);
        searchItem = menu.findItem(R.id.action_search);
        searchCodeItem = menu.findItem(R.id.action_search_code);
        deleteItem = menu.findItem(R.id.action_delete);
        closeItem = menu.findItem(R.id.action_close);
        checkAllItem = menu.findItem(R.id.action_checkall);

        sortItem = menu.findItem(R.id.action_sort).setVisible(true);

        AppDatabase db = AppDatabase.getInstance(this);
        String configEmpresaActionBar = db.getClienteConfig(usuario.getPermisos().codigoempresa);
        // For one exact company configuration value the account-statement item is always hidden;
        // otherwise AppUtils decides from the user.
        if (configEmpresaActionBar.equals("razzini")) {
            cuentaCorrienteItem.setVisible(false);
        } else AppUtils.setMenuItemVisible(usuario, cuentaCorrienteItem);

        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {

            ImageView icon = (ImageView) searchView.findViewById(R.id.search_button);
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_text));

            searchView.setOnSearchClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    new ArrayList<>(productos);

                    // Opening the text search puts filtering into name mode.
                    searchMode = 3;
                }
            });

            searchView.setOnQueryTextListener(this);

        }

        searchCodeView = (SearchView) searchCodeItem.getActionView();
        if (searchCodeView != null) {

            searchCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);

            ImageView icon = (ImageView) searchCodeView.findViewById(R.id.search_button);
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));

            searchCodeView.setOnSearchClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    new ArrayList<>(productos);

                    // Opening the numeric search filters by identifier when character 9 of
                    // cajaComodato is "1", otherwise by alphabetic code; the default "11100" is
                    // too short for the check, so it gives mode 2.
                    searchMode = cajaComodato.length() > 9 && cajaComodato.substring(9, 10).equals("1") ? 1 : 2;
                }
            });

            searchCodeView.setOnQueryTextListener(this);

        }

        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }

        return true;
    }

    /**
     * Any touch-down anywhere on the screen closes the floating sort menu before the event is
     * dispatched normally; closing triggers the toggle listener that restores the toolbar items.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            floatingMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows or hides the toolbar items and the back arrow together. Any exception, such as the
     * menu not having been created yet, is logged and leaves the items as they were.
     */
    public final void setMenuItemsVisible(boolean visible) {

        try {

            menu.findItem(R.id.action_search).setVisible(visible);
            menu.findItem(R.id.action_search_code).setVisible(visible);
            menu.findItem(R.id.action_sort).setVisible(visible);
            menu.findItem(R.id.action_home).setVisible(visible);

            AppDatabase db = AppDatabase.getInstance(this);
            String configEmpresaActionBar = db.getClienteConfig(usuario.getPermisos().codigoempresa);
            if (configEmpresaActionBar.equals("razzini")) {
                cuentaCorrienteItem.setVisible(false);
            } else cuentaCorrienteItem.setVisible(usuario.getPermisos().isPermisoClienteCtaCte() && visible);

            if (visible) toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else toolbar.setNavigationIcon(null);

        } catch (Exception e) {

            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {   return false;  }

    /**
     * Filters what the adapter shows without changing `productos`. An empty query restores the
     * full list. The "switch" flag stored in the "Busqueda" preferences selects exact matching
     * instead of contains, and searchMode chooses name, identifier or alphabetic code.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {

        if (newText.equals("")) {
            adapter.updateItems(productos);
        } else {
            ArrayList<ProductMinModel> finalList;
            ArrayList<ProductMinModel> finalList2 = productos;
            SharedPreferences gk = getSharedPreferences("Busqueda", Context.MODE_PRIVATE);
            boolean check = gk.getBoolean("switch", false);

            finalList = new ArrayList<>();

            // The query is lowercased in every mode, while only the product name is lowercased on
            // the product side.
            String newText2 = newText.toLowerCase();

            for (ProductMinModel product : finalList2) {

                String name = product.getName().toLowerCase();
                String identificador = product.getIdentificador();
                String codigoAlfabetico = product.getCodAlfa();


                switch (searchMode) {

                    case 1:
                        if ((check && identificador.equals(newText2)) || (!check && identificador.contains(newText2))) {

                            finalList.add(product);
                        }
                        break;
                    case 2:

                        if ((check && codigoAlfabetico.equals(newText2)) || ((!check && codigoAlfabetico.contains(newText2)))) {

                            finalList.add(product);
                        }
                        break;
                    case 3:

                        if ((check && name.equals(newText2)) || (!check && name.contains(newText2))) {

                            finalList.add(product);

                        }

                        break;


                }


            }

            adapter.updateItems(finalList);
        }

        // Each filter change jumps back to the first row so that matches are not left scrolled out
        // of view.
        recyclerView.scrollToPosition(0);


        return true;
    }

    /**
     * Brings `productos` and the adapter in line with selectedQuantities. The first pass handles
     * adapter rows whose price code equals despreaut. The second pass loads from the database
     * every identifier the first pass did not handle. A quantity of 0 removes a line; any other
     * value adds or replaces it. Enable "N" marks a line already placed in the document.
     */
    public final void syncSelectionState(String despreaut) {

        modificado = true;
        HashSet<String> codes = new HashSet<>();
        List<ProductMinModel> listaaux = new ArrayList<>();
        AppDatabase db = AppDatabase.getInstance(this);

        // replaceProductInList, called at the end of each matching row, ends in refreshTotals,
        // which assigns a new adapter built from `productos`; later iterations therefore read the
        // items of that new adapter.
        for (int index = 0; index < adapter.items.size(); index++) {

            String identificador = adapter.items.get(index).getIdentificador();

            String lineDespre = db.findDpaPrice(adapter.items.get(index).getDpa(), sufijoEmpresa, cliente);

            if (selectedQuantities.get(identificador) != null && lineDespre.equals(despreaut)) {

                codes.add(identificador);

                double qty = selectedQuantities.get(identificador);
                // The price-code discount for the new quantity is looked up, and its first value
                // becomes the line's desprea.
                String[] des = db.getDescuentoDespreaut(despreaut, sufijoEmpresa, qty);

                adapter.items.get(index).setNumber(HelperApp.trimDecimals(Wizard_order_3_det_comodato.this, String.valueOf(qty)));
                adapter.items.get(index).setDesprea(des[0]);

                // First case, a new nonzero quantity on a row not yet placed: the matching entry
                // in `productos` is swapped for this row at the same index and marked "N". A row
                // with no entry is only counted as newly selected, not inserted here.
                if (qty != 0 && !adapter.items.get(index).getEnable().equals("N")) {

                    boolean agregado = false;

                    for (int i = 0; i < productos.size(); i++) {
                        if (adapter.items.get(index).getIdentificador().equals(productos.get(i).getIdentificador())) {
                            adapter.items.get(index).setEnable("N");
                            productos.remove(productos.get(i));

                            productos.add(i, adapter.items.get(index));
                            agregado = true;
                            break;
                        }
                    }

                    if (!agregado) {
                        seleccionadosCount++;
                        productosSeleccionados.add(identificador);
                    }

                } else if (qty != 0 || !adapter.items.get(index).getEnable().equals("N")) {
                    ProductMinModel product = adapter.items.get(index);

                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (adapter.items.get(i).getIdentificador().equals(product.getIdentificador())) {
                            adapter.items.remove(i);
                            adapter.items.add(i, product);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                } else {

                    // Last case, a zero quantity on a placed row: it is unselected and removed
                    // from `productos`, and its removal from the adapter is deferred until the
                    // loop ends, so indices do not shift during iteration.
                    seleccionadosCount--;
                    productosSeleccionados.remove(identificador);

                    ProductMinModel product = adapter.items.get(index);
                    productos.remove(product);
                    listaaux.add(product);

                }

                replaceProductInList(adapter.items, adapter.items.get(index));


            }

        }

        for (int i = 0; i < listaaux.size(); i++) {
            adapter.items.remove(listaaux.get(i));
        }

        // Identifiers selected in the other screen but absent from the adapter rows for this price
        // code are fetched by client and company and converted to ProductMinModel.
        for (Map.Entry<String, Double> entry : selectedQuantities.entrySet()) {
            if (!codes.contains(entry.getKey())) {

                List<ProductModel> products = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(cliente, entry.getKey(), false, codigoEmpresa), this, cliente.getListapre(), bonifica1, bonifica2, bonifica3, cliente, codigoEmpresa).get(0);

                try {

                    ProductMinModel product = ProductModel.toProductMin(products.get(0));

                    // A nonzero value updates and replaces an existing line in `productos`, or
                    // adds a new line to the adapter and counts it as selected. A zero value
                    // removes the line from both lists; findProductById also resets its enable
                    // flag to "S".
                    if (entry.getValue() != 0) {

                        boolean agregado = false;

                        for (int i = 0; i < productos.size(); i++) {
                            if (product.getIdentificador().equals(productos.get(i).getIdentificador())) {
                                product.setNumber(HelperApp.trimDecimals(this, String.valueOf(entry.getValue())));
                                product.setEnable("N");
                                productos.remove(productos.get(i));

                                productos.add(i, product);
                                agregado = true;
                                break;
                            }
                        }

                        if (!agregado) {
                            seleccionadosCount++;
                            productosSeleccionados.add(entry.getKey());
                            adapter.items.add(product);
                        }

                    } else {
                        seleccionadosCount--;

                        productosSeleccionados.remove(entry.getKey());

                        ProductMinModel prodRemove = findProductById(entry.getKey());

                        productos.remove(prodRemove);
                        adapter.items.remove(prodRemove);
                    }

                    replaceProductInList(adapter.items, product);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (productos.size() == 0) finishWithResult();

    }

    /**
     * Applies a new quantity to the line shown in selectedView, so onItemAction must have set that
     * view first. Only the quantity is written here; the dto parameters are not used. The
     * selection count is kept in step with the quantity, and the change ends in
     * replaceProductInList, which rebuilds the list.
     */
    public final void updateQuantity(int position, String cantidad, String dto1, String dto2, String dto3, String dto4, String dto5) {
        modificado = true;
        TextView cardNumber = (TextView) selectedView.findViewById(R.id.card_number);
        String id = ((TextView) selectedView.findViewById(R.id.identificador)).getText().toString();

        for (ProductMinModel product : productos) {
            if (product.getName() == null || product.getIdentificador() == null || !product.getIdentificador().equals(id)) {
                continue;
            }

            // A quantity of "0" on a line whose enable flag is not "S" uncounts it, and only if it
            // was counted, and whitens its card. Any other quantity counts the line once, since
            // the contains check prevents duplicates.
            if (cantidad.equals("0")) {
                if (!product.getEnable().equals("S")) {
                    if (seleccionadosCount != 0 && productosSeleccionados.contains(product.getIdentificador())) {
                        seleccionadosCount--;
                        productosSeleccionados.remove(product.getIdentificador());
                    }
                    ((CardView) selectedView.findViewById(R.id.cvProducto)).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else if (!productosSeleccionados.contains(product.getIdentificador())) {
                seleccionadosCount++;
                productosSeleccionados.add(product.getIdentificador());
            }

            product.setNumber(HelperApp.trimDecimals(this, cantidad));
            cardNumber.setText(HelperApp.trimDecimals(this, cantidad));
            replaceProductInList(productos, product);
            break;
        }

        // The soft keyboard is forced hidden once the value is applied.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Replaces every entry with the same identifier, or, for a duplicated product, every entry
     * containing "_" that UiHelpers.matchesPrefix pairs with it, by this product object. The
     * product is appended when nothing matched. The loop does not stop at the first match, so
     * several entries can end up holding the same object. It always finishes with refreshTotals,
     * which rebuilds the adapter.
     */
    public final void replaceProductInList(List<ProductMinModel> lista, ProductMinModel product) {
        boolean agregado = false;
        // Every replacement drops all pending per-price-code quantities.
        pendingQuantities = new HashMap<>();

        AppDatabase.getInstance(this);

        for (int i = 0; i < lista.size(); i++) {

            String identificador = product.getIdentificador();
            boolean condi = lista.get(i).getIdentificador().contains("_");

            if (lista.get(i).getIdentificador().equals(identificador) || (product.isNew() && condi && UiHelpers.matchesPrefix(identificador, "_", 0, lista.get(i).getIdentificador()))) {
                lista.remove(lista.get(i));
                lista.add(i, product);
                agregado = true;
            }
        }

        if (!agregado) lista.add(product);

        refreshTotals(bonifica1, bonifica2, bonifica3, false);
    }

    /**
     * Switches the toolbar between normal actions (account, both searches, sort) and selection
     * actions (delete, close, check all); the menu items must already exist.
     */
    public final void setSelectionMode(boolean enabled) {
        seleccionMode = enabled;
        cuentaCorrienteItem.setVisible(!enabled);
        searchItem.setVisible(!enabled);
        searchCodeItem.setVisible(!enabled);
        deleteItem.setVisible(enabled);
        closeItem.setVisible(enabled);
        checkAllItem.setVisible(enabled);
        sortItem.setVisible(!enabled);

    }

    /**
     * Toggles the selected flag of the tapped line, then turns selection mode on when any line is
     * selected and off when none is, and rebuilds the list so the change is drawn.
     */
    @Override
    public void onClickContent(View v) {

        String id = ((TextView) v.findViewById(R.id.identificador)).getText().toString();
        boolean enableButtons = false;

        for (ProductMinModel product : productos) {
            if (product.getName() != null && product.getIdentificador() != null &&
                    product.getIdentificador().equals(id)) {
                product.setSeleccionado(!product.isSeleccionado());
                break;
            }
        }

        for (int i = 0; i < productos.size(); i++) {
            if (productos.get(i).isSeleccionado()) {
                enableButtons = true;
                break;
            }
        }


        setSelectionMode(enableButtons);
        refreshProductList();

    }

    /**
     * Opens a four-option menu for the tapped line: select, edit quantities, remove, statistics.
     * The view and product are kept in fields because the option handlers and the edit dialog's
     * listeners read them later.
     */
    @Override
    public final void onItemAction(View v, ProductMinModel product, int position) {
        selectedView = v;
        productoSeleccionado = product;

        opcionesMenu = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del comodato", "Estadísticas"};



        ArrayAdapter<String> adapterItem = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, opcionesMenu) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The statistics option is drawn in bold with a top border to separate it
                        // from the editing options.
                        TextView textView = (TextView) super.getView(position, convertView, parent);

                        // Resalta la opción de estadísticas
                        if (StringViewUtils.textEquals(textView, "Estadísticas")) {
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                            textView.setBackground(Wizard_order_3_det_comodato.this.getDrawable(R.drawable.border_top));
                        } else {
                            textView.setTypeface(Typeface.DEFAULT);
                            textView.setBackground(null);
                        }

                        return textView;
                    }
                };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Wizard_order_3_det_comodato.this);
        builder.setSingleChoiceItems(adapterItem, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                // Options are matched by their visible text, so renaming an entry in opcionesMenu
                // requires changing the matching case too.
                switch (opcionesMenu[which]) {
                    case "Modificar Cantidades":

                        TextView parcialView = (TextView) selectedView.findViewById(R.id.card_number);
                        String parcialNumber = parcialView.getText().toString();
                        // The card number text is expected to start with "(" and contain ")"; for
                        // "(5)" the current quantity is "5". Text without ")" makes substring
                        // throw.
                        String cantidadActual = parcialNumber.substring(1, parcialNumber.indexOf(")"));
                        ProductMinModel product1 = productoSeleccionado;

                        AppDatabase db = AppDatabase.getInstance(Wizard_order_3_det_comodato.this);

                        // adicproduc is read again for this dialog, with the same column layout as
                        // adicionalesMap.
                        HashMap<String, List<String>> adicionalesMaps = new HashMap<>();
                        Cursor adic = db.getTableRows("adicproduc");
                        if (adic != null && adic.moveToFirst()) {
                            do {
                                try {
                                    ArrayList<String> arrays = new ArrayList<>();
                                    arrays.add(adic.getString(1));
                                    arrays.add(adic.getString(2));
                                    arrays.add(adic.getString(3));
                                    arrays.add(adic.getString(4));
                                    arrays.add(adic.getString(5));
                                    arrays.add(adic.getString(6));

                                    adicionalesMaps.put(adic.getString(0), arrays);
                                } catch (Exception e) {                                }
                            } while (adic.moveToNext());
                        }
                        if (adic != null) adic.close();


                        String identificador = product1.getIdentificador();
                        String nombre = product1.getName();
                        String dto1 = String.valueOf(product1.getDto());
                        String dto2 = String.valueOf(product1.getDto1());
                        String dto3 = String.valueOf(product1.getDto2());
                        String dto4 = String.valueOf(product1.getDto3());
                        String dto5 = String.valueOf(product1.getDto4());
                        boolean duplicado = product1.isNew();
                        String gdto = product1.grupo_dto;
                        double dtoCli = product1.getDtocli();
                        String precli = product1.getPrecli();
                        String incremento = product1.incremento;
                        String bulto = product1.getBulto();


                        String url = HelperApp.getProductImageUrl(ProductMinModel.toProductModel(product1), Wizard_order_3_det_comodato.this, new HelperApp<>(Wizard_order_3_det_comodato.this).getSavedUser(), 10);

                        // The SERVER master row gives the server address in column 3; it is empty
                        // when the row is missing and "ocupado" when the query throws. The
                        // fallback image address is built as server, "/uploads/", resolved
                        // company, "/prodnoex.jpg".
                        String serverUrl;
                        try {
                            Cursor appConfig = AppDatabase.getInstance(Wizard_order_3_det_comodato.this).getAppMaster("SERVER");
                            if (appConfig != null && appConfig.getCount() > 0) {
                                appConfig.moveToFirst();
                                serverUrl = appConfig.getString(3);
                            } else serverUrl = "";
                            if (appConfig != null) appConfig.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            serverUrl = "ocupado";
                        }

                        defaultImageUrl = UiHelpers.concatFour(serverUrl, "/uploads/", db.resolveEmpresa(codigoEmpresa), "/prodnoex.jpg");

                        LayoutInflater li = LayoutInflater.from(Wizard_order_3_det_comodato.this);

                        View promptsView = li.inflate(R.layout.dialog_ingresarcantidad, null);

                        promptsView.findViewById(R.id.li_descuento).setVisibility(View.GONE);

                        // With the units-and-bundle permission, an increment of "1" hides the
                        // minimum row, any other value except "0" or empty is shown as the minimum
                        // step, and "0" or empty shows a step of 1. A bundle of exactly 1 hides
                        // the bundle row, and a non-numeric bundle makes parseDouble throw.
                        if (usuario.getPermisos().p_main_botones_unidadesybulto.equals("1")) {

                            if (incremento.equals("1"))
                                promptsView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
                            else if (!(incremento.equals("0") || incremento.equals("")))
                                StringViewUtils.setConcatText("POR MÍNIMO (", incremento, ")",
                                        (TextView) promptsView.findViewById(R.id.tvPorMinimo));
                            else
                                ((TextView) promptsView.findViewById(R.id.tvPorMinimo)).setText("POR MÍNIMO (1)");

                            if (Double.parseDouble(bulto) == 1.00)
                                promptsView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
                            else
                                StringViewUtils.setConcatText("POR BULTO (", bulto, ")",
                                        (TextView) promptsView.findViewById(R.id.tvPorBulto));
                        } else
                            StringViewUtils.setViewsVisibility(
                                    promptsView,
                                    R.id.linearLayoutMinimo, View.INVISIBLE,
                                    R.id.linearLayoutBulto, View.INVISIBLE
                            );

                        TextView descr = (TextView) promptsView.findViewById(R.id.descripcion);
                        final TextView codigo = (TextView) promptsView.findViewById(R.id.tvCodigo);

                        // Only the part before the first "_" is shown as the code; for example
                        // "123_2" displays as "123".
                        if (identificador.contains("_")) {
                            int indexOf = identificador.indexOf("_");
                            String id2 = identificador.substring(0, indexOf);
                            identificador = id2;
                        }

                        descr.setText(nombre);
                        codigo.setText("Código: " + identificador);

                        final ImageView img = (ImageView) promptsView.findViewById(R.id.card_image);

                        img.setOnClickListener(new ImageClickListener(Wizard_order_3_det_comodato.this, product1));

                        // The product image is loaded asynchronously into the dialog's image view,
                        // with ComodatoImageCallback attached as the request listener.
                        com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(Wizard_order_3_det_comodato.this).load(url);

                        request.listener(new ComodatoImageCallback(Wizard_order_3_det_comodato.this, img));

                        request.into(img);

                        if (product1.getAuxiliar() != null && !product1.getAuxiliar().equals("")) {
                            ((TextView) promptsView.findViewById(R.id.tvAuxiliar)).setText(product1.getAuxiliar());


                            promptsView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);

                            promptsView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);

                        } else {

                            StringViewUtils.setViewsVisibility(
                                    promptsView,
                                    R.id.tvAuxiliar, View.GONE,
                                    R.id.viewSeparador, View.VISIBLE
                            );

                        }

                        // 8 dp converted to pixels with the screen density, used as the side
                        // margins of the extra-field block.
                        int divergencia = (int) (getResources().getDisplayMetrics().density * 8);


                        ViewGroup.MarginLayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        margin.setMargins(divergencia, 0, divergencia, 0);
                        LinearLayout contenedor = (LinearLayout) LayoutInflater.from(Wizard_order_3_det_comodato.this).inflate(R.layout.campo_adicional_dialogo, null, false);

                        ((LinearLayout) promptsView.findViewById(R.id.linearLayoutContenedor)).addView(contenedor, margin);


                        try {
                            if (adicionalesMaps.containsKey("adicional1")) {

                                List<String> adicionales = adicionalesMaps.get("adicional1");

                                // The extra field is shown when its condition is empty or
                                // HelperApp.checkCondition accepts it for this user, client and
                                // product. A blank product value takes the configured default,
                                // which is written back onto the product; the hint ends in " *: "
                                // when the field is mandatory. Any exception skips the whole
                                // extra-field setup.
                                if (adicionales.get(1).equals("") || HelperApp.checkCondition(adicionales.get(1), usuario, cliente, product1)) {

                                    String nameAdic = product1.getAdicional1();
                                    if (nameAdic.equals("")) nameAdic = adicionales.get(3);
                                    product1.setAdicional1(nameAdic);

                                    ((EditText) contenedor.findViewById(R.id.edit_item)).setText(nameAdic);

                                    ((EditText) contenedor.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                                    ((TextInputLayout) contenedor.findViewById(R.id.edit_item_layout)).setHint(adicionales.get(0) + (adicionales.get(4).equals("1") ? " *: " : ": "));

                                    // A "label" type shows only the hint text, with no editable
                                    // box and no text watcher.
                                    if (adicionales.get(5).equals("label")) {
                                        contenedor.findViewById(R.id.edit_item).setVisibility(View.GONE);
                                    } else {
                                        contenedor.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                                        ((EditText) contenedor.findViewById(R.id.edit_item)).addTextChangedListener(new ItemNameWatcher(Wizard_order_3_det_comodato.this, product1, contenedor, adicionales));
                                    }


                                }

                            }
                        } catch (Exception e) {}

                        cantidadEdit = (EditText) promptsView
                                .findViewById(R.id.cantidad);
                        dto1Edit = (EditText) promptsView
                                .findViewById(R.id.dto);
                        dto2Edit = (EditText) promptsView
                                .findViewById(R.id.dto2);
                        dto3Edit = (EditText) promptsView
                                .findViewById(R.id.dto3);
                        dto4Edit = (EditText) promptsView
                                .findViewById(R.id.dto4);
                        dto5Edit = (EditText) promptsView
                                .findViewById(R.id.dto5);
                        final TextView tipo = (TextView) promptsView.findViewById(R.id.tipo);

                        cantidadEdit.setText(cantidadActual);


                        // Duplicated lines are labelled, and a line where any discount string
                        // contains "100" (such as "100.0") is also marked as a gift.
                        if (duplicado) {
                            tipo.setVisibility(View.VISIBLE);
                            tipo.setText("Producto Duplicado");
                            if (dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100") || dto5.contains("100"))
                                tipo.setText("Producto Duplicado | REGALO");
                        }

                        cantidadEdit.requestFocus();
                        cantidadEdit.selectAll();

                        dto1Edit.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        dto2Edit
                                .setFilters(new InputFilter[]{new DecimalInputFilter()});
                        dto3Edit
                                .setFilters(new InputFilter[]{new DecimalInputFilter()});
                        dto4Edit
                                .setFilters(new InputFilter[]{new DecimalInputFilter()});
                        dto5Edit
                                .setFilters(new InputFilter[]{new DecimalInputFilter()});

                        dto1Edit.setText(dto1);
                        dto2Edit.setText(dto2);
                        dto3Edit.setText(dto3);
                        dto4Edit.setText(dto4);
                        dto5Edit.setText(dto5);

                        final TextView precioFinal = promptsView.findViewById(R.id.tvPrecioFinal);

                        // Shows the line's final price from the current quantity, bonifica1 and
                        // the five discount boxes as soon as the dialog opens.
                        HelperApp.updateFinalPrice(
                                Wizard_order_3_det_comodato.this, product1, cliente, codigoEmpresa,
                                precioFinal, AppUtils.parseDoubleText(cantidadEdit), bonifica1, dto1Edit, dto2Edit, dto3Edit, dto4Edit, dto5Edit
                        );

                        cantidadEdit
                                .setOnFocusChangeListener(new ComodatoFocusListener(Wizard_order_3_det_comodato.this));

                        dto1Edit.setOnFocusChangeListener(new FocusSelectAllListener2(Wizard_order_3_det_comodato.this));

                        dto2Edit.setOnFocusChangeListener(new FocusSelectListener2(Wizard_order_3_det_comodato.this));

                        dto3Edit.setOnFocusChangeListener(new FocusSelectAllListener3(Wizard_order_3_det_comodato.this));

                        dto4Edit.setOnFocusChangeListener(new WizardComodatoFocusListener(Wizard_order_3_det_comodato.this));

                        dto5Edit.setOnFocusChangeListener(new Dto5FocusListener(Wizard_order_3_det_comodato.this));

                        if (usuario.getPermisos().p_pedidos_descuento.equals("0")) {
                            UiHelpers.setRowVisibility(dto1Edit, View.GONE, promptsView, R.id.textView11, View.GONE);
                        }

                        if (usuario.getPermisos().descuento2.equals("0")) {
                            UiHelpers.setRowVisibility(dto2Edit, View.GONE, promptsView, R.id.textView22, View.GONE);
                        }

                        if (usuario.getPermisos().descuento3.equals("0")) {
                            UiHelpers.setRowVisibility(dto3Edit, View.GONE, promptsView, R.id.textView33, View.GONE);
                        }

                        if (usuario.getPermisos().descuento4.equals("0")) {
                            UiHelpers.setRowVisibility(dto4Edit, View.GONE, promptsView, R.id.textView33, View.GONE);
                        }

                        if (usuario.getPermisos().descuento5.equals("0")) {
                            UiHelpers.setRowVisibility(dto5Edit, View.GONE, promptsView, R.id.textView33, View.GONE);
                        }

                        HelperApp.configureDiscountFields(usuario.getPermisos().p_pedidos_descuento, usuario.getPermisos().descuento2, usuario.getPermisos().descuento3, usuario.getPermisos().descuento4, usuario.getPermisos().descuento5, dto1Edit, dto2Edit, dto3Edit, dto4Edit, dto5Edit);

                        // When the user may edit at least one discount, the automatic discounts
                        // for the client, company, quantity and discount group are applied to the
                        // discount boxes.
                        if (usuario.getPermisos().p_pedidos_descuento.equals("1") || usuario.getPermisos().descuento2.equals("1") || usuario.getPermisos().descuento3.equals("1") || usuario.getPermisos().descuento4.equals("1") || usuario.getPermisos().descuento5.equals("1")) {
                            HelperApp.applyAutoDiscounts(getApplicationContext(), true, cantidadActual, gdto, dtoCli, precli, dto1Edit, dto2Edit, dto3Edit, dto4Edit, dto5Edit, cliente, codigoEmpresa,
                                    usuario.getPermisos().p_pedidos_descuento, usuario.getPermisos().descuento2, usuario.getPermisos().descuento3, usuario.getPermisos().descuento4, usuario.getPermisos().descuento5
                                    , product1.incremento, product1.getBulto());
                        }


                        // Each dialog opening resets every focus marker to -1 before the focus and
                        // text listeners that use them are attached.
                        focusCantidad = -1;
                        focusDto = -1;
                        focusDto2 = -1;
                        focusDto3 = -1;
                        focusDto4 = -1;
                        focusDto5 = -1;

                        cantidadEdit.addTextChangedListener(new ComodatoQuantityWatcher(Wizard_order_3_det_comodato.this, gdto, dtoCli, precli, product1, promptsView));

                        cantidadEdit.setOnKeyListener(new CantidadKeyListener(Wizard_order_3_det_comodato.this));

                        dto1Edit.addTextChangedListener(new QuantityTextWatcher5(Wizard_order_3_det_comodato.this, duplicado, tipo, product1, promptsView));

                        dto1Edit
                                .setOnKeyListener(new DtoKeyListener(Wizard_order_3_det_comodato.this));

                        dto2Edit.addTextChangedListener(new PriceTextWatcher5(Wizard_order_3_det_comodato.this, duplicado, tipo, product1, promptsView));

                        dto2Edit
                                .setOnKeyListener(new BackspaceKeyListener8(Wizard_order_3_det_comodato.this));

                        dto3Edit.addTextChangedListener(new QuantityTextWatcher6(Wizard_order_3_det_comodato.this, duplicado, tipo, product1, promptsView));

                        dto3Edit
                                .setOnKeyListener(new ComodatoBackspaceKeyListener(Wizard_order_3_det_comodato.this));

                        dto4Edit.addTextChangedListener(new ComodatoPorcentajeTextWatcher(Wizard_order_3_det_comodato.this, duplicado, tipo, product1, promptsView));

                        dto4Edit
                                .setOnKeyListener(new ComodatoBackspaceListener(Wizard_order_3_det_comodato.this));


                        dto5Edit.addTextChangedListener(new Dto5TextWatcher2(Wizard_order_3_det_comodato.this, duplicado, tipo, product1, promptsView));

                        dto5Edit
                                .setOnKeyListener(new Dto5KeyListener2(Wizard_order_3_det_comodato.this));

                        final Button btnMenosMinimo = (Button) promptsView.findViewById(R.id.btnMenosMinimo);
                        final Button btnMasMinimo = (Button) promptsView.findViewById(R.id.btnMasMinimo);
                        final Button btnMenosBulto = (Button) promptsView.findViewById(R.id.btnMenosBulto);
                        final Button btnMasBulto = (Button) promptsView.findViewById(R.id.btnMasBulto);

                        // The minus and plus buttons step the quantity by the minimum increment or
                        // by the bundle size.
                        btnMenosMinimo.setOnClickListener(new QuantityStepClickListener(Wizard_order_3_det_comodato.this, incremento));
                        btnMasMinimo.setOnClickListener(new ComodatoIncrementClickListener(cantidadEdit, incremento));

                        btnMenosBulto.setOnClickListener(new DecrementClickListener(Wizard_order_3_det_comodato.this, bulto));
                        btnMasBulto.setOnClickListener(new BultoIncrementListener(Wizard_order_3_det_comodato.this, bulto));

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Wizard_order_3_det_comodato.this);

                        alertDialogBuilder.setView(promptsView);

                        alertDialogBuilder
                                .setPositiveButton("Ok", new OkDialogListener())
                                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancels and keeps the soft keyboard hidden on the dialog's window.
                                        dialog.cancel();
                                        dialogo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    }
                                });

                        dialogo = alertDialogBuilder.create();

                        // The show listener receives the line's original discount strings,
                        // captured before any auto-discount or user edit.
                        dialogo.setOnShowListener(new ComodatoShowListener(Wizard_order_3_det_comodato.this, dto1, dto2, dto3, dto4, dto5));

                        dialogo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        // The dialog cannot be dismissed by back or an outside tap; only its Ok or
                        // CANCELAR buttons close it.
                        dialogo.setCancelable(false);

                        dialogo.show();

                        break;

                    case "Quitar del comodato":
                        selectProduct(productoSeleccionado);
                        break;

                    case "Estadísticas":

                        // Statistics need a connection: the server address comes from the SERVER
                        // row and stays "ocupado" if that query throws. The URL carries the
                        // authorization value and the device MAC address, and the statistics
                        // screen gets a message naming the product to show when no data exists.
                        if (HelperApp.isOnline(Wizard_order_3_det_comodato.this, true)) {

                            Context context = getApplicationContext();
                            String server = "ocupado";

                            try {

                                Cursor appConfig = AppDatabase.getInstance(context).getAppMaster("SERVER");
                                if (appConfig != null && appConfig.getCount() > 0) {
                                    appConfig.moveToFirst();

                                    server = appConfig.getString(3);
                                } else server = "";
                                if (appConfig != null) appConfig.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String statsUrl = server + "/apph/consultar/estadisticas?authorization=" + HelperApp.getAuthorization(Wizard_order_3_det_comodato.this.getApplicationContext()) + "&mac=" + HelperApp.getMacAddress();

                            Intent intent = new Intent(Wizard_order_3_det_comodato.this, Estadisticas.class);
                            intent.putExtra("usuario", usuario);
                            intent.putExtra("cliente", cliente);
                            intent.putExtra("filename", "Estadisticas.pdf");
                            intent.putExtra("msjerror", "El producto " + product.getIdentificador() + " | " + product.getName() + " no cuenta con información estadística");
                            intent.putExtra("url", statsUrl);

                            startActivity(intent);

                        } else
                            Toast.makeText(Wizard_order_3_det_comodato.this, getString(R.string.app_name) + " se encuentra en modo OFF LINE o no cuenta con la conectividad suficiente para procesar los datos estadísticos", Toast.LENGTH_SHORT).show();

                        break;

                    // Toggles this line only, and sets selection mode from this line's new state,
                    // without checking whether other lines are still selected.
                    case "Seleccionar":
                        product.setSeleccionado(!product.isSeleccionado());
                        adapter.notifyDataSetChanged();
                        setSelectionMode(product.isSeleccionado());
                        break;

                }


                // The options dialog is closed after any choice, including the ones that open
                // another dialog or screen.
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * Each sort button highlights itself in the primary color and resets the other three to the
     * accent color and their default icons. It then sorts `productos` in the direction given by
     * its flag, rebuilds the list, and flips the flag so the next press reverses the order.
     */
    @Override
    public void onClick(View v) {
        floatingMenu.close(true);

        switch (v.getId()) {
            case R.id.sort_numeric:


                sortNumericButton.setColorNormalResId(R.color.colorPrimary);

                sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                sortAlphaButton.setImageResource(R.mipmap.sort_alphabetic);

                sortImporteButton.setColorNormalResId(R.color.colorAccent);
                sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setImageResource(R.mipmap.sort_numeric);

                if (sortNumericAsc) {
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(productos, comparatorCodigoDesc);
                } else {
                    sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(productos, comparatorCodigoAsc);
                }

                refreshProductList();
                sortNumericAsc = !sortNumericAsc;

                break;


            case R.id.sort_importe:

                sortImporteButton.setColorNormalResId(R.color.colorPrimary);

                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                sortAlphaButton.setImageResource(R.mipmap.sort_alphabetic);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setImageResource(R.mipmap.sort_numeric);
                if (sortImporteAsc) {
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(productos, comparatorImporteDesc);
                } else {
                    sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(productos, comparatorImporteAsc);
                }

                refreshProductList();
                sortImporteAsc = !sortImporteAsc;

                break;

            case R.id.sort_comprobante:

                sortComprobanteButton.setColorNormalResId(R.color.colorPrimary);

                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);
                sortAlphaButton.setColorNormalResId(R.color.colorAccent);
                sortAlphaButton.setImageResource(R.mipmap.sort_alphabetic);
                sortImporteButton.setColorNormalResId(R.color.colorAccent);
                sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                if (sortComprobanteAsc) {
                    sortComprobanteButton.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(productos, comparatorQtyDesc);
                } else {
                    sortComprobanteButton.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(productos, comparatorQtyAsc);
                }

                refreshProductList();
                sortComprobanteAsc = !sortComprobanteAsc;

                break;

            case R.id.sort_alphabetic:

                sortAlphaButton.setColorNormalResId(R.color.colorPrimary);

                sortNumericButton.setColorNormalResId(R.color.colorAccent);
                sortNumericButton.setImageResource(R.mipmap.sort_numeric);

                sortImporteButton.setColorNormalResId(R.color.colorAccent);
                sortImporteButton.setImageResource(R.mipmap.sort_numeric);
                sortComprobanteButton.setColorNormalResId(R.color.colorAccent);
                sortComprobanteButton.setImageResource(R.mipmap.sort_numeric);

                if (sortAlphaAsc) {
                    sortAlphaButton.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(productos, comparatorNameDesc);
                } else {
                    sortAlphaButton.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(productos, comparatorNameAsc);
                }


                refreshProductList();
                sortAlphaAsc = !sortAlphaAsc;

                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the item count label and builds a new ProductAdapter3 over `productos`, which also
     * drops any search filter the old adapter was showing. Open search views are collapsed: for
     * SearchView the first setIconified(true) clears query text and the second collapses the view.
     */
    public final void refreshProductList() {

        String labelItems = productos.size() + "";
        labelItems = productos.size() == 1 ? labelItems + " Producto" : labelItems + " Productos";

        estadoView.setText(labelItems + totalLabelSuffix);

        adapter = new ProductAdapter3(Wizard_order_3_det_comodato.this, productos, cajaComodato, etiquetasCaja, adicionalesMap, clientKind, usuario, cliente, isAcopio);

        recyclerView.removeAllViews();
        recyclerView.setAdapter(adapter);

        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        if (searchCodeView != null && !searchCodeView.isIconified()) {
            searchCodeView.setIconified(true);
            searchCodeView.setIconified(true);
        }

    }

    /**
     * Orders by the field named at index 1 of camposTotalizadores: "1" rubro, "2" subrubro, "3"
     * especie, "4" subespecie; any other code returns 0, and since Collections.sort is stable the
     * group keeps its order.
     */
    public final Comparator<ProductMinModel> comparatorDetalle = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel o1, ProductMinModel o2) {
            int i = 0;
            switch (camposTotalizadores.substring(1, 2)) {
                case "1":
                    i = o1.getRubro().compareTo(o2.getRubro());
                    break;
                case "2":
                    i = o1.getSubrubro().compareTo(o2.getSubrubro());
                    break;
                case "3":
                    i = o1.getEspecie().compareTo(o2.getEspecie());
                    break;
                case "4":
                    i = o1.getSubespecie().compareTo(o2.getSubespecie());
                    break;
            }

            return i;
        }
    };

    /**
     * Identical to comparatorCodigoAsc except that its parameters are named in swapped order,
     * which reverses the result.
     */
    public final Comparator<ProductMinModel> comparatorCodigoDesc = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel o2, ProductMinModel o1) {
            int i;

            try {
                // Compares the identifier part before "_" as integers, so "9" sorts before "12_1";
                // when either part is not an integer, both are compared as text instead, where
                // "12" sorts before "9".
                i = Integer.parseInt(o1.getIdentificador().split("_")[0]) - Integer.parseInt(o2.getIdentificador().split("_")[0]);
            } catch (Exception e) {
                i = o1.getIdentificador().split("_")[0].compareTo(o2.getIdentificador().split("_")[0]);
            }

            // When character 10 of cajaComodato is "1", the alphabetic code decides the order and
            // the identifier result is discarded.
            boolean comparacionAlfa = cajaComodato.length() > 10 && cajaComodato.substring(10, 11).equals("1");

            return comparacionAlfa ? o1.getCodAlfa().compareTo(o2.getCodAlfa()) : i;
        }
    };

    public final Comparator<ProductMinModel> comparatorCodigoAsc = new Comparator<ProductMinModel>() {
        @Override
        public int compare(ProductMinModel o1, ProductMinModel o2) {
            int i;

            try {
                i = Integer.parseInt(o1.getIdentificador().split("_")[0]) - Integer.parseInt(o2.getIdentificador().split("_")[0]);
            } catch (Exception e) {
                i = o1.getIdentificador().split("_")[0].compareTo(o2.getIdentificador().split("_")[0]);
            }

            boolean comparacionAlfa = cajaComodato.length() > 10 && cajaComodato.substring(10, 11).equals("1");

            return comparacionAlfa ? o1.getCodAlfa().compareTo(o2.getCodAlfa()) : i;
        }
    };

    /**
     * Name order uses String.compareTo, which is case-sensitive; the descending variant gets its
     * reversal from swapped parameter names.
     */
    public static final Comparator<ProductMinModel> comparatorNameDesc = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel o2, ProductMinModel o1) {

            return o1.getName().compareTo(o2.getName());

        }
    };


    public static final Comparator<ProductMinModel> comparatorNameAsc = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel o1, ProductMinModel o2) {

            return o1.getName().compareTo(o2.getName());

        }
    };

    /**
     * Line amounts are recomputed with calculateLineNet on every comparison; lines with a 100%
     * discount compare as 0.
     */
    public final Comparator<ProductMinModel> comparatorImporteDesc = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel o2, ProductMinModel o1) {

            double importe2 = calculateLineNet(o2);
            double importe1 = calculateLineNet(o1);

            return Double.compare(importe1, importe2);

        }
    };


    public final Comparator<ProductMinModel> comparatorImporteAsc = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel o1, ProductMinModel o2) {

            double importe1 = calculateLineNet(o1);
            double importe2 = calculateLineNet(o2);


            return Double.compare(importe1, importe2);

        }
    };

    /**
     * Quantities are parsed during sorting, so a non-numeric number throws NumberFormatException
     * out of Collections.sort.
     */
    public static final Comparator<ProductMinModel> comparatorQtyDesc = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel o2, ProductMinModel o1) {
            double qty1 = Double.parseDouble(o1.getNumber());
            double qty2 = Double.parseDouble(o2.getNumber());

            return Double.compare(qty1, qty2);

        }
    };


    public static final Comparator<ProductMinModel> comparatorQtyAsc = new Comparator<ProductMinModel>() {
        public int compare(ProductMinModel o1, ProductMinModel o2) {
            double qty1 = Double.parseDouble(o1.getNumber());
            double qty2 = Double.parseDouble(o2.getNumber());

            return Double.compare(qty1, qty2);

        }
    };

    /**
     * Shows the three bonification percentages as "(a+b+c)", a zero bonification amount and the
     * `total` field, rebuilds the list, and passes the first percentage to
     * HelperApp.setOrderDiscount.
     */
    public final void refreshTotals(double bonificape1, double bonificape2, double bonificape3, boolean bonificat) {

        bonificacionView.setText("(" + HelperApp.trimDecimals(this, String.valueOf(bonificape1)) + "+" +
                HelperApp.trimDecimals(this, String.valueOf(bonificape2)) + "+" + HelperApp.trimDecimals(this, String.valueOf(bonificape3)) + ")");

        bonificacionView2.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(this, 0.0));
        tvTotal.setText(HelperApp.getCurrency(Wizard_order_3_det_comodato.this, cliente.getMoneda()).getSymbol() + HelperApp.formatAmount(this, total));

        refreshProductList();

        HelperApp.setOrderDiscount(bonificape1);

    }

    /**
     * Only RESULT_OK is handled. Request 5 brings back the new quantities per identifier and the
     * price code they belong to, then syncs the lines with them. Request 100 comes back from the
     * final wizard step with an updated parent document.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                if (data != null) {

                    // When the extras are missing, diferencia falls back to descuentoFinal2 and
                    // descuentoFinal keeps its current value.
                    diferencia = data.getDoubleExtra("diferencia", descuentoFinal2);
                    descuentoFinal = data.getDoubleExtra("descuento", descuentoFinal);
                    selectedQuantities = (HashMap<String, Double>) data.getSerializableExtra("mapsids");

                    String despreaut = data.getStringExtra("idDespreaut");

                    syncSelectionState(despreaut);
                }

            }

            if (requestCode == 100) {
                comprobantePadre = (ComodatoModel) data.getParcelableExtra("comprobante padre");
                refreshProductList();
            }

        }
    }

    /**
     * Back returns the current lines to the caller before normal key handling continues.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Closing selection clears the selected flag on every line, rebuilds the list and
            // restores the normal toolbar items.
            case R.id.action_close: {

                for (int i = 0; i < productos.size(); i++) {
                    productos.get(i).setSeleccionado(false);
                }

                refreshProductList();


                setSelectionMode(false);
                break;
            }
            case R.id.action_delete: {

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_3_det_comodato.this);

                builder.setIcon(R.mipmap.ic_warning_black_24dp);

                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));

                builder.setMessage("¿Desea eliminar los productos selecionados?");

                builder.setCancelable(false);

                // The confirm action for removing the selected lines is handled by
                // RemoveSelectedListener.
                builder.setPositiveButton("Confirmar", new RemoveSelectedListener(Wizard_order_3_det_comodato.this));
                builder.setNegativeButton("Cancelar", new NoOpDialogClickListener3());

                Dialog dialog = builder.create();
                dialog.show();

                TextView text = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                text.setTypeface(Typeface.DEFAULT);

                break;
            }
            // Check-all marks every line and redraws, leaving the toolbar in whatever mode it is
            // already in.
            case R.id.action_checkall:
                for (int i = 0; i < productos.size(); i++) {
                    productos.get(i).setSeleccionado(true);
                }
                adapter.notifyDataSetChanged();
                break;

            case R.id.action_cuentacorriente:

                Intent fichaIntent = new Intent(Wizard_order_3_det_comodato.this, FichaActivity.class);
                fichaIntent.putExtra("usuario", usuario);
                fichaIntent.putExtra("cliente", cliente);
                fichaIntent.putExtra("from", -1);


                Wizard_order_3_det_comodato.this.startActivity(fichaIntent);

                break;

            case R.id.action_home:

                boolean arbolVisible = HelperApp.usesAlternateHome(Wizard_order_3_det_comodato.this);

                if (arbolVisible) {

                    HelperApp.openAlternateHome(Wizard_order_3_det_comodato.this, usuario);
                } else {

                    HelperApp.openHome(Wizard_order_3_det_comodato.this, HelperApp.getScreenType(this, usuario), "", usuario);
                }

                break;

            // Sorting hides the toolbar items and opens the floating sort menu; the menu's toggle
            // listener restores them when it closes.
            case R.id.action_sort: {

                setMenuItemsVisible(false);

                floatingMenu.setVisibility(View.VISIBLE);
                floatingMenu.open(true);

                break;
            }

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Auto-save runs only while the screen is in the foreground, and never in "Editar" mode, which
     * keeps drafts from being written over an existing document being edited.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!modo.equals("Editar")) {
            handler.postDelayed(autoSaveTask, 3000);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!modo.equals("Editar")) {
            handler.removeCallbacks(autoSaveTask);
        }
    }

    /**
     * Returns the first line with this exact identifier, or null when none matches; as a side
     * effect, it sets that line's enable flag back to "S".
     */
    public final ProductMinModel findProductById(String id) {

        int i = 0;
        ProductMinModel product = null;

        while (i < productos.size()) {
            if (productos.get(i).getIdentificador().equals(id)) {
                productos.get(i).setEnable("S");
                product = productos.get(i);
                break;
            }
            i++;
        }

        return product;
    }

    /**
     * Filled from the "diferencia" extra of a request 5 result, falling back to descuentoFinal2
     * when the extra is absent.
     */
    public double diferencia;

}
