/*
 * Builds and shows a modal dialog where the user sets a product's quantity and up to five
 * percentage discounts before it is saved. The method reads extra-field settings from the local
 * database and resolves image URLs. It then fills the views from the ProductModel, installs input
 * filters, writes the initial values and only then attaches the watchers, so those first writes do
 * not run them. The dialog keeps its state in activity fields: the discount EditTexts and one
 * decimal counter per field, which are reset each time the dialog opens. Edits trigger automatic
 * discounts and a recomputed final price through HelperApp. Cancelling can send the user back to
 * the barcode scanner.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;

import helper.ActionHandler;
import helper.AppDatabase;
import helper.DecimalInputFilter;
import helper.HelperApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

/**
 * Registered as the listener for the search view, clicks, ActionHandler, ProductAdapter2 and
 * HelperApp callbacks. Its fields hold the state that showProductDialog and its listeners read and
 * change.
 */
public class ProductListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ActionHandler.ActionCallbacks, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {

    public List<String> brandList;

    public SearchView codeSearchView;

    public Toolbar toolbar;

    // Modo de navegación de productos
    public String productMode = "";

    /**
     * The dialog built by the latest showProductDialog call; each new call replaces it.
     */
    public AlertDialog activeDialog;

    // Variables de control interno
    public int operationType;
    public int lastFilterIndex;
    /**
     * Passed to the database and HelperApp price and discount helpers, and used in the fallback
     * image path.
     */
    public String companyCode;
    /**
     * When true, cancelling the quantity dialog reopens the barcode scanner.
     */
    public boolean barcodeScanning;
    public boolean isEditable;
    /**
     * Decimal counter for the quantity field; -1 means no point has been typed yet, and a value of
     * 2 locks the field's length.
     */
    public int quantityDecimals;
    /**
     * Decimal counter for discount1Input, handled the same way as quantityDecimals.
     */
    public int pageIndex;
    /**
     * Decimal counter for discount2Input.
     */
    public int pendingCount;
    /**
     * Decimal counter for discount3Input.
     */
    public int columnCount2;

    // Cliente y usuario actual
    public ClienteModel client;
    /**
     * Its permission flags decide which rows and discount fields the dialog shows or enables.
     */
    public UsuarioModel user;
    public List<String> availableCodes;

    /**
     * Reused for reads from the adicproduc table and closed right after each read.
     */
    public Cursor cursor;

    /**
     * Keeps the last non-null view passed to showProductDialog.
     */
    public View rootView;

    public ArrayList categoryOriginal4;

    /**
     * Set on each dialog opening to the server path plus "/uploads/", the resolved company segment
     * and "/prodnoex.jpg".
     */
    public String imageUrl;

    public LayerDrawable badgeDrawable;
    public MenuItem menuItem;
    public HashMap<String, ProductoMasComprado> mostPurchased;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    public boolean filterActive = false;
    /**
     * Base price passed to HelperApp.updateFinalPrice with every price recalculation.
     */
    public double basePrice = 0.0;
    public double totalAmount = 0.0;
    /**
     * Bound to the main looper, so runnables posted from image-load callbacks run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Like the other discount modes, "0" hides the matching field and its label, and "1" makes the
     * dialog apply automatic discounts.
     */
    public String discount3Mode;
    public String discount4Mode;
    /**
     * Decimal counter for discount4Input; discount5Decimals does the same for discount5Input.
     */
    public int discount4Decimals;
    public int discount5Decimals;

    public String discount5Mode;

