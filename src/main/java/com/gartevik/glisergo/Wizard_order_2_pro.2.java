/*
 * Shows a modal dialog for entering the amount and up to five discount percentages for one product
 * of an order, with a live final price. showQuantityDialog reads extra-field definitions from the
 * adicproduc table and inflates the dialog. It fills the dialog from the product and hides the
 * steppers and discount fields the user's permissions deny. It then attaches text watchers and key
 * listeners that keep each discount to two decimals and at most 100, zero and lock the other
 * discounts when one reaches 100, and recompute the price through HelperApp.updateFinalPrice. The
 * watchers and the helper listener classes share state through this activity's public fields: the
 * EditText references, the decimal counters, filterLabel and priceDialog.
 */
package com.gartevik.glisergo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.DecimalInputFilter;
import helper.HelperApp;
import adaptadores.ProductAdapter;
import adaptadores.UiUtils;
import adaptadores.AdapterUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * Each helper listener built in showQuantityDialog receives this activity as its first argument,
 * so the state it can reach is held in the public fields below.
 */
public class Wizard_order_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter.ProductActionListener, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    /**
     * Static, so one value is shared by every instance of the activity; it starts at -1.
     */
    public static int especieFilterId = -1;


    public View rootView;
    public static Wizard_order_2_pro currentActivity;

    public PedidoModel order;
    public ClienteModel client;
    public UsuarioModel user;
    public boolean discountsEnabled;
    public List<String> selectedBrands;
    public List<String> selectedTags;
    public List<String> selectedSuppliers;
    public List<Object> displayItems;
    public TextView summaryLabel;
    public ArrayList bonusList, extraList;

    public FloatingActionMenu actionMenu;
    public FloatingActionButton fabCancel;
    public FloatingActionButton fabCopy;
    public FloatingActionButton fabCall;
    public FloatingActionButton fabEdit;
    public String[] optionLabels;

    public String currencySymbol;

    public String orderMode, defaultMode;

    public boolean
            isLoaded,
            hasChanged,
            auxiliaryFlag;

    public String
            filterLabel,
            customerNote,
            companyCode;

    /**
     * showQuantityDialog resets all six to -1. currentPage2, sortMode, tabIndex, unitCount and
     * viewMode then count characters typed after the decimal point in the five discount fields, in
     * that order; -1 means no point has been typed yet.
     */
    public int
            offset,
            currentPage2,
            unitCount,
            dtoDecimalCount,
            tabIndex,
            viewMode,
            sortMode;

    public MenuItem
            menuCart2,
            menuClear;


    public String mode = "";
    public ArrayList<String> selectedFilters;

    public int discountFilterMode = 0;
    public boolean inStockOnly = false;
    public double minPrice = 0;
    /**
     * Holds the dialog created by the latest showQuantityDialog call, replacing any earlier one.
     */
    public AlertDialog priceDialog;
    /**
     * Bound by showQuantityDialog to the views of the dialog it inflates. Each call rebinds them,
     * so the watchers and helper listeners always act on the newest dialog.
     */
    public EditText searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit;

    /**
     * text is the starting amount, and exactly "0" marks the entry as porcentaje for the show
     * listener. tipo 1 makes the product-type label appear even when the product is not new. A
     * non-null v2 replaces rootView. context drives the database, the gallery launch and the price
     * calculation.
     */
    public final void showQuantityDialog(String text, final ProductModel product, int tipo, View v2, Context context) {

        // DB & datos básicos
        final AppDatabase db = AppDatabase.getInstance(context);
        // Maps column 0 of each adicproduc row to a list of columns 1 to 6, so list index n holds
        // column n+1.
        HashMap<String, List> mapAdicional = new HashMap<>();
        Cursor c = db.getTableRows("adicproduc");
        if (c != null && c.moveToFirst()) {
            do {
                // A row that throws while it is read is skipped without stopping the loop. A later
                // row with the same key overwrites an earlier one.
                try {
                    List<String> item = new ArrayList<>();
                    item.add(c.getString(1));
                    item.add(c.getString(2));
                    item.add(c.getString(3));
                    item.add(c.getString(4));
                    item.add(c.getString(5));
                    item.add(c.getString(6));
                    mapAdicional.put(c.getString(0), item);
                } catch (Exception ignored) {
                }
            } while (c.moveToNext());
        }
        // The cursor is closed even when it was empty.
        if (c != null) c.close();

        final String codigo = product.getCodigo();
        final String name = product.getName();
        // Each discount becomes a string so it can fill an EditText and be matched for "100"
        // below; for example a dto of 100.0 becomes "100.0". The same strings go unchanged to the
        // show listener, so it sees the values from before any edit.
        String dto = String.valueOf(product.dto);
        String dto1 = String.valueOf(product.dto1);
        String dto2 = String.valueOf(product.dto2);
        String porcInteresEspecial = String.valueOf(product.dto3);
        String dto4 = String.valueOf(product.dto4);
        boolean isnew = product.isnew;
        String gruposDto = product.grupo_dto;
        double dto3 = product.getDtoEspecial();
        double dtoCliente = product.getDtoCliente();
        String precli = product.getPrecli();
        final String fraccion = product.incremento;
        String bulto = product.getBulto();
        // Only the exact text "0" sets this; "0.0" or an empty string leaves it false.
        boolean porcentaje = text.equals("0");
        String foto = HelperApp.getProductImageUrl(product, this, new HelperApp(this).getSavedUser(), 3);

        try {
            Cursor cc = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cc != null && cc.getCount() > 0) {
                cc.moveToFirst();
                String serverUrl = cc.getString(3);
            }
            if (cc != null) cc.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called with companyCode before any price is computed in this dialog.
        db.resolveEmpresa(companyCode);
        // Callers can pass null to keep the previous rootView.
        if (v2 != null) {
            this.rootView = v2;
        }

        // Vista principal del diálogo
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);

        // Only the permission value "1" shows the minimum and package steppers. Any other value
        // hides both rows.
        boolean soloUnidad = user.getPermisos().p_main_botones_unidadesybulto.equals("1");

        if (soloUnidad) {
            // MÍNIMO
            if (!"1".equals(fraccion)) {
                UiUtils.setConcatText("POR MÍNIMO (", fraccion, ")", (TextView) v.findViewById(R.id.tvPorMinimo));
            } else {
                v.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            }
            // BULTO
            if (Double.parseDouble(bulto) != 1.0) {
                UiUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) v.findViewById(R.id.tvPorBulto));
            } else {
                v.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
            }
        } else {
            // Both step rows are hidden at once when the permission is not "1".
            UiUtils.setViewsVisibility(v, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);

        }

        TextView tvDescripcion = v.findViewById(R.id.descripcion);
        // Shows the code up to the first underscore, for example "A123_2" becomes "A123". A code
        // without an underscore is shown whole.
        String codigo2 = codigo.contains("_") ? codigo.substring(0, codigo.indexOf("_")) : codigo;
        tvDescripcion.setText(name);
        ((TextView) v.findViewById(R.id.tvCodigo)).setText("Código: " + codigo2);


        ImageView imageView = v.findViewById(R.id.card_image);
        // The gallery opens only while HelperApp.isOnline reports a connection. Otherwise a short
        // toast is shown and nothing is launched.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperApp.isOnline(context, true)) {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", new HelperApp(context).getSavedUser());
                    intent.putExtra("codigo", product.getCodigo());
                    intent.putExtra("name", product.getName());
                    intent.putExtra("modoproductos", mode);
                    intent.putExtra("operacion", 3);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        HelperApp.loadImage(this, foto, imageView);


        // Auxiliar o separador
        if (product.getAuxiliar() != null && !product.getAuxiliar().equals("")) {
            ((TextView) v.findViewById(R.id.tvAuxiliar)).setText(product.getAuxiliar());
            v.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            v.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            UiUtils.setViewsVisibility(v, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }


        // Converts 8 dp to pixels for the side margins; at a density of 2.0 that gives 16 px.
        int marginInPx = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginInPx, 0, marginInPx, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout campoAdicionalLayout = (LinearLayout) inflater.inflate(R.layout.campo_adicional_dialogo, null, false);
        ((LinearLayout) v.findViewById(R.id.linearLayoutContenedor)).addView(campoAdicionalLayout, params);
        // The condition check and the current adicional1 value are both read from this copy.
        final ProductMinModel product2 = ProductModel.toProductMin(product);
        try {
            if (mapAdicional.containsKey("adicional1")) {
                final List valores = mapAdicional.get("adicional1");
                // An empty condition in column 2 (list index 1) applies the field to every
                // product. Otherwise HelperApp.checkCondition decides for this user, client and
                // product.
                if (valores.get(1).equals("") || HelperApp.checkCondition((String) valores.get(1), user, client, product2)) {
                    // An empty adicional1 on the product falls back to the default in column 4
                    // (list index 3).
                    String newStr = product2.getAdicional1().equals("") ? (String) valores.get(3) : product2.getAdicional1();
                    // product3 refers to the same object as product, so setAdicional1 changes the
                    // caller's product and not a copy.
                    ProductModel product3 = product;
                    product3.setAdicional1(newStr);
                    ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setText(newStr);
                    ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // A column-5 value of "1" adds an asterisk to the hint; any other value shows
                    // the plain label.
                    if (valores.get(4).equals("1")) {
                        ((TextInputLayout) campoAdicionalLayout.findViewById(R.id.edit_item_layout)).setHint(valores.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) campoAdicionalLayout.findViewById(R.id.edit_item_layout)).setHint(valores.get(0) + ": ");
                    }
                    // A column-6 value of "label" hides the input and attaches no watcher, so the
                    // field can only show its hint.
                    if (valores.get(5).equals("label")) {
                        campoAdicionalLayout.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        campoAdicionalLayout.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) campoAdicionalLayout.findViewById(R.id.edit_item)).addTextChangedListener(new ItemTextWatcher(product3, campoAdicionalLayout, valores));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while setting up the extra field is printed, and the dialog is still
            // built without that field.
            e.printStackTrace();
        }


        // Inicializar variables de los edits y vistas
        this.quantityEdit = v.findViewById(R.id.dto);
        this.priceEdit = v.findViewById(R.id.dto2);
        this.discountEdit = v.findViewById(R.id.dto3);
        this.noteEdit = v.findViewById(R.id.dto4);
        this.phoneEdit = v.findViewById(R.id.dto5);
        TextView tvTipo = v.findViewById(R.id.tipo);
        this.searchEdit = v.findViewById(R.id.cantidad);
        searchEdit.setText(text);
        // Focusing and selecting all of the amount means the first key typed replaces it.
        searchEdit.requestFocus();
        searchEdit.selectAll();

        // Tipo producto
        if (isnew || tipo == 1) {
            tvTipo.setVisibility(View.VISIBLE);
            if (dto.contains("100") || dto1.contains("100") || dto2.contains("100") || porcInteresEspecial.contains("100") || dto4.contains("100")) {
                tvTipo.setText("Producto Duplicado | REGALO");
            }
        }

        // Filters y valores preexistentes
        quantityEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        priceEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discountEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        noteEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        phoneEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});

        // The values are set before any watcher is attached, so loading them runs none of the
        // capping logic below.
        quantityEdit.setText(dto);
        priceEdit.setText(dto1);
        discountEdit.setText(dto2);
        noteEdit.setText(porcInteresEspecial);
        phoneEdit.setText(dto4);

        ClienteModel cliente = client;
        String listaDePrecios = companyCode;

        // Computes the first price from the loaded amount and discounts, using companyCode as the
        // price list and minPrice as the floor argument.
        HelperApp.updateFinalPrice(
                context,
                product,
                cliente,
                listaDePrecios,
                (TextView) v.findViewById(R.id.tvPrecioFinal),
                AppUtils.parseDoubleText(searchEdit),
                this.minPrice,
                quantityEdit,
                priceEdit,
                discountEdit,
                noteEdit,
                phoneEdit
        );

        searchEdit.setOnFocusChangeListener(new WizardFocusChangeListener(this, 0));
        quantityEdit.setOnFocusChangeListener(new WizardFieldFocusListener(this, 0));
        priceEdit.setOnFocusChangeListener(new WizardFieldFocusListener(this, 1));
        discountEdit.setOnFocusChangeListener(new WizardFocusChangeListener(this, 1));
        noteEdit.setOnFocusChangeListener(new WizardFieldFocusListener(this, 2));
        phoneEdit.setOnFocusChangeListener(new WizardFocusChangeListener(this, 2));
        searchEdit.setOnEditorActionListener(new WizardOrderEditorActionListener(this, 1));
        quantityEdit.setOnEditorActionListener(new EditorActionHandler3(this, 1));
        priceEdit.setOnEditorActionListener(new WizardOrderEditorActionListener(this, 2));
        discountEdit.setOnEditorActionListener(new EditorActionHandler3(this, 2));
        noteEdit.setOnEditorActionListener(new WizardOrderEditorActionListener(this, 0));
        phoneEdit.setOnEditorActionListener(new EditorActionHandler3(this, 0));

        // Permisos de descuento
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            ViewUtils.setFieldVisibility(quantityEdit, View.GONE, v, R.id.textView11, View.GONE);
        }
        if (user.getPermisos().descuento2.equals("0")) {
            ViewUtils.setFieldVisibility(priceEdit, View.GONE, v, R.id.textView22, View.GONE);
        }
        if (user.getPermisos().descuento3.equals("0")) {
            ViewUtils.setFieldVisibility(discountEdit, View.GONE, v, R.id.textView33, View.GONE);
        }
        if (user.getPermisos().descuento4.equals("0")) {
            ViewUtils.setFieldVisibility(noteEdit, View.GONE, v, R.id.textView44, View.GONE);
        }
        if (user.getPermisos().descuento5.equals("0")) {
            ViewUtils.setFieldVisibility(phoneEdit, View.GONE, v, R.id.textView55, View.GONE);
        }
        // When all five permissions are "0", the whole discount section is hidden as well.
        if (user.getPermisos().p_pedidos_descuento.equals("0") &&
                user.getPermisos().descuento2.equals("0") &&
                user.getPermisos().descuento3.equals("0") &&
                user.getPermisos().descuento4.equals("0") &&
                user.getPermisos().descuento5.equals("0")) {
            (v.findViewById(R.id.descuento)).setVisibility(View.GONE);
        }

        // CALCULAR filtro
        this.filterLabel = HelperApp.buildDiscountKey(user, searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
        // This first call passes true. The amount watcher later makes the same call with false
        // each time the amount changes.
        HelperApp.applyAutoDiscounts(getApplicationContext(), true, searchEdit.getText().toString(), gruposDto, dtoCliente, precli, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit, client, companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, product.incremento, product.getBulto());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Contadores de decimales de cada campo; -1 mientras no haya punto decimal
        this.dtoDecimalCount = -1;
        this.currentPage2 = -1;
        this.sortMode = -1;
        this.tabIndex = -1;
        this.unitCount = -1;
        this.viewMode = -1;
        // The counters are reset before any watcher exists. A discount loaded with a dot already
        // in it therefore stays at -1 and is not capped until a new dot is typed.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A positive amount clears any error on the field. Zero or a negative value leaves
                // an existing error in place.
                if (s.length() > 0) {
                    if (HelperApp.parseDouble(searchEdit, true) > 0.0) {
                        searchEdit.setError(null);
                    }
                    String permiso = user.getPermisos().p_pedidos_descuento;
                    String permiso2 = user.getPermisos().descuento2;
                    String permiso3 = user.getPermisos().descuento3;
                    String permiso4 = user.getPermisos().descuento4;
                    String permiso5 = user.getPermisos().descuento5;
                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, searchEdit.getText().toString(), gruposDto, dtoCliente, precli, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit, client, companyCode, permiso, permiso2, permiso3, permiso4, permiso5, product.incremento, product.getBulto());
                    // Re-marks the first discount field against the current key with index "1",
                    // after the automatic discounts may have changed it.
                    HelperApp.markDiscountField(quantityEdit, filterLabel, "1");
                } else {
                    // Clearing the amount writes "0", which runs this watcher again with length 1
                    // and selects it so the next key replaces it.
                    searchEdit.setText("0");
                    searchEdit.selectAll();
                }
            }
        });
        searchEdit.setOnKeyListener(new WizardKeyListener(this, 0));
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = quantityEdit.getText().toString();
                    // Typing "12." sets the counter to 0, and the increment makes it 1. "12.5"
                    // makes it 2. At "12.50" the counter is 2, so the length is locked at 5 and no
                    // third decimal can be typed.
                    if (AdapterUtils.charFromEditableEnd(s, 1, value) == '.') {
                        currentPage2 = 0;
                    }
                    if (currentPage2 >= 0 && value.contains(".")) {
                        if (currentPage2 == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            // This LengthFilter replaces the DecimalInputFilter that was installed
                            // earlier.
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            quantityEdit.setFilters(fa);
                        }
                        currentPage2++;
                    }
                    String qty = quantityEdit.getText().toString();
                    // A lone "." is treated as 0 and clears the field. setText("") re-enters this
                    // watcher with length 0, which skips this block.
                    if (qty.equals(".")) {
                        qty = "0";
                        quantityEdit.setText("");
                    }
                    // A value above 100 is rewritten through AppUtils.setTextTrimmed and read
                    // back, so the check below sees the corrected text.
                    if (HelperApp.parseDouble(qty, true) > 100.0d) {
                        AppUtils.setTextTrimmed(quantityEdit, 1, qty, 0);
                        quantityEdit.selectAll();
                        qty = quantityEdit.getText().toString();
                    }
                    // For example, 100 zeroes and disables the other four discounts and adds
                    // "REGALO" to the label. Any value of 99.99 or less leaves them editable.
                    boolean blockEdits = HelperApp.parseDouble(qty, true) > 99.99d;
                    if (blockEdits) {
                        priceEdit.setText(String.valueOf(0));
                        discountEdit.setText(String.valueOf(0));
                        noteEdit.setText(String.valueOf(0));
                        phoneEdit.setText(String.valueOf(0));
                        priceEdit.setEnabled(false);
                        discountEdit.setEnabled(false);
                        noteEdit.setEnabled(false);
                        phoneEdit.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        // The key is rebuilt only on this branch, so after a value above 99.99 it
                        // keeps its previous contents.
                        filterLabel = HelperApp.buildDiscountKey(user, searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    // Marks this field with index "1". The other discount watchers use "2" to "5".
                    HelperApp.markDiscountField(quantityEdit, filterLabel, "1");

                }

                // The price is refreshed only while the amount has a value. It runs even when this
                // discount was just cleared.
                if (HelperApp.hasValue(searchEdit)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(searchEdit), minPrice, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                }
            }
        });
        quantityEdit.setOnKeyListener(new KeyBackspaceListener(this, 0));
        // Same steps as the first discount watcher, with sortMode as the decimal counter and index
        // "2". A value above 99.99 here zeroes and disables the first, third, fourth and fifth
        // discounts.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = priceEdit.getText().toString();
                    if (AdapterUtils.charFromEditableEnd(s, 1, value) == '.') {
                        sortMode = 0;
                    }
                    if (sortMode >= 0 && value.contains(".")) {
                        if (sortMode == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            priceEdit.setFilters(fa);
                        }
                        sortMode++;
                    }
                    String dto2 = priceEdit.getText().toString();
                    if (dto2.equals(".")) {
                        dto2 = "0";
                        priceEdit.setText("");
                    }
                    if (HelperApp.parseDouble(dto2, true) > 100.0d) {
                        AppUtils.setTextTrimmed(priceEdit, 1, dto2, 0);
                        priceEdit.selectAll();
                        dto2 = priceEdit.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto2, true) > 99.99d;
                    if (blockEdits) {
                        quantityEdit.setText(String.valueOf(0));
                        discountEdit.setText(String.valueOf(0));
                        noteEdit.setText(String.valueOf(0));
                        phoneEdit.setText(String.valueOf(0));
                        quantityEdit.setEnabled(false);
                        discountEdit.setEnabled(false);
                        noteEdit.setEnabled(false);
                        phoneEdit.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(priceEdit, filterLabel, "2");

                }

                if (HelperApp.hasValue(searchEdit)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(searchEdit), minPrice, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                }

            }
        });
        priceEdit.setOnKeyListener(new WizardKeyListener(this, 1));
        // Same steps, with tabIndex as the counter and index "3". Reaching 100 locks the other
        // four discounts.
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = discountEdit.getText().toString();
                    if (AdapterUtils.charFromEditableEnd(s, 1, value) == '.') {
                        tabIndex = 0;
                    }
                    if (tabIndex >= 0 && value.contains(".")) {
                        if (tabIndex == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            discountEdit.setFilters(fa);
                        }
                        tabIndex++;
                    }
                    String dto3 = discountEdit.getText().toString();
                    if (dto3.equals(".")) {
                        dto3 = "0";
                        discountEdit.setText("");
                    }
                    if (HelperApp.parseDouble(dto3, true) > 100.0d) {
                        AppUtils.setTextTrimmed(discountEdit, 1, dto3, 0);
                        discountEdit.selectAll();
                        dto3 = discountEdit.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto3, true) > 99.99d;
                    if (blockEdits) {
                        quantityEdit.setText(String.valueOf(0));
                        priceEdit.setText(String.valueOf(0));
                        noteEdit.setText(String.valueOf(0));
                        phoneEdit.setText(String.valueOf(0));
                        quantityEdit.setEnabled(false);
                        priceEdit.setEnabled(false);
                        noteEdit.setEnabled(false);
                        phoneEdit.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountEdit, filterLabel, "3");

                }

                if (HelperApp.hasValue(searchEdit)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(searchEdit), minPrice, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                }

            }
        });
        discountEdit.setOnKeyListener(new KeyBackspaceListener(this, 1));
        // Same steps, with unitCount as the counter and index "4".
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = noteEdit.getText().toString();
                    if (AdapterUtils.charFromEditableEnd(s, 1, value) == '.') {
                        unitCount = 0;
                    }
                    if (unitCount >= 0 && value.contains(".")) {
                        if (unitCount == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            noteEdit.setFilters(fa);
                        }
                        unitCount++;
                    }
                    String dto4 = noteEdit.getText().toString();
                    if (dto4.equals(".")) {
                        dto4 = "0";
                        noteEdit.setText("");
                    }
                    if (HelperApp.parseDouble(dto4, true) > 100.0d) {
                        AppUtils.setTextTrimmed(noteEdit, 1, dto4, 0);
                        noteEdit.selectAll();
                        dto4 = noteEdit.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto4, true) > 99.99d;
                    if (blockEdits) {
                        quantityEdit.setText(String.valueOf(0));
                        priceEdit.setText(String.valueOf(0));
                        discountEdit.setText(String.valueOf(0));
                        phoneEdit.setText(String.valueOf(0));
                        quantityEdit.setEnabled(false);
                        priceEdit.setEnabled(false);
                        discountEdit.setEnabled(false);
                        phoneEdit.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(noteEdit, filterLabel, "4");

                }

                if (HelperApp.hasValue(searchEdit)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(searchEdit), minPrice, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                }

            }
        });
        noteEdit.setOnKeyListener(new WizardKeyListener(this, 2));
        // Same steps, with viewMode as the counter and index "5". Reaching 100 locks the first
        // four discounts.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String value = phoneEdit.getText().toString();
                    if (AdapterUtils.charFromEditableEnd(s, 1, value) == '.') {
                        viewMode = 0;
                    }
                    if (viewMode >= 0 && value.contains(".")) {
                        if (viewMode == 2) {
                            InputFilter[] fa = new InputFilter[1];
                            fa[0] = new InputFilter.LengthFilter(s.length());
                            phoneEdit.setFilters(fa);
                        }
                        viewMode++;
                    }
                    String dto5 = phoneEdit.getText().toString();
                    if (dto5.equals(".")) {
                        dto5 = "0";
                        phoneEdit.setText("");
                    }
                    if (HelperApp.parseDouble(dto5, true) > 100.0d) {
                        AppUtils.setTextTrimmed(phoneEdit, 1, dto5, 0);
                        phoneEdit.selectAll();
                        dto5 = phoneEdit.getText().toString();
                    }
                    final boolean blockEdits = HelperApp.parseDouble(dto5, true) > 99.99d;
                    if (blockEdits) {
                        quantityEdit.setText(String.valueOf(0));
                        priceEdit.setText(String.valueOf(0));
                        discountEdit.setText(String.valueOf(0));
                        noteEdit.setText(String.valueOf(0));
                        quantityEdit.setEnabled(false);
                        priceEdit.setEnabled(false);
                        discountEdit.setEnabled(false);
                        noteEdit.setEnabled(false);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        filterLabel = HelperApp.buildDiscountKey(user, searchEdit, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                        if (isnew || tipo == 1) {
                            tvTipo.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(phoneEdit, filterLabel, "5");

                }
                if (HelperApp.hasValue(searchEdit)) {
                    HelperApp.updateFinalPrice(context, product, client, companyCode, (TextView) v.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(searchEdit), minPrice, quantityEdit, priceEdit, discountEdit, noteEdit, phoneEdit);
                }

            }
        });
        // Backspace on non-empty text lowers viewMode and swaps the length lock for a LengthFilter
        // sized by getMaxEms(). The counter is set to 1 when the text ends with a dot, so the
        // decimal count can start again after a deletion.
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && !AdapterUtils.isTextEmpty(phoneEdit)) {
                    viewMode--;
                    InputFilter[] fa = new InputFilter[1];
                    fa[0] = new InputFilter.LengthFilter(phoneEdit.getMaxEms());
                    phoneEdit.setFilters(fa);
                    if (AdapterUtils.charFromStringEnd(phoneEdit.getText().toString(), 1) == '.') {
                        viewMode = 1;
                    }
                }
                // Returning false lets the key still reach the field, so the deletion itself
                // happens.
                return false;
            }
        });


        Button menos_button, mas_button, menos_button2, mas_button2;
        menos_button = v.findViewById(R.id.btnMenosMinimo);
        mas_button = v.findViewById(R.id.btnMasMinimo);
        menos_button2 = v.findViewById(R.id.btnMenosBulto);
        mas_button2 = v.findViewById(R.id.btnMasBulto);

        // The minimum buttons step by fraccion and the package buttons step by bulto. Each
        // listener receives the same discount-group data that the automatic discount calls use.
        menos_button.setOnClickListener(new QuantityStepListener(this, fraccion, context, gruposDto, dtoCliente, precli, product));
        mas_button.setOnClickListener(new IncrementClickListener(this, fraccion, context, gruposDto, dtoCliente, precli, product, 0));
        menos_button2.setOnClickListener(new PriceDiscountListener(this, bulto, gruposDto, dtoCliente, precli, product));
        mas_button2.setOnClickListener(new QuantityStepListener(this, bulto, gruposDto, dtoCliente, precli, product, context));

        alert.setView(v);
        // The positive button is built with NoOpNegativeClickListener. QuantityDialogShowListener
        // receives the data needed to act once the dialog is shown.
        alert.setPositiveButton("Ok", new NoOpNegativeClickListener());
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                onQuantityDialogCancelled();
                if (discountsEnabled) openBarcodeScanner();
            }
        });

        priceDialog = alert.create();

        // Receives the original discount strings captured before editing, the special discount
        // dto3, the database and the porcentaje flag taken from the starting amount.
        priceDialog.setOnShowListener(new QuantityDialogShowListener(
                this,
                product,
                dto, dto1, dto2, porcInteresEspecial, dto4,
                tipo,
                context,
                dto3,
                db, porcentaje
        ));

        priceDialog.getWindow().setSoftInputMode(5);
        // Back presses and touches outside the dialog do not close it, so only the two buttons end
        // the entry.
        priceDialog.setCancelable(false);
        priceDialog.show();
    }

}
