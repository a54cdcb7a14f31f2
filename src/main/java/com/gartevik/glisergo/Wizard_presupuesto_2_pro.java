package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import adaptadores.ProductAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import helper.PercentInputFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements
        SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActions, ProductAdapter.OrderActions, HelperApp.HelperCallback {

    /**
     * This field is static, so every instance shares it and it outlives recreation of the activity
     * within the same process.
     */
    public static int savedSubespecieIndex = -1;

    public EditText quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5;

    public int quantityDecimals, discountDecimals2, columnCount, discountDecimals3, discountDecimals4, discountDecimals5, loadOffset = 0;

    public boolean conStock = false, firstLoad3;

    public double baseRate = 0.0;

    public String dialogTitle;

    public MenuItem searchMenuItem;

    public String mode = "";

    public int sortMode;

    public ArrayList descuentoFilterList, extraList;
    public ArrayList<String> activeFilterCodes;
    public List<Object> extraItems;
    public ArrayList discountItems;

    public String companyCode;
    public AlertDialog activeDialog;
    public View rootView;

    public boolean discountMode;

    public LinearLayout containerLayout;
    public FloatingActionMenu fabMenu2;
    public String searchQuery, budgetCode;
    public FloatingActionButton fabCategory2, fabCart, fabAdd, fabPreDiscount;

    public UsuarioModel user;
    public ClienteModel cliente;

    public List<String> descriptionList;
    public String categoryLabel;

    public boolean especieLoaded;

    public MenuItem actionSync;

    public String currencySymbol;
    public List<String> categoryList1;
    public List<String> brandFilters;

    public InfiniteScrollController adapterHelper;

    public Toolbar toolbar;
    public Menu optionsMenu;
    public MenuItem accountMenuItem;
    public String companyName;
    public String campaignCode;
    public TextView footerText;
    public FloatingActionButton fabFilterExtra;
    public FloatingActionButton barcodeButton;
    public boolean ignoreMenuToggle;
    public SearchView searchView, codeSearchView;
    public FloatingActionButton fabFirstFilter, fabSecondFilter, fabThirdFilter, fabFourthFilter, fabFifthFilter;
    public FloatingActionButton fabStock, fabDiscount, fabSortAlphabetic, fabSortNumeric, fabMostBought;
    public boolean firstFilterActive, secondFilterActive, thirdFilterActive, fourthFilterActive, fifthFilterActive;
    public boolean firstFilterApplied = false, secondFilterApplied = false, thirdFilterApplied = false, fourthFilterApplied = false, fifthFilterApplied = false;
    public List<String> firstFilterSelection, secondFilterSelection, thirdFilterSelection, fourthFilterSelection, fifthFilterSelection;
    public List<String> secondFilterOptions, thirdFilterOptions, fourthFilterOptions;
    public List<String> baseListA, baseListB, baseListC;
    public boolean alphabeticSortActive, numericSortActive, resetAllFilters = false;
    public int stockFilterCount = 0, discountFilterCount = 0, preAuthFilterCount = 0, activeFilterIndex;
    public String mostBoughtKey;
    public HashMap<String, ProductoMasComprado> mostBoughtMap;
    public boolean fabOneReloading, especieFiltered, fabOneHidden = false, discountEnabled = false, fabThreeHidden = false;
    public FloatingActionButton discountButton;
    public List<String> categoryList2, categoryList3, categoryList4;

    /**
     * If anything throws, it is only logged and the remaining items keep their previous
     * visibility. This includes the menu not being created yet, a missing item, or a null
     * campaignCode.
     */
    public final void setMenuItemsVisible(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.item_count).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc_img).setVisible(visible);
            optionsMenu.findItem(R.id.action_visual).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_volcado).setVisible(visible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);
            // The promotion item is touched only when the "haspromocion" extra is true. Otherwise
            // it keeps its current state.
            if (getIntent().getBooleanExtra("haspromocion", false)) {
                optionsMenu.findItem(R.id.action_promocion).setVisible(visible);
            }

            // For this one company name, both account items stay hidden regardless of visible.
            if (companyName.equals("razzini")) {
                accountMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().isPermisoClienteCtaCte() && visible);
            }

            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

            // The campaign item stays hidden when there is no campaign code and the client's
            // destacado is not 1.
            if (campaignCode.equals("") && cliente.getDestacado() != 1) {
                optionsMenu.findItem(R.id.action_campana).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_campana).setVisible(visible);
            }
        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Listener de toques del RecyclerView que detecta gestos sobre sus filas.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final Callback listener;
        public final GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, FastScrollRecyclerView recyclerView, ProductClickHandler handler) {
            this.context = context;
            this.listener = handler;
            gestureDetector = new GestureDetector(context, new RecyclerGestureListener(this, recyclerView, handler));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // The gesture detector only sees events that land on a row while a listener is set,
            // because && stops before onTouchEvent is called. The method always returns false.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) childView.getParent()).getChildAdapterPosition(childView);
            }
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        public interface Callback {}
    }

    /** The row-gesture callback: RecyclerGestureListener reaches the activity through outer. */
    public static final class ProductClickHandler implements RecyclerTouchListener.Callback {
        public final Wizard_presupuesto_2_pro outer;

        public ProductClickHandler(Wizard_presupuesto_2_pro outer) {
            this.outer = outer;
        }
    }

    /**
     * Builds and shows a modal dialog to set a product's quantity and up to five discounts, with a
     * live final price, and keeps it in activeDialog. It also points the activity's shared
     * quantity and discount fields at this dialog's views.
     */
    public final void showProductQuantityDialog(final String initialQuantity, final ProductModel product, final int operationMode, final View dialogAnchorView, final Context ctx) {
        final AppDatabase db = AppDatabase.getInstance(ctx);
        final HashMap<String, List<String>> adicionalesMap = new HashMap<>();
        // Maps column 0 of each adicproduc row to columns 1-6, stored at list indexes 0-5. A later
        // row with the same key replaces the earlier one, and a row that throws while being read
        // is skipped. A null or empty cursor leaves the map empty.
        Cursor adicionalesCursor = db.getTableRows("adicproduc");
        if (adicionalesCursor != null && adicionalesCursor.moveToFirst()) {
            do {
                try {
                    ArrayList<String> adicional = new ArrayList<>();
                    adicional.add(adicionalesCursor.getString(1));
                    adicional.add(adicionalesCursor.getString(2));
                    adicional.add(adicionalesCursor.getString(3));
                    adicional.add(adicionalesCursor.getString(4));
                    adicional.add(adicionalesCursor.getString(5));
                    adicional.add(adicionalesCursor.getString(6));
                    adicionalesMap.put(adicionalesCursor.getString(0), adicional);
                } catch (Exception e) {}
            } while (adicionalesCursor.moveToNext());
        }

        // 1. EXTRAER DATOS DEL PRODUCTO
        final String productId = product.getIdentificador();
        final String productName = product.getName();
        final String dto = String.valueOf(product.dto);
        final String dto2 = String.valueOf(product.dto1);
        final String dto3 = String.valueOf(product.dto2);
        final String dto4 = String.valueOf(product.dto3);
        final String dto5 = String.valueOf(product.dto4);
        final boolean isNew = product.isnew;
        final String gdto = product.grupo_dto;
        final double fletes = product.getDtoM();
        final double dtocli = product.getDtocli();
        final String precli = product.getPrecli();
        final String tipo = product.incremento;
        final String bulto = product.getBulto();

        // lockStock is true only for the exact text "0", and initialQuantity must not be null.
        final boolean lockStock = initialQuantity.equals("0");
        String finalCategory2 = HelperApp.getProductImageUrl(product, this, new HelperApp<>(this).getSavedUser(), 2);

        // 2. CONSULTAR EL SERVIDOR CONFIGURADO
        try {
            Cursor appMaster = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (appMaster != null && appMaster.getCount() > 0) {
                appMaster.moveToFirst();
                appMaster.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3. PREPARAR EL DIÁLOGO
        db.resolveEmpresa(companyCode);
        // rootView is replaced only when an anchor view is passed; a null anchor keeps the
        // previous one.
        if (dialogAnchorView != null) {
            rootView = dialogAnchorView;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogLayout = inflater.inflate(R.layout.dialog_ingresarcantidad, null);

        // 4. CONFIGURAR LA UI BÁSICA DEL DIÁLOGO
        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
            // A minimum of exactly "1" hides the minimum row; any other value shows it, e.g. "POR
            // MÍNIMO (3)".
            if ("1".equals(tipo)) {
                dialogLayout.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            } else {
                StringViewUtils.setConcatText("POR M\u00cdNIMO (", tipo, ")", (TextView) dialogLayout.findViewById(R.id.tvPorMinimo));
            }
            // bulto must be numeric text; a null or non-numeric value throws here. A value of
            // exactly 1.0 hides the bulto row, while e.g. "6" shows "POR BULTO (6)".
            if (!(Double.parseDouble(bulto) != 1.0)) {
                dialogLayout.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
            } else {
                StringViewUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) dialogLayout.findViewById(R.id.tvPorBulto));
            }
        } else {
            StringViewUtils.setViewsVisibility(dialogLayout, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);
        }

        TextView nombre = dialogLayout.findViewById(R.id.descripcion);
        // The reference is the part before the first underscore, so "AB12_3" gives "AB12". An id
        // without an underscore is used whole.
        String reference = productId.contains("_") ? productId.substring(0, productId.indexOf("_")) : productId;
        nombre.setText(productName);
        ((TextView) dialogLayout.findViewById(R.id.tvCodigo)).setText("C\u00f3digo: " + reference);

        ImageView imageView = dialogLayout.findViewById(R.id.card_image);
        // ctx must be this activity; any other Context throws ClassCastException here.
        final Wizard_presupuesto_2_pro activity = (Wizard_presupuesto_2_pro) ctx;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery opens only when HelperApp.isOnline passes; otherwise a toast is
                // shown.
                if (HelperApp.isOnline(activity, true)) {
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", new HelperApp(activity).getSavedUser());
                    intent.putExtra("codigo", product.getIdentificador());
                    intent.putExtra("name", product.getName());
                    intent.putExtra("modoproductos", mode);
                    intent.putExtra("operacion", 2);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Cargar la imagen del producto
        HelperApp.loadImage(this, finalCategory2, imageView);

        // 5. CONFIGURAR CAMPOS DE TEXTO ADICIONALES
        if (product.getAuxiliar() != null && !product.getAuxiliar().equals("")) {
            TextView item_adicional = dialogLayout.findViewById(R.id.tvAuxiliar);
            item_adicional.setText(product.getAuxiliar());
            // The separator is hidden while the auxiliary text shows, and shown again when that
            // text is hidden.
            dialogLayout.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            dialogLayout.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            StringViewUtils.setViewsVisibility(dialogLayout, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }

        // 6. LÓGICA DE CAMPOS ADICIONALES DINÁMICOS
        float density = getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels, e.g. 16 px at density 2.0; the cast truncates any fraction.
        int margin = (int) (8 * density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, 0, margin, 0);

        // The row is added before the adicional1 checks, so it stays in the layout, empty, when
        // the key is missing or its condition fails.
        final LinearLayout AdditionalField1 = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.campo_adicional_dialogo, null, false);
        ((LinearLayout) dialogLayout.findViewById(R.id.linearLayoutContenedor)).addView(AdditionalField1, layoutParams);

        // The copy is taken before setAdicional1 below, so the condition and the empty check see
        // the product's values from before this dialog.
        ProductMinModel productCopy = ProductModel.toProductMin(product);
        try {
            if (adicionalesMap.containsKey("adicional1")) {
                final List<String> adicional1 = adicionalesMap.get("adicional1");
                // Index 1 holds a condition, and an empty condition always passes. Index 3 is the
                // default used when the product has no value of its own, and index 0 is the hint
                // text. An index 4 of "1" adds an asterisk to the hint, and an index 5 of "label"
                // hides the edit box so only the hint remains.
                if (adicional1.get(1).equals("") || HelperApp.checkCondition(adicional1.get(1), user, cliente, productCopy)) {
                    // The value is written back to product before the dialog shows, so the default
                    // is kept even if the user never edits the field.
                    String adicionalActual = productCopy.getAdicional1().equals("") ? adicional1.get(3) : productCopy.getAdicional1();
                    product.setAdicional1(adicionalActual);
                    ((EditText) AdditionalField1.findViewById(R.id.edit_item)).setText(adicionalActual);
                    ((EditText) AdditionalField1.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    if (adicional1.get(4).equals("1")) {
                        ((TextInputLayout) AdditionalField1.findViewById(R.id.edit_item_layout)).setHint(adicional1.get(0) + " *: ");
                    } else {
                        ((TextInputLayout) AdditionalField1.findViewById(R.id.edit_item_layout)).setHint(adicional1.get(0) + ": ");
                    }
                    if (adicional1.get(5).equals("label")) {
                        AdditionalField1.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        AdditionalField1.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) AdditionalField1.findViewById(R.id.edit_item)).addTextChangedListener(new ProductFieldTextWatcher(product, AdditionalField1, adicional1));
                    }
                }
            }
        } catch (Exception e) {}

        // 7. INICIALIZAR COMPONENTES DE LA UI Y SUS LISTENERS
        discountInput1 = (EditText) dialogLayout.findViewById(R.id.dto);
        discountField = (EditText) dialogLayout.findViewById(R.id.dto2);
        discountInput3 = (EditText) dialogLayout.findViewById(R.id.dto3);
        discountInput4 = (EditText) dialogLayout.findViewById(R.id.dto4);
        discountInput5 = (EditText) dialogLayout.findViewById(R.id.dto5);
        final TextView type = (TextView) dialogLayout.findViewById(R.id.tipo);
        quantityField = (EditText) dialogLayout.findViewById(R.id.cantidad);
        quantityField.setText(initialQuantity);
        quantityField.requestFocus();
        quantityField.selectAll();

        // The type label appears only for a new product or when operationMode is 1.
        if (isNew || operationMode == 1) {
            type.setVisibility(View.VISIBLE);
            // The check is on text. A discount of 100 reads "100.0" through String.valueOf, and
            // any value whose text contains "100" also matches.
            if (dto.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100") || dto5.contains("100")) {
                type.setText("Producto Duplicado | REGALO");
            }
        }

        // These filters do not last. When a field's decimal count reaches 2, its watcher calls
        // setFilters with a single LengthFilter. setFilters swaps the whole array, so
        // PercentInputFilter stops applying to that field.
        discountInput1.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountField.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput3.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput4.setFilters(new InputFilter[]{new PercentInputFilter()});
        discountInput5.setFilters(new InputFilter[]{new PercentInputFilter()});

        discountInput1.setText(dto);
        discountField.setText(dto2);
        discountInput3.setText(dto3);
        discountInput4.setText(dto4);
        discountInput5.setText(dto5);

        // This runs before any TextWatcher is attached. The setText calls above therefore fill the
        // fields without triggering the watchers below, and the first price shown comes from this
        // call alone.
        HelperApp.updateFinalPrice(ctx, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
        quantityField.setOnFocusChangeListener(new PresupuestoFocusListener(this, 0));
        discountInput1.setOnFocusChangeListener(new FieldFocusListener3(this, 0));
        discountField.setOnFocusChangeListener(new FieldFocusListener3(this, 1));
        discountInput3.setOnFocusChangeListener(new PresupuestoFocusListener(this, 1));
        discountInput4.setOnFocusChangeListener(new FieldFocusListener3(this, 2));
        discountInput5.setOnFocusChangeListener(new PresupuestoFocusListener(this, 2));
        quantityField.setOnEditorActionListener(new FieldEditorActionListener4(this, 1));
        discountInput1.setOnEditorActionListener(new PresupuestoEditorActionListener(this, 1));
        discountField.setOnEditorActionListener(new FieldEditorActionListener4(this, 2));
        discountInput3.setOnEditorActionListener(new PresupuestoEditorActionListener(this, 2));
        discountInput4.setOnEditorActionListener(new FieldEditorActionListener4(this, 0));
        discountInput5.setOnEditorActionListener(new PresupuestoEditorActionListener(this, 0));

        // A permission of "0" hides that discount box and its label; any other value leaves both
        // visible.
        if (user.getPermisos().p_pedidos_descuento.equals("0")) {
            UiHelpers.setRowVisibility(discountInput1, View.GONE, dialogLayout, R.id.textView11, View.GONE);
        }

        if (user.getPermisos().descuento2.equals("0")) {
            UiHelpers.setRowVisibility(discountField, View.GONE, dialogLayout, R.id.textView22, View.GONE);
        }

        if (user.getPermisos().descuento3.equals("0")) {
            UiHelpers.setRowVisibility(discountInput3, View.GONE, dialogLayout, R.id.textView33, View.GONE);
        }

        if (user.getPermisos().descuento4.equals("0")) {
            UiHelpers.setRowVisibility(discountInput4, View.GONE, dialogLayout, R.id.textView44, View.GONE);
        }

        if (user.getPermisos().descuento5.equals("0")) {
            UiHelpers.setRowVisibility(discountInput5, View.GONE, dialogLayout, R.id.textView55, View.GONE);
        }

        // The whole discount section is hidden only when all five permissions are "0". Each one is
        // compared with equals, so none of them may be null.
        if (user.getPermisos().p_pedidos_descuento.equals("0") && user.getPermisos().descuento2.equals("0") && user.getPermisos().descuento3.equals("0") && user.getPermisos().descuento4.equals("0") && user.getPermisos().descuento5.equals("0")) {
            dialogLayout.findViewById(R.id.descuento).setVisibility(View.GONE);
        }

        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);

        // This is called once here with true. The quantity watcher calls it with false on every
        // non-empty edit.
        HelperApp.applyAutoDiscounts(getApplicationContext(), true, quantityField.getText().toString(), gdto, dtocli, precli, discountInput1, discountField, discountInput3, discountInput4, discountInput5, cliente, companyCode,
                user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, product.incremento, product.getBulto());

        // Reiniciar contadores de decimales para la validación
        quantityDecimals = discountDecimals2 = columnCount = discountDecimals3 = discountDecimals4 = discountDecimals5 = -1;

        // Listener para el campo de cantidad
        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                boolean b = s.length() > 0;
                if (b) {
                    // The error is cleared only for a quantity above zero; typing 0 leaves any
                    // earlier error in place.
                    if (HelperApp.parseDouble(quantityField, true) > 0) {
                        quantityField.setError(null);
                    }
                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, quantityField.getText().toString(), gdto, dtocli, precli, discountInput1, discountField, discountInput3, discountInput4, discountInput5, cliente, companyCode,
                            user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, product.incremento, product.getBulto());
                    HelperApp.markDiscountField(discountInput1, dialogTitle, "1");
                } else {
                    // An emptied quantity becomes "0", which re-enters this watcher once with
                    // non-empty text. selectAll lets the next keystroke replace the zero.
                    quantityField.setText("0");
                    quantityField.selectAll();
                }
            }
        });

        // Listener para el campo de descuento 1
        quantityField.setOnKeyListener(new PresupuestoKeyListener2(this, 0));
        discountInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                boolean b = s.length() > 0;
                if (b) {
                    String d = discountInput1.getText().toString();
                    // Decimal tracking: discountDecimals2 is -1 until the character read here is a
                    // point, and then it becomes 0. Each later pass adds 1 while the text holds a
                    // point, and when the count is 2 the field is capped at its current length.
                    // Worked example: the pass that sees the point ends at 1 and the next pass
                    // ends at 2. The pass after that freezes the length, so "12.50" is capped at 5
                    // characters.
                    char x = UiHelpers.charFromEditableEnd(s, 1, d);
                    if (x == '.')
                        discountDecimals2 = 0;
                    // validate decimal
                    if (discountDecimals2 >= 0) {
                        if (d.contains(".")) {
                            if (discountDecimals2 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput1.setFilters(filterArray);
                            }
                            discountDecimals2++;
                        }
                    }
                    String x1 = discountInput1.getText().toString();
                    // A lone point is cleared, which re-enters this watcher with empty text and
                    // skips the checks. The current pass carries on and treats the value as 0.
                    if (x1.equals(".")) {
                        discountInput1.setText("");
                        x1 = "0";
                    }
                    // A value over 100 is rewritten by AppUtils.setTextTrimmed and then re-read,
                    // so the checks below use the text now shown rather than what was typed.
                    if (HelperApp.parseDouble(x1, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput1, 1, x1, 0);
                        discountInput1.selectAll();
                        x1 = discountInput1.getText().toString();
                    }
                    double dto1 = HelperApp.parseDouble(x1, true);
                    // Any value above 99.99 zeroes and disables the other four discounts. Each of
                    // those setText calls fires that field's own watcher, which takes its else
                    // branch and writes "Producto Duplicado" and a new dialogTitle. The label line
                    // below runs after them, so "REGALO" is the text that stays.
                    if (dto1 > 99.99) {
                        discountField.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountField.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput1, dialogTitle, "1");

                }
                // This sits outside the non-empty branch, so clearing a discount also refreshes
                // the final price, as long as the quantity passes HelperApp.hasValue.
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        discountInput1.setOnKeyListener(new PresupuestoKeyListener3(this, 0));
        // Same rules as discount 1, with columnCount as this field's decimal counter and "2" as
        // its index.
        discountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                boolean b = s.length() > 0;
                if (b) {
                    String d = discountField.getText().toString();
                    char x = UiHelpers.charFromEditableEnd(s, 1, d);
                    if (x == '.')
                        columnCount = 0;
                    // validate decimal
                    if (columnCount >= 0) {
                        if (d.contains(".")) {
                            if (columnCount == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountField.setFilters(filterArray);
                            }
                            columnCount++;
                        }
                    }
                    String x1 = discountField.getText().toString();
                    if (x1.equals(".")) {
                        discountField.setText("");
                        x1 = "0";
                    }
                    if (HelperApp.parseDouble(x1, true) > 100) {
                        AppUtils.setTextTrimmed(discountField, 1, x1, 0);
                        discountField.selectAll();
                        x1 = discountField.getText().toString();
                    }
                    double dtoValue2 = HelperApp.parseDouble(x1, true);
                    if (dtoValue2 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountField, dialogTitle, "2");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }
            }
        });
        discountField.setOnKeyListener(new PresupuestoKeyListener2(this, 1));
        // Same rules as discount 1, with discountDecimals3 as the counter and "3" as the index.
        discountInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                boolean b = s.length() > 0;
                if (b) {
                    String d = discountInput3.getText().toString();
                    char x = UiHelpers.charFromEditableEnd(s, 1, d);
                    if (x == '.')
                        discountDecimals3 = 0;

                    // validate decimal
                    if (discountDecimals3 >= 0) {
                        if (d.contains(".")) {
                            if (discountDecimals3 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput3.setFilters(filterArray);
                            }
                            discountDecimals3++;
                        }
                    }

                    String x1 = discountInput3.getText().toString();
                    if (x1.equals(".")) {
                        discountInput3.setText("");
                        x1 = "0";
                    }
                    if (HelperApp.parseDouble(x1, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput3, 1, x1, 0);
                        discountInput3.selectAll();
                        x1 = discountInput3.getText().toString();
                    }
                    double dtoValue3 = HelperApp.parseDouble(x1, true);
                    if (dtoValue3 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountField.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountField.setEnabled(false);
                        discountInput4.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput3, dialogTitle, "3");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }
        });
        discountInput3.setOnKeyListener(new PresupuestoKeyListener3(this, 1));
        // Same rules as discount 1, with discountDecimals4 as the counter and "4" as the index.
        discountInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                boolean b = s.length() > 0;
                if (b) {
                    String d = discountInput4.getText().toString();
                    char x = UiHelpers.charFromEditableEnd(s, 1, d);
                    if (x == '.')
                        discountDecimals4 = 0;

                    // validate decimal
                    if (discountDecimals4 >= 0) {
                        if (d.contains(".")) {
                            if (discountDecimals4 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput4.setFilters(filterArray);
                            }
                            discountDecimals4++;
                        }
                    }

                    String x1 = discountInput4.getText().toString();
                    if (x1.equals(".")) {
                        discountInput4.setText("");
                        x1 = "0";
                    }
                    if (HelperApp.parseDouble(x1, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput4, 1, x1, 0);
                        discountInput4.selectAll();
                        x1 = discountInput4.getText().toString();
                    }
                    double dtoValue4 = HelperApp.parseDouble(x1, true);
                    if (dtoValue4 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountField.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput5.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountField.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput5.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput4, dialogTitle, "4");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }

        });
        discountInput4.setOnKeyListener(new PresupuestoKeyListener2(this, 2));
        // Same rules as discount 1, with discountDecimals5 as the counter and "5" as the index.
        discountInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // ---------- Manejo normal de texto ----------
                boolean b = s.length() > 0;
                if (b) {
                    String d = discountInput5.getText().toString();
                    char x = UiHelpers.charFromEditableEnd(s, 1, d);
                    if (x == '.')
                        discountDecimals5 = 0;

                    // validate decimal
                    if (discountDecimals5 >= 0) {
                        if (d.contains(".")) {
                            if (discountDecimals5 == 2) {
                                InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(s.length())};
                                discountInput5.setFilters(filterArray);
                            }
                            discountDecimals5++;
                        }
                    }
                    String x1 = discountInput5.getText().toString();
                    if (x1.equals(".")) {
                        discountInput5.setText("");
                        x1 = "0";
                    }
                    if (HelperApp.parseDouble(x1, true) > 100) {
                        AppUtils.setTextTrimmed(discountInput5, 1, x1, 0);
                        discountInput5.selectAll();
                        x1 = discountInput5.getText().toString();
                    }
                    double dtoValue5 = HelperApp.parseDouble(x1, true);
                    if (dtoValue5 > 99.99) {
                        discountInput1.setText(String.valueOf(0));
                        discountField.setText(String.valueOf(0));
                        discountInput3.setText(String.valueOf(0));
                        discountInput4.setText(String.valueOf(0));
                        discountInput1.setEnabled(false);
                        discountField.setEnabled(false);
                        discountInput3.setEnabled(false);
                        discountInput4.setEnabled(false);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        dialogTitle = HelperApp.buildDiscountKey(user, quantityField, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                        if (isNew || operationMode == 1) {
                            type.setText("Producto Duplicado");
                        }
                    }
                    HelperApp.markDiscountField(discountInput5, dialogTitle, "5");

                }
                if (HelperApp.hasValue(quantityField)) {
                    HelperApp.updateFinalPrice(activity, product, cliente, companyCode, (TextView) dialogLayout.findViewById(R.id.tvPrecioFinal),
                            AppUtils.parseDoubleText(quantityField), baseRate, discountInput1, discountField, discountInput3, discountInput4, discountInput5);
                }

            }

        });
        // This runs before the key edits the text, and it returns false so the delete still goes
        // through. On a non-empty field it steps the decimal counter back and replaces the frozen
        // length filter with one sized from getMaxEms(). If the last character read is a point, it
        // sets the counter to 1.
        discountInput5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (!UiHelpers.isTextEmpty(discountInput5)) {
                        discountDecimals5 -= 1;
                        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(discountInput5.getMaxEms())};
                        discountInput5.setFilters(filterArray);
                        char x = UiHelpers.charFromStringEnd(discountInput5.getText().toString(), 1);
                        if (x == '.')
                            discountDecimals5 = 1;
                    }
                }
                return false;
            }

        });

        // Listeners de los botones +/- para minimo y bulto
        Button btnMenos = (Button) dialogLayout.findViewById(R.id.btnMenosMinimo);
        Button btnMas = (Button) dialogLayout.findViewById(R.id.btnMasMinimo);
        Button btnMenos2 = (Button) dialogLayout.findViewById(R.id.btnMenosBulto);
        Button btnMas2 = (Button) dialogLayout.findViewById(R.id.btnMasBulto);

        final String finalTipo = tipo;
        btnMenos.setOnClickListener(new QuantityStepClickListener2(this, finalTipo, activity, gdto, dtocli, precli, product, 0));
        btnMas.setOnClickListener(new QuantityStepClickListener2(this, finalTipo, activity, gdto, dtocli, precli, product, 2));

        final String finalBulto = bulto;

        btnMenos2.setOnClickListener(new QuantityStepClickListener2(this, finalBulto, activity, gdto, dtocli, precli, product, 1));
        btnMas2.setOnClickListener(new QuantityStepClickListener2(this, finalBulto, activity, gdto, dtocli, precli, product, 2));

        // 9. CREAR Y MOSTRAR EL DIÁLOGO
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setPositiveButton("Ok", new NoOpDialogClickListenerT());

        // Botón "Cancelar": Cierra el diálogo
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int wich) {
                // configureSoftInput runs after dismissal, and the scanner reopens only when
                // discountMode is set.
                d.dismiss(); // Cerrar el diálogo
                configureSoftInput();
                if (discountMode) {
                    openBarcodeScanner();
                }
            }
        });

        // This replaces any dialog already held in activeDialog; the old one is not dismissed
        // here.
        activeDialog = builder.create();

        // 10. LISTENER onShow DEL DIÁLOGO
        activeDialog.setOnShowListener(new QuantityDialogShowListener(this, product, activity, dto, dto2, dto3, dto4, dto5, operationMode, fletes, db, lockStock));
        // 11. CONFIGURAR Y MOSTRAR EL DIÁLOGO
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // Mostrar siempre el teclado
        // setCancelable(false) also makes the back key ignored.
        activeDialog.setCancelable(false); // No se puede cancelar tocando fuera
        activeDialog.show();
    }

    /**
     * Clears filters, collapses both search views and then reloads the product list.
     */
    public final void resetFilters(int i10) {
        fabMenu2.close(true);
        if (!searchView.isIconified()) {
            // The first call only clears any query left in the box; the second one collapses the
            // view.
            searchView.setIconified(true);
            searchView.setIconified(true);
        }
        if (!codeSearchView.isIconified()) {
            // Called twice for the same reason as the main search view.
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }
        new ArrayList<String>();
        // Full reset: all five filters, the stock, discount and pre-authorised toggles, both
        // sorts, the cart button and the most-bought selection go back to their defaults.
        if (resetAllFilters) {
            firstFilterActive = false;
            fabFirstFilter.setColorNormalResId(R.color.colorAccent);
            firstFilterSelection = StringViewUtils.setButtonTag(0, fabFirstFilter);
            firstFilterApplied = false;
            secondFilterActive = false;
            fabSecondFilter.setColorNormalResId(R.color.colorAccent);
            secondFilterSelection = StringViewUtils.setButtonTag(0, fabSecondFilter);
            secondFilterApplied = false;
            thirdFilterActive = false;
            fabThirdFilter.setColorNormalResId(R.color.colorAccent);
            thirdFilterSelection = StringViewUtils.setButtonTag(0, fabThirdFilter);
            thirdFilterApplied = false;
            fourthFilterActive = false;
            fabFourthFilter.setColorNormalResId(R.color.colorAccent);
            fourthFilterSelection = StringViewUtils.setButtonTag(0, fabFourthFilter);
            fourthFilterApplied = false;
            fifthFilterActive = false;
            fabFifthFilter.setColorNormalResId(R.color.colorAccent);
            fifthFilterSelection = StringViewUtils.setButtonTag(0, fabFifthFilter);
            fifthFilterApplied = false;
            activeFilterCodes.clear();
            fabStock.setColorNormalResId(R.color.colorAccent);
            fabStock.setImageResource(R.mipmap.con_stock);
            fabStock.setLabelText("Filtrar por stock");
            stockFilterCount = 0;
            fabDiscount.setColorNormalResId(R.color.colorAccent);
            fabDiscount.setImageResource(R.mipmap.con_descuento);
            fabDiscount.setLabelText("Filtrar por descuento");
            discountFilterCount = 0;
            fabPreDiscount.setColorNormalResId(R.color.colorAccent);
            fabPreDiscount.setImageResource(R.mipmap.regalito_white);
            fabPreDiscount.setLabelText("Dtos. pre autorizados");
            preAuthFilterCount = 0;
            fabSortAlphabetic.setColorNormalResId(R.color.colorAccent);
            fabSortNumeric.setColorNormalResId(R.color.colorAccent);
            alphabeticSortActive = false;
            numericSortActive = false;
            fabCart.setVisibility(View.GONE);
            // Copies are made so that later narrowing of the option lists leaves the base lists
            // untouched.
            secondFilterOptions = new ArrayList<String>(baseListB);
            thirdFilterOptions = new ArrayList<String>(baseListA);
            fourthFilterOptions = new ArrayList<String>(baseListC);
            fabMostBought.setColorNormalResId(R.color.colorAccent);
            fabMostBought.setLabelText("Productos más comprados");
            mostBoughtKey = "";
            mostBoughtMap = new HashMap<>();
        } else {
            // al quitar un filtro se reinician los filtros que dependen de el
            switch (activeFilterIndex) {
                // Removing the first filter rebuilds the option lists of the second, third and
                // fourth filters from the base lists.
                case 0:
                    firstFilterActive = false;
                    fabFirstFilter.setColorNormalResId(R.color.colorAccent);
                    firstFilterSelection = StringViewUtils.setButtonTag(0, fabFirstFilter);
                    firstFilterApplied = false;
                    resetFabOne();
                    resetFabTwo();
                    resetFabThree();
                    secondFilterOptions = new ArrayList<String>(baseListB);
                    thirdFilterOptions = new ArrayList<String>(baseListA);
                    fourthFilterOptions = new ArrayList<String>(baseListC);
                    if (!secondFilterActive && !thirdFilterActive && !fourthFilterActive && !fifthFilterActive) {
                        // Code "3" is dropped only when none of the other four filters is still
                        // active. The same rule holds in every case below.
                        activeFilterCodes.remove("3");
                    }
                    break;
                // Removing the second filter rebuilds only the third and fourth option lists.
                case 1:
                    resetFabOne();
                    resetFabTwo();
                    resetFabThree();
                    thirdFilterOptions = new ArrayList<String>(baseListA);
                    fourthFilterOptions = new ArrayList<String>(baseListC);
                    if (!firstFilterActive && !thirdFilterActive && !fourthFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                // Removing the third filter rebuilds only the fourth option list.
                case 2:
                    resetFabTwo();
                    resetFabThree();
                    fourthFilterOptions = new ArrayList<String>(baseListC);
                    if (!firstFilterActive && !secondFilterActive && !fourthFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                case 3:
                    resetFabThree();
                    if (!firstFilterActive && !secondFilterActive && !thirdFilterActive && !fifthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
                // The fifth filter is reset on its own, and no option list is rebuilt.
                case 4:
                    fifthFilterActive = false;
                    fabFifthFilter.setColorNormalResId(R.color.colorAccent);
                    fifthFilterSelection = StringViewUtils.setButtonTag(0, fabFifthFilter);
                    fifthFilterApplied = false;
                    if (!firstFilterActive && !secondFilterActive && !thirdFilterActive && !fourthFilterActive) {
                        activeFilterCodes.remove("3");
                    }
                    break;
            }
        }
        // This runs after either reset branch. THREAD_POOL_EXECUTOR runs the task on the shared
        // pool instead of the default serial queue.
        new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
    }

    public final void resetFabOne() {
        this.fabOneReloading = false;
        this.fabCategory2.setColorNormalResId(R.color.colorAccent);
        this.categoryList2 = StringViewUtils.setButtonTag(0, this.fabCategory2);
        this.fabOneHidden = false;
    }

    public final void resetFabTwo() {
        this.especieFiltered = false;
        this.discountButton.setColorNormalResId(R.color.colorAccent);
        this.categoryList3 = StringViewUtils.setButtonTag(0, this.discountButton);
        this.discountEnabled = false;
    }

    public final void resetFabThree() {
        this.especieLoaded = false;
        this.fabCart.setColorNormalResId(R.color.colorAccent);
        this.categoryList4 = StringViewUtils.setButtonTag(0, this.fabCart);
        this.fabThreeHidden = false;
    }

    public final void configureSoftInput() {
        // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN. activeDialog must already exist.
        this.activeDialog.getWindow().setSoftInputMode(3);
        getWindow().setSoftInputMode(3);
    }

    public final void openBarcodeScanner() {
        Intent intento = new Intent(getApplicationContext(), BarCodeActivity.class);
        intento.putExtra("barcode", true);
        // Request code 3 identifies the scan result.
        startActivityForResult(intento, 3);
    }
}