    /**
     * Opens the quantity dialog for model, with codigo as the quantity field's first text and
     * operacion as the operation type. When operacion is 1 or the model is new, the dialog shows
     * the "Producto Duplicado" label. The view argument replaces rootView only when it is not
     * null.
     */
    public final void showProductDialog(String codigo, ProductModel model, int operacion, View view) {

        AppDatabase db = AppDatabase.getInstance(this);
        HashMap<String, List<String>> adicionalMap = new HashMap<>();

        // Loads each adicproduc row into a map keyed by column 0, whose value lists columns 1 to 6
        // in order. So list index 0 holds column 1 and index 5 holds column 6.
        cursor = db.getTableRows("adicproduc");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // A row whose columns fail to read is skipped by the empty catch, so a bad row
                    // never stops the loop.
                    List<String> itemList = new ArrayList<>();
                    itemList.add(cursor.getString(1));
                    itemList.add(cursor.getString(2));
                    itemList.add(cursor.getString(3));
                    itemList.add(cursor.getString(4));
                    itemList.add(cursor.getString(5));
                    itemList.add(cursor.getString(6));
                    // With duplicate keys in column 0, a later row overwrites an earlier one.
                    adicionalMap.put(cursor.getString(0), itemList);
                } catch (Exception ignored) {
                }
            } while (cursor.moveToNext());
        }
        // Closed even when the query returned no rows, because moveToFirst failing still leaves an
        // open cursor.
        if (cursor != null) {
            cursor.close();
        }

        // Snapshot of the model values the listeners below capture. Each discount is turned into
        // text with String.valueOf, so 10.0 becomes "10.0".
        String identificador = model.getIdentificador();
        String nombre = model.getName();
        String descuentoStr = String.valueOf(model.dto);
        String descuento2Str = String.valueOf(model.dto1);
        String descuento3Str = String.valueOf(model.dto2);
        String descuento4Str = String.valueOf(model.dto3);
        String descuento5Str = String.valueOf(model.dto4);
        boolean esNuevo = model.isnew;
        String codigoDto = model.grupo_dto;
        double descuentoM = model.getDtoM();
        double descuentoE = model.getDtocli();
        String precioOriginal = model.getPrecli();
        String incrementoModel = model.incremento;
        String bultoModel = model.getBulto();

        // Image URL for this product, built by HelperApp from the model, the saved user and the
        // current operation type.
        String urlImage = HelperApp.getProductImageUrl(model, this, new HelperApp(this).getSavedUser(), operationType);

        // Takes the server path from column 3 of the first SERVER master row. It stays empty when
        // there is no row, and becomes the literal "ocupado" if the lookup throws.
        String server = "";
        try {
            Cursor c = AppDatabase.getInstance(ProductListActivity.this).getAppMaster("SERVER");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                server = c.getString(3);
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            server = "ocupado";
        }

        // Fallback image path stored on the activity, built from the server value read just above.
        imageUrl = AdapterUtils.concat(server, "/uploads/", db.resolveEmpresa(companyCode), "/prodnoex.jpg");
        rootView = view != null ? view : rootView;

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ingresarcantidad, null);

        // The li_descuento section is always hidden in this dialog.
        dialogView.findViewById(R.id.li_descuento).setVisibility(View.GONE);

        // The minimum and package stepper rows appear only when the user's
        // p_main_botones_unidadesybulto permission is "1"; otherwise both are made invisible but
        // still take up their space.
        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
            // An increment of "1" hides the minimum row. "0" or an empty increment shows a step of
            // 1. Any other value is shown as is, so "6" gives "POR MÍNIMO (6)".
            if (incrementoModel.equals("1")) {
                dialogView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            } else if (incrementoModel.equals("0") || incrementoModel.equals("")) {
                ((TextView) dialogView.findViewById(R.id.tvPorMinimo)).setText("POR MÍNIMO (1)");
            } else {
                UiUtils.setConcatText("POR MÍNIMO (", incrementoModel, ")", ((TextView) dialogView.findViewById(R.id.tvPorMinimo)));
            }

            // The package size is compared as a number, so "1" and "1.0" both hide the package
            // row, while "12" shows "POR BULTO (12)".
            if (Double.parseDouble(bultoModel) != 1) {
                UiUtils.setConcatText("POR BULTO (", bultoModel, ")", ((TextView) dialogView.findViewById(R.id.tvPorBulto)));
            } else {
                dialogView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
            }
        } else {
            UiUtils.setViewsVisibility(dialogView, R.id.linearLayoutMinimo, View.INVISIBLE, R.id.linearLayoutBulto, View.INVISIBLE);
        }

        TextView descripcionTV = dialogView.findViewById(R.id.descripcion);

        // Shows only the text before the first underscore, so "A100_3" displays as "A100"; an
        // identifier with no underscore is shown whole.
        String displayCodigo = identificador.contains("_") ? identificador.substring(0, identificador.indexOf("_")) : identificador;
        descripcionTV.setText(nombre);
        ((TextView) dialogView.findViewById(R.id.tvCodigo)).setText("Código: " + displayCodigo);

        ImageView cardImage = dialogView.findViewById(R.id.card_image);

        // Tapping the image opens GalleryActivity, but only when HelperApp reports the device
        // online; otherwise a toast shows and nothing else happens.
        cardImage.setOnClickListener(v -> {
            // Verifica conexión
            if (!HelperApp.isOnline(ProductListActivity.this, true)) {
                Toast.makeText(ProductListActivity.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                return;
            }

            // Navega a GalleryActivity para ver imágenes
            Intent intent = new Intent(ProductListActivity.this, GalleryActivity.class);

            // Passes the client, the saved user, the product's identifier and name, the product
            // mode and the operation type as extras.
            intent.putExtra("cliente", client);
            intent.putExtra("usuario", new HelperApp(ProductListActivity.this).getSavedUser());
            intent.putExtra("codigo", model.getIdentificador());
            intent.putExtra("name", model.getName());
            intent.putExtra("modoproductos", productMode);
            intent.putExtra("operacion", operationType);

            startActivity(intent);
        });


        // Loads the product image into the card with Glide, and the listener below reacts when the
        // load fails.
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(ProductListActivity.this)
                .load(urlImage);
        requestBuilder.listener(new RequestListener<Drawable>() {
                    // Returning false in both callbacks lets Glide go on with its normal handling
                    // of the result.
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Only when the ImageView still has no drawable is ImageLoadRunnable2
                        // posted to the main-thread handler. Here "this" is the RequestListener
                        // instance, not the activity.
                        if (cardImage.getDrawable() == null) {
                            handler.post(new ImageLoadRunnable2(this));
                        }
                        return false;
                    }
                });
        requestBuilder.into(cardImage);

        // A non-empty auxiliary text is shown and the separator is hidden; otherwise the reverse.
        if (model.getAuxiliar() != null && !model.getAuxiliar().equals("")) {
            ((TextView) dialogView.findViewById(R.id.tvAuxiliar)).setText(model.getAuxiliar());
            dialogView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            UiUtils.setViewsVisibility(dialogView, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
        }

        // Turns 8 dp into pixels for the side margins; at a density of 2.0 this gives 16 px.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);

        // Inflates one extra-field block and appends it to the dialog's container. It is added
        // even when no extra-field row applies, in which case its inner views keep their layout
        // defaults.
        LinearLayout adicionalContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.campo_adicional, null, false);
        ((LinearLayout) dialogView.findViewById(R.id.linearLayoutContenedor)).addView(adicionalContainer, params);

        // A reduced copy of the model, used to evaluate the extra-field condition and read the
        // product's current adicional1 value.
        ProductMinModel productoMin = ProductModel.toProductMin(model);

        try {
            // Adicional 1
            if (adicionalMap.containsKey("adicional1")) {
                // List positions are 0 = label, 1 = condition, 3 = default value, 4 = required
                // flag and 5 = display kind. Only the "adicional1" entry is handled here.
                List<String> adicional = adicionalMap.get("adicional1");

                // An empty condition always shows the field; otherwise HelperApp.checkCondition
                // decides, using the user, the client and the reduced product.
                if (adicional.get(1).equals("") || HelperApp.checkCondition(adicional.get(1), user, client, productoMin)) {
                    // The product's own adicional1 value wins. When it is empty, the configured
                    // default is used and also written back to the model.
                    String nuevoValor = productoMin.getAdicional1().equals("") ? adicional.get(3) : productoMin.getAdicional1();
                    model.setAdicional1(nuevoValor);

                    adicionalContainer.findViewById(R.id.txt_item).setVisibility(View.VISIBLE);
                    ((TextView) adicionalContainer.findViewById(R.id.label_item)).setText(nuevoValor);
                    ((EditText) adicionalContainer.findViewById(R.id.edit_item)).setText(nuevoValor);
                    ((EditText) adicionalContainer.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);

                    // A flag of "1" adds an asterisk to the label, so a label "Lote" shows as
                    // "Lote *: ".
                    if (adicional.get(4).equals("1"))
                        ((TextView) adicionalContainer.findViewById(R.id.txt_item)).setText(adicional.get(0) + " *: ");
                    else
                        ((TextView) adicionalContainer.findViewById(R.id.txt_item)).setText(adicional.get(0) + ": ");

                    // The kind "label" shows the value as read-only text. Any other kind shows an
                    // editable field, and ItemTextWatcher gets the model, the block and the config
                    // list to handle each edit.
                    if (adicional.get(5).equals("label")) {
                        adicionalContainer.findViewById(R.id.label_item).setVisibility(View.VISIBLE);
                        adicionalContainer.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    } else {
                        adicionalContainer.findViewById(R.id.label_item).setVisibility(View.GONE);
                        adicionalContainer.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);

                        ((EditText) adicionalContainer.findViewById(R.id.edit_item))
                                .addTextChangedListener(new ItemTextWatcher(model, adicionalContainer, adicional));
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // These activity fields are reassigned each time the dialog opens, so they always point at
        // the current dialog's inputs.
        discount1Input = dialogView.findViewById(R.id.dto);
        discount2Input = dialogView.findViewById(R.id.dto2);
        discount3Input = dialogView.findViewById(R.id.dto3);
        discount4Input = dialogView.findViewById(R.id.dto4);
        discount5Input = dialogView.findViewById(R.id.dto5);

        TextView productTypeTV = dialogView.findViewById(R.id.tipo);
        EditText cantidadInputV = dialogView.findViewById(R.id.cantidad);

        // The codigo argument becomes the quantity text and is selected, so the first keystroke
        // replaces it.
        cantidadInputV.setText(codigo);
        cantidadInputV.requestFocus();
        cantidadInputV.selectAll();

        // For a new product or operation 1, the type label is shown and changed to the gift text
        // when any discount string contains "100". For example, 100.0 becomes "100.0", which
        // matches.
        if (esNuevo || operacion == 1) {
            productTypeTV.setVisibility(View.VISIBLE);
            if (descuentoStr.contains("100") || descuento2Str.contains("100") || descuento3Str.contains("100") || descuento4Str.contains("100") || descuento5Str.contains("100")) {
                productTypeTV.setText("Producto Duplicado | REGALO");
            }
        }

        // First price shown, computed from the current quantity, the base price and the five
        // discount fields.
        HelperApp.updateFinalPrice(this, model, client, companyCode, dialogView.findViewById(R.id.tvPrecioFinal), AppUtils.toDouble(cantidadInputV), basePrice, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

        // The DecimalInputFilter filters are installed before the initial discount texts are
        // written, so those values go through the same filters.
        discount1Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount2Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount3Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount4Input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        discount5Input.setFilters(new InputFilter[]{new DecimalInputFilter()});

        discount1Input.setText(descuentoStr);
        discount2Input.setText(descuento2Str);
        discount3Input.setText(descuento3Str);
        discount4Input.setText(descuento4Str);
        discount5Input.setText(descuento5Str);

        // Every input selects its whole text when it gains focus, so typing replaces the value
        // instead of adding to it.
        cantidadInputV.setOnFocusChangeListener(new SelectAllOnFocusListener(cantidadInputV));

        discount1Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount1Input.requestFocus();
                discount1Input.selectAll();
            }
        });

        discount2Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount2Input.requestFocus();
                discount2Input.selectAll();
            }
        });

        discount3Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount3Input.requestFocus();
                discount3Input.selectAll();
            }
        });

        discount4Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount4Input.requestFocus();
                discount4Input.selectAll();
            }
        });

        discount5Input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                discount5Input.requestFocus();
                discount5Input.selectAll();
            }
        });


        // A discount with mode "0" has both its field and its label set to GONE.
        if (discount1Mode.equals("0")) {
            SqlAppender.setVisibilities(discount1Input, View.GONE, dialogView, R.id.textView11, View.GONE);
        }

        if (discount2Mode.equals("0")) {
            SqlAppender.setVisibilities(discount2Input, View.GONE, dialogView, R.id.textView22, View.GONE);
        }

        if (discount3Mode.equals("0")) {
            SqlAppender.setVisibilities(discount3Input, View.GONE, dialogView, R.id.textView33, View.GONE);
        }

        if (discount4Mode.equals("0")) {
            SqlAppender.setVisibilities(discount4Input, View.GONE, dialogView, R.id.textView44, View.GONE);
        }

        if (discount5Mode.equals("0")) {
            SqlAppender.setVisibilities(discount5Input, View.GONE, dialogView, R.id.textView55, View.GONE);
        }

        // Enables or disables each discount field from the user's five discount permissions.
        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

        // Automatic discounts run at opening only when at least one discount mode is "1". They use
        // the initial quantity text and the model's increment and package size.
        if (discount1Mode.equals("1") || discount2Mode.equals("1") || discount3Mode.equals("1") || discount4Mode.equals("1") || discount5Mode.equals("1")) {
            HelperApp.applyAutoDiscounts(getApplicationContext(), true, codigo, codigoDto, descuentoE, precioOriginal, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input, client, companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, model.incremento, model.getBulto());
        }

        // Contadores de decimales escritos tras el punto; -1 mientras no haya punto
        quantityDecimals = -1;
        // All six counters start at -1, so counts left over from a previous dialog do not carry
        // over.
        pageIndex = -1;
        pendingCount = -1;
        columnCount2 = -1;
        discount4Decimals = -1;
        discount5Decimals = -1;

        // The watchers are added only after every initial setText above, so filling the dialog
        // does not run them.
        cantidadInputV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // A point reported by AdapterUtils.lastTypedChar starts the decimal count at
                    // 0.
                    char c = AdapterUtils.lastTypedChar(s, 1, cantidadInputV.getText().toString());

                    if (c == '.') {
                        quantityDecimals = 0;
                    }

                    String cantidad = cantidadInputV.getText().toString();

                    // Counts the characters typed after the point. Trace: "5." sets 0 and then 1;
                    // "5.1" gives 2; on "5.12" the count equals 2, so the length is fixed at 4 and
                    // no third decimal fits.
                    if (quantityDecimals >= 0 && cantidad.contains(".")) {

                        if (quantityDecimals == 2) {
                            InputFilter[] fArray = {new LengthFilter(s.length())};
                            cantidadInputV.setFilters(fArray);
                        }

                        quantityDecimals++;
                    }

                    // Each edit recalculates the automatic discounts for the new quantity, passing
                    // false where the opening call passed true.
                    HelperApp.applyAutoDiscounts(getApplicationContext(), false, cantidad, codigoDto, descuentoE, precioOriginal, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input, client, companyCode, user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, model.incremento, model.getBulto());

                    // The final price is refreshed only when HelperApp.hasValue accepts the
                    // quantity field.
                    if (HelperApp.hasValue(cantidadInputV)) {
                        HelperApp.updateFinalPrice(ProductListActivity.this, model, client, companyCode, dialogView.findViewById(R.id.tvPrecioFinal), AppUtils.toDouble(cantidadInputV), basePrice, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);
                    }

                } else {
                    // An emptied field is reset to "0" and selected. This setText runs this
                    // watcher again, now with one character.
                    cantidadInputV.setText("0");
                    cantidadInputV.selectAll();
                }
            }
        });

        // Handles deletion in the quantity field so that a capped field can grow again.
        cantidadInputV.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                String cantidad = cantidadInputV.getText().toString();

                // Before the key's default handling removes the character, this lowers the decimal
                // count and replaces the fixed length with one equal to the field's getMaxEms()
                // value.
                if (keyCode == KeyEvent.KEYCODE_DEL && !cantidad.isEmpty()) {
                    quantityDecimals--;
                    InputFilter[] FilterArray = {new LengthFilter(cantidadInputV.getMaxEms())};
                    cantidadInputV.setFilters(FilterArray);

                    // If the text ends with a point, the count is set to 1.
                    if (AdapterUtils.charFromEnd(cantidad, 1) == '.') {
                        quantityDecimals = 1;
                    }
                }

                // Returning false lets the key go on to the field's normal handling, so the
                // character is still deleted.
                return false;
            }
        });

        // Same decimal counting as the quantity field, using pageIndex. It also caps the value and
        // applies the gift rule across all five discounts.
        discount1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount1Input.getText().toString();

                    char c = AdapterUtils.lastTypedChar(s, 1, discount);

                    if (c == '.') {
                        pageIndex = 0;
                    }

                    if (pageIndex >= 0 && discount.contains(".")) {

                        if (pageIndex == 2) {
                            discount1Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        pageIndex++;
                    }

                    discount = discount1Input.getText().toString();

                    // A value above 100 is passed to AppUtils.setTrimmedText and selected, and the
                    // check below then reads the text it leaves.
                    if (Double.parseDouble(discount) > 100) {
                        AppUtils.setTrimmedText(discount1Input, 1, discount, 0);
                        discount1Input.selectAll();
                        discount = discount1Input.getText().toString();
                    }

                    // A discount above 99.99 counts as a full gift: the other four are set to "0"
                    // and disabled. Each of those setText calls runs that field's own watcher,
                    // which takes its else branch; disabling comes after them, so the disabled
                    // state is what remains.
                    if (Double.parseDouble(discount) > 99.99) {
                        discount2Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount2Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount4Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        // Below the gift threshold, the fields go back to their permission-based
                        // state, and for a new product or operation 1 the label loses the gift
                        // suffix.
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }

                }
            }
        });

        // Same deletion handling as the quantity field, applied to pageIndex and discount1Input.
        discount1Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!AdapterUtils.isTextEmpty(discount1Input)) {
                        pageIndex--;
                        InputFilter[] FilterArray1 = {new LengthFilter(discount1Input.getMaxEms())};
                        discount1Input.setFilters(FilterArray1);

                        if (AdapterUtils.charFromEnd(discount1Input.getText().toString(), 1) == '.') {
                            pageIndex = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same logic as the first discount watcher, with pendingCount as its counter, and it
        // zeroes and disables the other four fields on a gift.
        discount2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount2Input.getText().toString();
                    char c = AdapterUtils.lastTypedChar(s, 1, discount);

                    if (c == '.') {
                        pendingCount = 0;
                    }

                    if (pendingCount >= 0 && discount.contains(".")) {

                        if (pendingCount == 2) {
                            discount2Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        pendingCount++;
                    }

                    discount = discount2Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        AppUtils.setTrimmedText(discount2Input, 1, discount, 0);
                        discount2Input.selectAll();
                        discount = discount2Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount4Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        // Same deletion handling, for pendingCount and discount2Input.
        discount2Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!AdapterUtils.isTextEmpty(discount2Input)) {
                        pendingCount--;
                        InputFilter[] FilterArray2 = {new LengthFilter(discount2Input.getMaxEms())};
                        discount2Input.setFilters(FilterArray2);

                        if (AdapterUtils.charFromEnd(discount2Input.getText().toString(), 1) == '.') {
                            pendingCount = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same logic again, with columnCount2 as the counter for discount3Input.
        discount3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount3Input.getText().toString();
                    char c = AdapterUtils.lastTypedChar(s, 1, discount);

                    if (c == '.') {
                        columnCount2 = 0;
                    }


                    if (columnCount2 >= 0 && discount.contains(".")) {

                        if (columnCount2 == 2) {
                            discount3Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        columnCount2++;
                    }

                    discount = discount3Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        AppUtils.setTrimmedText(discount3Input, 1, discount, 0);
                        discount3Input.selectAll();
                        discount = discount3Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount2Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount2Input.setEnabled(false);
                        discount4Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        // Same deletion handling, for columnCount2 and discount3Input.
        discount3Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!AdapterUtils.isTextEmpty(discount3Input)) {
                        columnCount2--;
                        InputFilter[] FilterArray3 = {new LengthFilter(discount3Input.getMaxEms())};
                        discount3Input.setFilters(FilterArray3);

                        if (AdapterUtils.charFromEnd(discount3Input.getText().toString(), 1) == '.') {
                            columnCount2 = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same logic again, with discount4Decimals as the counter for discount4Input.
        discount4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount4Input.getText().toString();
                    char c = AdapterUtils.lastTypedChar(s, 1, discount);

                    if (c == '.') {
                        discount4Decimals = 0;
                    }


                    if (discount4Decimals >= 0 && discount.contains(".")) {

                        if (discount4Decimals == 2) {
                            discount4Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        discount4Decimals++;
                    }

                    discount = discount4Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        AppUtils.setTrimmedText(discount4Input, 1, discount, 0);
                        discount4Input.selectAll();
                        discount = discount4Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount2Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount5Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount2Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount5Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        // Same deletion handling, for discount4Decimals and discount4Input.
        discount4Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!AdapterUtils.isTextEmpty(discount4Input)) {
                        discount4Decimals--;
                        InputFilter[] FilterArray4 = {new LengthFilter(discount4Input.getMaxEms())};
                        discount4Input.setFilters(FilterArray4);

                        if (AdapterUtils.charFromEnd(discount4Input.getText().toString(), 1) == '.') {
                            discount4Decimals = 1;
                        }

                    }
                }

                return false;
            }
        });

        // Same logic again, with discount5Decimals as the counter for discount5Input.
        discount5Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {

                    String discount = discount5Input.getText().toString();
                    char c = AdapterUtils.lastTypedChar(s, 1, discount);

                    if (c == '.') {
                        discount5Decimals = 0;
                    }


                    if (discount5Decimals >= 0 && discount.contains(".")) {

                        if (discount5Decimals == 2) {
                            discount5Input.setFilters(new InputFilter[]{new LengthFilter(s.length())});
                        }

                        discount5Decimals++;
                    }

                    discount = discount5Input.getText().toString();

                    if (Double.parseDouble(discount) > 100) {
                        AppUtils.setTrimmedText(discount5Input, 1, discount, 0);
                        discount5Input.selectAll();
                        discount = discount5Input.getText().toString();
                    }

                    if (Double.parseDouble(discount) > 99.99) {

                        discount1Input.setText(String.valueOf(0));
                        discount2Input.setText(String.valueOf(0));
                        discount3Input.setText(String.valueOf(0));
                        discount4Input.setText(String.valueOf(0));
                        discount1Input.setEnabled(false);
                        discount2Input.setEnabled(false);
                        discount3Input.setEnabled(false);
                        discount4Input.setEnabled(false);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado | REGALO");
                        }
                    } else {
                        HelperApp.configureDiscountFields(user.getPermisos().p_pedidos_descuento, user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, discount1Input, discount2Input, discount3Input, discount4Input, discount5Input);

                        if (esNuevo || operacion == 1) {
                            productTypeTV.setText("Producto Duplicado");
                        }
                    }
                }
            }
        });

        // Same deletion handling, for discount5Decimals and discount5Input.
        discount5Input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    if (!AdapterUtils.isTextEmpty(discount5Input)) {
                        discount5Decimals--;
                        InputFilter[] FilterArray5 = {new LengthFilter(discount5Input.getMaxEms())};
                        discount5Input.setFilters(FilterArray5);

                        if (AdapterUtils.charFromEnd(discount5Input.getText().toString(), 1) == '.') {
                            discount5Decimals = 1;
                        }

                    }
                }

                return false;
            }
        });

        Button btnMenosMinimo = dialogView.findViewById(R.id.btnMenosMinimo);
        Button btnMasMinimo = dialogView.findViewById(R.id.btnMasMinimo);
        Button btnMenosBulto = dialogView.findViewById(R.id.btnMenosBulto);
        Button btnMasBulto = dialogView.findViewById(R.id.btnMasBulto);

        // The minimum buttons step by the increment text and the package buttons step by the
        // package size, each handled by its own listener.
        btnMenosMinimo.setOnClickListener(new DecrementClickListener(cantidadInputV, incrementoModel));
        btnMasMinimo.setOnClickListener(new IncrementClickListener(cantidadInputV, incrementoModel));
        btnMenosBulto.setOnClickListener(new DecrementByDecimalClickListener(cantidadInputV, bultoModel));
        btnMasBulto.setOnClickListener(new AddDecimalClickListener(cantidadInputV, bultoModel));

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // The positive button gets NoOpDialogListener. Cancelling dismisses the dialog, resets the
        // soft input modes and reopens the scanner when barcodeScanning is on.
        builder.setPositiveButton("Ok", new NoOpDialogListener())
                .setNegativeButton("CANCELAR", (dialog, id) -> {
                    dialog.dismiss();
                    setSoftInputModes();

                    if (barcodeScanning) openBarcodeScanner();
                });

        activeDialog = builder.create();

        // The show listener receives the quantity field, the five original discount strings, the
        // operation, the model's dtoM value and the database.
        activeDialog.setOnShowListener(new SaveDialogShowListener(this, cantidadInputV, descuentoStr, descuento2Str, descuento3Str, descuento4Str, descuento5Str, operacion, descuentoM, db));

        // The keyboard is forced visible, and the dialog cannot be dismissed with back or an
        // outside touch; only its buttons close it.
        activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        activeDialog.setCancelable(false);
        activeDialog.show();
    }

    public boolean hasDescuento = false;
    public boolean discountOnly = false;
    public boolean featuredOnly;
    public List<String> categorySelection4;


    public int currentFilterType;
    /**
     * In the dialog, "0" hides discount 1 and "1" makes it take part in the automatic discounts;
     * discount2Mode works the same way for the second field.
     */
    public String discount1Mode;
    public String discount2Mode;
    public ComprobantePadreModel parentVoucher;
    public FloatingActionButton fabAction;
    public FloatingActionButton fabAdd;
    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabAlphabeticSort;
    public FloatingActionButton fabOrdenPorDefecto;
    public FloatingActionButton fabCancel;
    public FloatingActionButton fabFilter4;
    /**
     * Bound to the current dialog's five discount fields by showProductDialog, and read by every
     * discount watcher and key listener.
     */
    public EditText discount1Input;
    public EditText discount2Input;
    public EditText discount3Input;
    public EditText discount4Input;
    public EditText discount5Input;
}
