/*
 * Builds and shows a modal dialog for one product where the user enters a quantity, up to five
 * percentage discounts and one configurable extra field, with a live final-price label. It first
 * loads extra-field definitions from the adicproduc table into a map, then fills the dialog from
 * the product and hides rows and fields according to the static user's config flags. A TextWatcher
 * on the quantity re-runs HelperApp.applyAutoDiscounts on each non-empty change, and each
 * discount's watcher recomputes the price through HelperApp.updateFinalPrice. A discount above
 * 99.99 zeroes and disables the other four until that same field drops again. State is shared
 * through public instance fields (EditText references, decimal counters, infoCli), static
 * client/user fields and a one-element lockedBy array, and the activity passes itself to the
 * helper listener classes it installs.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import helper.AppDatabase;
import helper.HelperApp;
import helper.PercentInputFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * Activity whose public fields, several of them static, hold the order-entry state that this
 * dialog code and the helper listeners built with this activity work on. The static fields belong
 * to the class, so every instance sees the same client and user. The dialog reads user.getConfig()
 * with no null check, so user must be set before showProductQuantityDialog runs.
 */
public class Wizard_order_2_pro_p1 extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        ProductAdapter.ProductActionListener,
        HelperApp.HelperCallback {

    public static Wizard_order_2_pro_p1 instance;

    public static String defaultSelection = "-1";

    // ── Client / user ─────────────────────────────────────────────────────────

    public static ClienteModel client;
    /**
     * Read through getConfig() for the step-row flag, every discount visibility flag and every
     * applyAutoDiscounts call in the dialog. A null user throws NullPointerException at the first
     * config read, after the image and extra-field setup has already run.
     */
    public static UsuarioModel user;

    // ── Brand/category data ───────────────────────────────────────────────────

    public static List<String> brandNames, categoryNames;
    public static List<String> filteredByType;

    public List<String> rp, lista, marcas;

    // ── Toolbar ───────────────────────────────────────────────────────────────

    public MenuItem mSearch, action_import;
    public MenuItem menuItem;

    // ── Speed-dial FABs ───────────────────────────────────────────────────────

    public FloatingActionButton fabAdd;
    public FloatingActionButton fabConfirm2;
    public FloatingActionButton fabOption2;
    public FloatingActionButton fabBulk, fabPreAuth, fabDiscount;
    public FloatingActionButton btnAEditar;

    // ── Discount dialog state ─────────────────────────────────────────────────

    public int decCantidad, dec1, dec3, dec4, dec5, dec6;

    /**
     * These are rebound to the new dialog's views on each showProductQuantityDialog call. The
     * anonymous watchers and listeners read these fields when an event fires, not when they were
     * created, so they always act on the most recently built dialog.
     */
    public EditText etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5;

    /**
     * Holds the last dialog built by showProductQuantityDialog. Each call replaces it.
     */
    public AlertDialog dialogConfirmacion;
    /**
     * Only updated when showProductQuantityDialog gets a non-null view.
     */
    public View rootView;

    /**
     * Passed unchanged to every updateFinalPrice call in the dialog. It starts at 0.0.
     */
    public double porcentajeD1 = 0.0;
    /**
     * Discount key from HelperApp.buildDiscountKey. It is built once when the dialog opens and
     * rebuilt whenever a discount watcher takes its non-full branch. Each markDiscountField call
     * uses whatever value it holds at that moment.
     */
    public String infoCli;

    /**
     * When true, pressing CANCELAR in the quantity dialog calls launchBarcodeScanner again.
     */
    public boolean barcodeMode;
    public boolean editable2;
    public boolean confirmPedidoLaunched = false;
    public boolean stateFlag = false;

    public ArrayList<ProductModel> filteredProductos;
    public ArrayList pro;

    // ── Barcode badge ─────────────────────────────────────────────────────────

    public LayerDrawable badgeLayerDrawable;

    /**
     * Passed to db.resolveEmpresa and to every price and auto-discount helper call in the dialog.
     */
    public String empresa;
    /**
     * Sent as the "modoproductos" extra when a tap on the product image opens GalleryActivity.
     */
    public String MODO_PRODUCTOS = "";
    public String boxConfig = "111000000";
    public String lastScanCode;
    public String canal_stock;

    /**
     * Shows the dialog to enter the quantity, discounts and additional field of a product.
     */
    public final void showProductQuantityDialog(String op, ProductModel producto,
                                                int itemType, View v,
                                                Context cc) {

        // The adicproduc rows are read again on every call, so the definitions used match the
        // table as it stands when the dialog opens.
        AppDatabase db = AppDatabase.getInstance(cc);

        Cursor x;
        // Maps column 0 of each adicproduc row to its columns 1 to 6, in order. The dialog reads
        // index 0 as the field label and index 1 as a condition, where empty means always shown.
        // It reads index 3 as the default value, index 4 as the required flag ("1" adds an
        // asterisk) and index 5 as the kind ("label" hides the input). A later row with the same
        // key replaces an earlier one.
        HashMap<String, List<String>> AD_INFO_MAP = new HashMap<>();
        x = db.getTableRows("adicproduc");
        if (x != null && x.moveToFirst()) {
            do {
                // A row whose columns can't be read is skipped. The exception fires before put, so
                // the map never holds a partial list for that key.
                try {
                    List<String> AD_INFO_GEN = new ArrayList<>();
                    AD_INFO_GEN.add(x.getString(1));
                    AD_INFO_GEN.add(x.getString(2));
                    AD_INFO_GEN.add(x.getString(3));
                    AD_INFO_GEN.add(x.getString(4));
                    AD_INFO_GEN.add(x.getString(5)); // is required
                    AD_INFO_GEN.add(x.getString(6));
                    AD_INFO_MAP.put(x.getString(0), AD_INFO_GEN);
                } catch (Exception e) {
                }
            } while (x.moveToNext());
        }
        // Closed outside the loop, so a cursor that exists but has no rows is still closed. When
        // moveToFirst is false, the map stays empty.
        if (x != null) {
            x.close();
        }

        final String codigo = producto.getIdentificador();
        final String descripcion = producto.getName();
        // Each discount is turned into text with String.valueOf. These exact strings are what the
        // five fields start with and what the "100" check below inspects.
        final String descuento1 = String.valueOf(producto.dto);
        final String descuento2 = String.valueOf(producto.dto1);
        final String descuento3 = String.valueOf(producto.dto2);
        final String descuento4 = String.valueOf(producto.dto3);
        final String descuento5 = String.valueOf(producto.dto4);
        final boolean isBonus = producto.isnew;
        final String grupoDcto = producto.grupo_dto;
        final double dtoM = producto.getDtoM();
        // cantidadMax holds getDtocli(). It is passed to applyAutoDiscounts and to the four
        // quantity buttons.
        final double cantidadMax = producto.getDtocli();
        final String precio = producto.getPrecli();
        // minimo and bulto are kept as text. They fill the "POR MÍNIMO" and "POR BULTO" labels and
        // are handed to the minus and plus buttons as their steps.
        final String minimo = producto.incremento;
        final String bulto = producto.getBulto();


        // True only when op, which is also the starting quantity text, is exactly "0". It is
        // passed only to DiscountDialogOnShowListener.
        final boolean editable = op.equals("0");
        // The image URL is built with the user saved in HelperApp, not with the static user field.
        final String img = HelperApp.getProductImageUrl(producto, this, new HelperApp<>(this).getSavedUser(), 3);

        try {
            // Any exception from the SERVER lookup is printed and ignored, so it does not stop the
            // dialog from opening.
            final Cursor cc1 = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cc1 != null) {
                if (cc1.getCount() > 0) {
                    cc1.moveToFirst();
                    cc1.getString(3);
                }
                cc1.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.resolveEmpresa(empresa);

        // A null v keeps the previous rootView rather than clearing it.
        if (v != null)
            rootView = v;


        //***   CUADRO DE DIALOGO PARA INGRESAR LA CANTIDAD
        final LayoutInflater inflater;
        inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the root view's own layout params are not applied until
        // the builder attaches it with setView.
        final View dialogView = inflater.inflate(R.layout.dialog_ingresarcantidad, null);

        // Mostrar label VALOR POR MINIMO y VALOR POR BULTO cuando la configuracion así lo indique

        boolean mostrarxcantidadxbultoxvalorpedido = user.getConfig().p_main_botones_unidadesybulto.equals("1");

        // When the flag is "1", each step row is shown only if its step is not one. minimo is
        // compared as text, so "1" hides its row but "1.0" does not. bulto is parsed as a number,
        // so "1" and "1.0" both hide its row.
        if (mostrarxcantidadxbultoxvalorpedido) {
            if (!"1".equals(minimo)) {
                UiUtils.setConcatText("POR MÍNIMO (", minimo, ")", (TextView) dialogView.findViewById(R.id.tvPorMinimo));
            } else {

                dialogView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);

            }

            // Double.parseDouble throws NumberFormatException for non-numeric text and
            // NullPointerException for null. Either one aborts the method before the dialog is
            // created.
            if (Double.parseDouble(bulto) != 1) {
                UiUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) dialogView.findViewById(R.id.tvPorBulto));
            } else {
                dialogView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);

            }

        } else {
            // With the flag off, both rows become INVISIBLE rather than GONE, so they still take
            // up their space in the layout.
            UiUtils.setViewsVisibility(dialogView,
                    R.id.linearLayoutMinimo, View.INVISIBLE,
                    R.id.linearLayoutBulto, View.INVISIBLE
            );

        }

        final TextView descripcion_dialog = dialogView.findViewById(R.id.descripcion);

        // The displayed code is cut at the first underscore, so "A100_2" shows as "A100". A code
        // with no "_" is shown whole.
        final String cod_mostrar = codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo;
        descripcion_dialog.setText(descripcion);

        ((TextView) dialogView.findViewById(R.id.tvCodigo)).setText("Código: " + cod_mostrar);

        final ImageView imagen = dialogView.findViewById(R.id.card_image);

        imagen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The gallery needs a connection. Offline, a toast with R.string.conexion appears
                // and nothing is launched. Online, GalleryActivity gets the static client, the
                // saved user, the product's identifier and name, MODO_PRODUCTOS and operation 3.
                if (HelperApp.isOnline(cc, true)) {
                    final Intent intent = new Intent(cc, GalleryActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", new HelperApp(cc).getSavedUser());
                    intent.putExtra("codigo", producto.getIdentificador());
                    intent.putExtra("name", producto.getName());
                    intent.putExtra("modoproductos", MODO_PRODUCTOS);
                    intent.putExtra("operacion", 3);
                    startActivity(intent);


                } else {
                    Toast.makeText(cc, getString(R.string.conexion), Toast.LENGTH_SHORT).show();

                }

            }
        });

        HelperApp.loadImage(Wizard_order_2_pro_p1.this, img, imagen);


        // A non-empty auxiliar text is shown and the separator is hidden. A null or empty one
        // removes the auxiliar view (GONE) and shows the separator.
        if (!(producto.getAuxiliar() == null) && !producto.getAuxiliar().equals("")) {
            ((TextView) dialogView.findViewById(R.id.tvAuxiliar)).setText(producto.getAuxiliar());
            dialogView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            UiUtils.setViewsVisibility(dialogView,
                    R.id.tvAuxiliar, View.GONE,
                    R.id.viewSeparador, View.VISIBLE
            );
        }

        final float scale = getResources().getDisplayMetrics().density;
        // 8 dp converted to pixels and truncated. At density 1.5 this gives 12 px, used as the
        // left and right margin of the extra-field row.
        final int dpAsPixels = (int) (8 * scale);

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpAsPixels, 0, dpAsPixels, 0);
        //adicional1
        LinearLayout linearLayout1 = (LinearLayout) LayoutInflater.from(cc).inflate(R.layout.campo_adicional_dialogo, null, false);
        LinearLayout linearLayoutContenedor = (LinearLayout) dialogView.findViewById(R.id.linearLayoutContenedor);
        // The extra-field row is added to the container on every call, even when no adicional1
        // definition exists or its condition fails. In those cases it keeps its layout defaults.
        linearLayoutContenedor.addView(linearLayout1, layoutParams);

        ProductMinModel miniproducto = ProductModel.toProductMin(producto);

        try {
            // Any exception while building this field is swallowed, leaving the row in whatever
            // state it had reached.
            if (AD_INFO_MAP.containsKey("adicional1")) {

                List<String> AD_INFO_GEN = AD_INFO_MAP.get("adicional1");
                // An empty condition shows the field to everyone. Otherwise
                // HelperApp.checkCondition decides, given the user, client and reduced product.
                if (AD_INFO_GEN.get(1).equals("") || HelperApp.checkCondition(AD_INFO_GEN.get(1), user, client, miniproducto)) {

                    // The product's own adicional1 takes priority, and the configured default
                    // (index 3) is used only when it is empty. For example, "" on the product with
                    // default "N/A" gives "N/A". The chosen value is written back to the product
                    // before the user types anything.
                    final String valuado = miniproducto.getAdicional1().equals("") ? AD_INFO_GEN.get(3) : miniproducto.getAdicional1();
                    producto.setAdicional1(valuado);

                    ((EditText) linearLayout1.findViewById(R.id.edit_item)).setText(valuado);
                    ((EditText) linearLayout1.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);

                    if (AD_INFO_GEN.get(4).equals("1")) {
                        ((TextInputLayout) linearLayout1.findViewById(R.id.edit_item_layout)).setHint(AD_INFO_GEN.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) linearLayout1.findViewById(R.id.edit_item_layout)).setHint(AD_INFO_GEN.get(0) + ": ");
                    }

                    // A "label" field hides its input and gets no ItemTextWatcher, so the value
                    // written to the product above is the one it keeps.
                    if (AD_INFO_GEN.get(5).equals("label")) {
                        ((EditText) linearLayout1.findViewById(R.id.edit_item)).setVisibility(View.GONE);
                    } else {
                        ((EditText) linearLayout1.findViewById(R.id.edit_item)).setVisibility(View.VISIBLE);
                        ((EditText) linearLayout1.findViewById(R.id.edit_item)).addTextChangedListener(new ItemTextWatcher(producto, linearLayout1, AD_INFO_GEN));
                    }
                }
            }
        } catch (Exception e) {
        }

        //Dcto
        etDcto1 = dialogView.findViewById(R.id.dto);
        etDcto2 = dialogView.findViewById(R.id.dto2);
        etDcto3 = dialogView.findViewById(R.id.dto3);
        etDcto4 = dialogView.findViewById(R.id.dto4);
        etDcto5 = dialogView.findViewById(R.id.dto5);
        final TextView tipo = dialogView.findViewById(R.id.tipo);
        etCantidad = dialogView.findViewById(R.id.cantidad);

        // op also serves as the starting quantity. requestFocus plus selectAll let the first
        // keystroke replace it.
        etCantidad.setText(op);
        etCantidad.requestFocus();
        etCantidad.selectAll();

        // The type label appears for bonus products or when itemType is 1. It reads "Producto
        // Duplicado | REGALO" when any discount text contains "100". This is a substring test, so
        // "100.0" matches.
        if (isBonus || itemType == 1) {
            tipo.setVisibility(View.VISIBLE);

            if (descuento1.contains("100") || descuento2.contains("100") || descuento3.contains("100") || descuento4.contains("100") || descuento5.contains("100")) {
                tipo.setText("Producto Duplicado | REGALO");
            }
        }

        // The filters are installed before the texts, so the setText calls below pass through
        // PercentInputFilter as well.
        etDcto1.setFilters(new InputFilter[]{new PercentInputFilter()});
        etDcto2.setFilters(new InputFilter[]{new PercentInputFilter()});
        etDcto3.setFilters(new InputFilter[]{new PercentInputFilter()});
        etDcto4.setFilters(new InputFilter[]{new PercentInputFilter()});
        etDcto5.setFilters(new InputFilter[]{new PercentInputFilter()});

        // These setText calls, and the applyAutoDiscounts call further down, run before any
        // TextWatcher is attached. None of them triggers the lock or price logic, which is why the
        // price is computed once explicitly on the next line.
        etDcto1.setText(descuento1);
        etDcto2.setText(descuento2);
        etDcto3.setText(descuento3);
        etDcto4.setText(descuento4);
        etDcto5.setText(descuento5);

        // Initial final price, from the starting quantity, porcentajeD1 and the five discount
        // fields.
        HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal), EditTextUtils.parseDoubleText(etCantidad), porcentajeD1, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);

        // Each of these helper listeners receives this activity and an index; which class gets
        // which index is set only by these calls.
        etCantidad.setOnFocusChangeListener(new OrderFocusChangeListener(this, 0));
        etDcto1.setOnFocusChangeListener(new OrderFocusChangeListener(this, 1));
        etDcto2.setOnFocusChangeListener(new FocusSelectListener3(this, 0));
        etDcto3.setOnFocusChangeListener(new OrderFocusChangeListener(this, 2));
        etDcto4.setOnFocusChangeListener(new FocusSelectListener3(this, 1));
        etDcto5.setOnFocusChangeListener(new OrderFocusChangeListener(this, 3));

        etCantidad.setOnEditorActionListener(new EditorActionHandler(this, 3));
        etDcto1.setOnEditorActionListener(new EditorActionHandler3(this, 3));

        // For discounts 2 to 5, pressing Next when the text is exactly "100" clears focus and
        // hides the keyboard. Returning true consumes the action, so focus does not move on. Any
        // other value returns false and the normal Next handling runs.
        etDcto2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && AdapterUtils.textEquals(etDcto2, "100")) {
                    etDcto2.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        etDcto3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && AdapterUtils.textEquals(etDcto3, "100")) {
                    etDcto3.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        etDcto4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && AdapterUtils.textEquals(etDcto4, "100")) {
                    etDcto4.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        etDcto5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_NEXT && AdapterUtils.textEquals(etDcto5, "100")) {
                    etDcto5.clearFocus();
                    hideKeyboardView(v);
                    return true;
                }

                return false;
            }

        });

        // Each discount whose config flag is "0" is hidden together with its label. When all five
        // flags are "0", the whole discount section is hidden as well.
        if (user.getConfig().p_pedidos_descuento.equals("0")) {
            FieldVisibilityUtils.setFieldVisibility(etDcto1, View.GONE, dialogView, R.id.textView11, View.GONE);
        }
        if (user.getConfig().descuento2.equals("0")) {
            FieldVisibilityUtils.setFieldVisibility(etDcto2, View.GONE, dialogView, R.id.textView22, View.GONE);
        }
        if (user.getConfig().descuento3.equals("0")) {
            FieldVisibilityUtils.setFieldVisibility(etDcto3, View.GONE, dialogView, R.id.textView33, View.GONE);
        }
        if (user.getConfig().descuento4.equals("0")) {
            FieldVisibilityUtils.setFieldVisibility(etDcto4, View.GONE, dialogView, R.id.textView44, View.GONE);
        }
        if (user.getConfig().descuento5.equals("0")) {
            FieldVisibilityUtils.setFieldVisibility(etDcto5, View.GONE, dialogView, R.id.textView55, View.GONE);
        }

        if (user.getConfig().p_pedidos_descuento.equals("0") && user.getConfig().descuento2.equals("0") && user.getConfig().descuento3.equals("0") && user.getConfig().descuento4.equals("0") && user.getConfig().descuento5.equals("0")) {
            dialogView.findViewById(R.id.descuento).setVisibility(View.GONE);
        }

        // Built after the fields hold their starting texts, so the key reflects the values the
        // dialog opens with.
        infoCli = HelperApp.buildDiscountKey(user, etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);

        // Called here with true, before the watchers exist. The quantity watcher calls it again
        // with false on every non-empty change.
        HelperApp.applyAutoDiscounts(Wizard_order_2_pro_p1.this.getApplicationContext(), true, etCantidad.getText().toString(),
                grupoDcto, cantidadMax, precio,
                etDcto1, etDcto2, etDcto3, etDcto4, etDcto5,
                client,
                empresa,
                user.getConfig().p_pedidos_descuento, user.getConfig().descuento2, user.getConfig().descuento3, user.getConfig().descuento4, user.getConfig().descuento5, producto.incremento, producto.getBulto());

        // -1 means no decimal point has been counted yet for that field. These are instance
        // fields, so each new dialog resets them here.
        decCantidad = -1;
        dec1 = -1;
        dec3 = -1;
        dec4 = -1;
        dec5 = -1;
        dec6 = -1;
        // The discount field, 1 to 5, whose full discount disabled the others; 0 when none.
        final int[] lockedBy = {0};

        etCantidad.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    // The error is cleared only for a positive quantity. A value of 0 or below
                    // leaves any earlier error in place.
                    if (HelperApp.parseDouble(etCantidad, true) > 0) {
                        etCantidad.setError(null);
                    }


                    // Each non-empty quantity change re-runs applyAutoDiscounts with false and the
                    // new text. It then marks discount 1 using the current infoCli, which this
                    // watcher does not rebuild.
                    HelperApp.applyAutoDiscounts(Wizard_order_2_pro_p1.this.getApplicationContext(), false, etCantidad.getText().toString(),
                            grupoDcto, cantidadMax, precio,
                            etDcto1, etDcto2, etDcto3, etDcto4, etDcto5,
                            client,
                            empresa,
                            user.getConfig().p_pedidos_descuento, user.getConfig().descuento2, user.getConfig().descuento3, user.getConfig().descuento4, user.getConfig().descuento5, producto.incremento, producto.getBulto());


                    HelperApp.markDiscountField(etDcto1, infoCli, "1");
                } else {
                    // Emptying the quantity writes "0" back and selects it. That setText re-enters
                    // this watcher with length 1, which then takes the auto-discount path for "0".
                    etCantidad.setText("0");
                    etCantidad.selectAll();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        etCantidad.setOnKeyListener(new QuantityKeyListener(this, 2));

        etDcto1.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String str = etDcto1.getText().toString();

                    // dec1 counts changes after a point is seen. The change where
                    // charFromEditableEnd reports '.' sets it to 0, and the block below raises it
                    // to 1. The next change raises it to 2, and the change after that freezes the
                    // length cap. Typing "12.55" one key at a time gives 1 after ".", 2 after "5",
                    // then a cap of 5 characters on the second "5", so at most two decimals fit.
                    if (AdapterUtils.charFromEditableEnd(s, 1, str) == '.') {
                        dec1 = 0;
                    }
                    if (dec1 >= 0 && str.contains(".")) {
                        if (dec1 == 2) {
                            // setFilters replaces the whole filter array, so from here on only
                            // this length cap applies to the field.
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            etDcto1.setFilters(fArray);
                        }
                        dec1++;
                    }

                    str = etDcto1.getText().toString();
                    // A lone "." is cleared and treated as 0. The setText("") re-enters this
                    // watcher at once with empty text, which skips straight to the price update.
                    if (str.equals(".")) {
                        etDcto1.setText("");
                        str = "0";
                    }

                    // Above 100, the text is rewritten through EditTextUtils.setTextTrimmed and
                    // selected. str is read again so the next check sees what the field now holds.
                    // That setText also re-enters this watcher.
                    if (HelperApp.parseDouble(str, true) > 100) {

                        EditTextUtils.setTextTrimmed(etDcto1, 1, str, 0);
                        etDcto1.selectAll();

                        str = etDcto1.getText().toString();

                    }

                    // Anything above 99.99 counts as a full discount: the other four fields are
                    // set to "0" and disabled, and lockedBy records field 1. Each of those setText
                    // calls runs that field's own watcher, which takes its non-full branch,
                    // rebuilds infoCli and, for bonus items, sets tipo to "Producto Duplicado".
                    // Setting the REGALO text after the zeroing is what leaves it on screen.
                    if (HelperApp.parseDouble(str, true) > 99.99) {
                        etDcto2.setText(String.valueOf(0));
                        etDcto3.setText(String.valueOf(0));
                        etDcto4.setText(String.valueOf(0));
                        etDcto5.setText(String.valueOf(0));

                        etDcto2.setEnabled(false);
                        etDcto3.setEnabled(false);
                        etDcto4.setEnabled(false);
                        etDcto5.setEnabled(false);
                        lockedBy[0] = 1;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                        // Only the field that locked the others can unlock them. With field 1 at
                        // 100, fields 2 to 5 are disabled. Typing 50 into field 1 reaches this
                        // branch with lockedBy 1, so it resets to 0 and re-enables them. A "0"
                        // written into another field never matches, so it cannot unlock.
                        if (lockedBy[0] == 1) {
                            lockedBy[0] = 0;
                            etDcto2.setEnabled(true);
                            etDcto3.setEnabled(true);
                            etDcto4.setEnabled(true);
                            etDcto5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1)
                            tipo.setText("Producto Duplicado");
                    }


                    // Marks field 1 with infoCli. The full-discount branch above does not rebuild
                    // infoCli, so after a full discount this uses the key rebuilt by the zeroed
                    // fields' watchers.
                    HelperApp.markDiscountField(etDcto1, infoCli, "1");
                }

                // The price label is refreshed after every change, including an emptied field, as
                // long as the quantity field has a value.
                if (HelperApp.hasValue(etCantidad)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            EditTextUtils.parseDoubleText(etCantidad), porcentajeD1,
                            etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        etDcto1.setOnKeyListener(new PendingKeyListener(this, 1));

        // Same flow as discount 1, but with dec3 as the decimal counter, lock id 2 and mark key
        // "2". A full value here zeroes and disables fields 1, 3, 4 and 5.
        etDcto2.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String str = etDcto2.getText().toString();

                    if (AdapterUtils.charFromEditableEnd(s, 1, str) == '.') {
                        dec3 = 0;
                    }
                    if (dec3 >= 0 && str.contains(".")) {
                        if (dec3 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            etDcto2.setFilters(fArray);
                        }
                        dec3++;
                    }

                    str = etDcto2.getText().toString();
                    if (str.equals(".")) {
                        etDcto2.setText("");
                        str = "0";
                    }

                    if (HelperApp.parseDouble(str, true) > 100) {

                        EditTextUtils.setTextTrimmed(etDcto2, 1, str, 0);
                        etDcto2.selectAll();

                        str = etDcto2.getText().toString();

                    }

                    if (HelperApp.parseDouble(str, true) > 99.99) {
                        etDcto1.setText(String.valueOf(0));
                        etDcto3.setText(String.valueOf(0));
                        etDcto4.setText(String.valueOf(0));
                        etDcto5.setText(String.valueOf(0));

                        etDcto1.setEnabled(false);
                        etDcto3.setEnabled(false);
                        etDcto4.setEnabled(false);
                        etDcto5.setEnabled(false);
                        lockedBy[0] = 2;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                        if (lockedBy[0] == 2) {
                            lockedBy[0] = 0;
                            etDcto1.setEnabled(true);
                            etDcto3.setEnabled(true);
                            etDcto4.setEnabled(true);
                            etDcto5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(etDcto2, infoCli, "2");
                }

                if (HelperApp.hasValue(etCantidad)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            EditTextUtils.parseDoubleText(etCantidad), porcentajeD1,
                            etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // QuantityKeyListener gets index 0 on discount 2, 1 on discount 4 and 2 on the quantity
        // field. PendingKeyListener gets 1 on discount 1 and 0 on discount 3.
        etDcto2.setOnKeyListener(new QuantityKeyListener(this, 0));

        // Discount 3 uses dec4 as its counter, lock id 3 and mark key "3". A full value zeroes and
        // disables fields 1, 2, 4 and 5, and only this field can release them.
        etDcto3.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String str = etDcto3.getText().toString();


                    if (AdapterUtils.charFromEditableEnd(s, 1, str) == '.') {
                        dec4 = 0;
                    }
                    if (dec4 >= 0 && str.contains(".")) {
                        if (dec4 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            etDcto3.setFilters(fArray);
                        }
                        dec4++;
                    }


                    str = etDcto3.getText().toString();
                    if (str.equals(".")) {
                        etDcto3.setText("");
                        str = "0";
                    }

                    if (HelperApp.parseDouble(str, true) > 100) {

                        EditTextUtils.setTextTrimmed(etDcto3, 1, str, 0);
                        etDcto3.selectAll();

                        str = etDcto3.getText().toString();

                    }

                    // As with the other fields, the zeroing setText calls run the other fields'
                    // watchers before lockedBy is set to 3, so during those calls lockedBy still
                    // holds its earlier value.
                    if (HelperApp.parseDouble(str, true) > 99.99) {
                        etDcto1.setText(String.valueOf(0));
                        etDcto2.setText(String.valueOf(0));
                        etDcto4.setText(String.valueOf(0));
                        etDcto5.setText(String.valueOf(0));

                        etDcto1.setEnabled(false);
                        etDcto2.setEnabled(false);
                        etDcto4.setEnabled(false);
                        etDcto5.setEnabled(false);
                        lockedBy[0] = 3;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                        if (lockedBy[0] == 3) {
                            lockedBy[0] = 0;
                            etDcto1.setEnabled(true);
                            etDcto2.setEnabled(true);
                            etDcto4.setEnabled(true);
                            etDcto5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(etDcto3, infoCli, "3");
                }

                if (HelperApp.hasValue(etCantidad)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            EditTextUtils.parseDoubleText(etCantidad), porcentajeD1,
                            etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        etDcto3.setOnKeyListener(new PendingKeyListener(this, 0));

        // Discount 4 uses dec5 as its counter, lock id 4 and mark key "4". A full value zeroes and
        // disables fields 1, 2, 3 and 5.
        etDcto4.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String str = etDcto4.getText().toString();


                    if (AdapterUtils.charFromEditableEnd(s, 1, str) == '.') {
                        dec5 = 0;
                    }
                    if (dec5 >= 0 && str.contains(".")) {
                        if (dec5 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            etDcto4.setFilters(fArray);
                        }
                        dec5++;
                    }

                    str = etDcto4.getText().toString();
                    if (str.equals(".")) {
                        etDcto4.setText("");
                        str = "0";
                    }

                    if (HelperApp.parseDouble(str, true) > 100) {

                        EditTextUtils.setTextTrimmed(etDcto4, 1, str, 0);
                        etDcto4.selectAll();

                        str = etDcto4.getText().toString();

                    }

                    if (HelperApp.parseDouble(str, true) > 99.99) {
                        etDcto1.setText(String.valueOf(0));
                        etDcto2.setText(String.valueOf(0));
                        etDcto3.setText(String.valueOf(0));
                        etDcto5.setText(String.valueOf(0));

                        etDcto1.setEnabled(false);
                        etDcto2.setEnabled(false);
                        etDcto3.setEnabled(false);
                        etDcto5.setEnabled(false);
                        lockedBy[0] = 4;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                        if (lockedBy[0] == 4) {
                            lockedBy[0] = 0;
                            etDcto1.setEnabled(true);
                            etDcto2.setEnabled(true);
                            etDcto3.setEnabled(true);
                            etDcto5.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(etDcto4, infoCli, "4");
                }

                if (HelperApp.hasValue(etCantidad)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            EditTextUtils.parseDoubleText(etCantidad), porcentajeD1,
                            etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        etDcto4.setOnKeyListener(new QuantityKeyListener(this, 1));

        // Discount 5 uses dec6 as its counter, lock id 5 and mark key "5". A full value zeroes and
        // disables fields 1 to 4. Its DEL handling is defined inline just below.
        etDcto5.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    String str = etDcto5.getText().toString();

                    if (AdapterUtils.charFromEditableEnd(s, 1, str) == '.') {
                        dec6 = 0;
                    }
                    if (dec6 >= 0 && str.contains(".")) {
                        if (dec6 == 2) {
                            InputFilter[] fArray = {new InputFilter.LengthFilter(s.length())};
                            etDcto5.setFilters(fArray);
                        }
                        dec6++;
                    }


                    str = etDcto5.getText().toString();
                    if (str.equals(".")) {
                        etDcto5.setText("");
                        str = "0";
                    }

                    if (HelperApp.parseDouble(str, true) > 100) {

                        EditTextUtils.setTextTrimmed(etDcto5, 1, str, 0);
                        etDcto5.selectAll();

                        str = etDcto5.getText().toString();

                    }

                    if (HelperApp.parseDouble(str, true) > 99.99) {
                        etDcto1.setText(String.valueOf(0));
                        etDcto2.setText(String.valueOf(0));
                        etDcto3.setText(String.valueOf(0));
                        etDcto4.setText(String.valueOf(0));

                        etDcto1.setEnabled(false);
                        etDcto2.setEnabled(false);
                        etDcto3.setEnabled(false);
                        etDcto4.setEnabled(false);
                        lockedBy[0] = 5;

                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {

                        infoCli = HelperApp.buildDiscountKey(user, etCantidad, etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                        if (lockedBy[0] == 5) {
                            lockedBy[0] = 0;
                            etDcto1.setEnabled(true);
                            etDcto2.setEnabled(true);
                            etDcto3.setEnabled(true);
                            etDcto4.setEnabled(true);
                        }
                        if (isBonus || itemType == 1) {
                            tipo.setText("Producto Duplicado");
                        }
                    }

                    HelperApp.markDiscountField(etDcto5, infoCli, "5");
                }

                if (HelperApp.hasValue(etCantidad)) {
                    HelperApp.updateFinalPrice(cc, producto, client, empresa, (TextView) dialogView.findViewById(R.id.tvPrecioFinal),
                            EditTextUtils.parseDoubleText(etCantidad), porcentajeD1,
                            etDcto1, etDcto2, etDcto3, etDcto4, etDcto5);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // An OnKeyListener runs before the view handles the key, so on DEL the text read here is
        // still the text before the deletion. Returning false lets the deletion go ahead.
        etDcto5.setOnKeyListener(new View.OnKeyListener() {


            public boolean onKey(View v, int keyCode, KeyEvent event) {


                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!AdapterUtils.isTextEmpty(etDcto5)) {

                        // Deleting from a non-empty field steps dec6 back and replaces the
                        // two-decimal cap with a length filter of getMaxEms(). With no point
                        // counted yet, dec6 goes from -1 to -2 and stays negative, so the counting
                        // block keeps skipping until a new point resets it to 0.
                        dec6--;

                        InputFilter[] fArray = {new InputFilter.LengthFilter(etDcto5.getMaxEms())};
                        etDcto5.setFilters(fArray);

                        // When charFromStringEnd reports '.', dec6 is set to 1, the same value the
                        // watcher leaves right after a point is typed.
                        if ((AdapterUtils.charFromStringEnd(etDcto5.getText().toString(), 1) == '.')) {

                            dec6 = 1;
                        }
                    }
                }

                return false;
            }

        });

        Button menosMinimo = dialogView.findViewById(R.id.btnMenosMinimo);
        Button masMinimo = dialogView.findViewById(R.id.btnMasMinimo);
        Button menosBulto = dialogView.findViewById(R.id.btnMenosBulto);
        Button masBulto = dialogView.findViewById(R.id.btnMasBulto);

        // Minus buttons get a QuantityButtonListener and plus buttons a ProductQuantityListener.
        // Each gets its step (minimo or bulto), the auto-discount inputs and the product. The last
        // argument is 0 for the "POR MÍNIMO" row and 1 for the "POR BULTO" row.
        menosMinimo.setOnClickListener(new QuantityButtonListener(this, minimo, cc, grupoDcto, cantidadMax, precio, producto, 0));
        masMinimo.setOnClickListener(new ProductQuantityListener(this, minimo, cc, grupoDcto, cantidadMax, precio, producto, 0));
        menosBulto.setOnClickListener(new QuantityButtonListener(this, bulto, cc, grupoDcto, cantidadMax, precio, producto, 1));
        masBulto.setOnClickListener(new ProductQuantityListener(this, bulto, cc, grupoDcto, cantidadMax, precio, producto, 1));

        AlertDialog.Builder ingresarCantidad = new AlertDialog.Builder(this);
        ingresarCantidad.setView(dialogView);
        // The Ok listener given to the builder is a NoOpAlertListener. The product, its five
        // starting discount texts, the item type, dtoM, the database and the editable flag go to
        // DiscountDialogOnShowListener below.
        ingresarCantidad.setPositiveButton("Ok", new NoOpAlertListener());
        ingresarCantidad.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                // Cancel dismisses the dialog and calls adjustSoftInput. In barcode mode it then
                // starts the scanner again.
                adjustSoftInput();

                if (barcodeMode) {
                    launchBarcodeScanner();
                }
            }
        });

        dialogConfirmacion = ingresarCantidad.create();
        // Attached before show(), so the listener is in place when the dialog first appears.
        dialogConfirmacion.setOnShowListener(new DiscountDialogOnShowListener(this, producto, cc, descuento1, descuento2, descuento3,
                descuento4, descuento5, itemType, dtoM, db, editable));

        // Keeps the keyboard open with the dialog, to match the focused and fully selected
        // quantity field.
        dialogConfirmacion.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Back and outside touches do not close the dialog.
        dialogConfirmacion.setCancelable(false);
        dialogConfirmacion.show();

    }

}
