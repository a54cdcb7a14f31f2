/*
 * Shows a context menu for one product row of a budget product list and carries out the chosen
 * action. showProductMenu asks the database for the product's discount indexes and pre-authorized
 * price and checks the user's permissions to decide which options appear. It then either toggles
 * selection, opens a quantity and discount dialog, opens the pre-authorized or discount editors,
 * asks to remove the product, or launches the statistics screen. The quantity dialog stores its
 * input fields and the dialog itself in public fields of the activity. Many listener objects are
 * built with a reference to this activity, so those fields are the state the dialog and its
 * listeners share. anchorView and selectedProduct are set at the start of every menu call, before
 * any option reads them.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import adaptadores.ProductListAdapter;
import adaptadores.UiUtils;
import helper.AppDatabase;
import helper.DecimalInputFilter;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

/**
 * Every field is public and mutable. Listener objects built in showProductMenu receive this
 * activity, so the dialog fields assigned there are what those listeners can reach.
 */
public class Wizard_presupuesto_3_det extends AppCompatActivity implements SearchView.OnQueryTextListener, ProductListAdapter.OnProductActionListener, View.OnClickListener {
    /**
     * Indexed by the adapter position in showProductMenu, so that position must be a valid index
     * into this list.
     */
    public ArrayList<ProductMinModel> products;
    /**
     * Holds the quantity dialog built under "Modificar Cantidades". A new dialog replaces it each
     * time that option is chosen.
     */
    public AlertDialog dialog;
    /**
     * editText to editText5 are bound to R.id.dto through R.id.dto5 each time the quantity dialog
     * is built. They stay null until the first time it opens.
     */
    public EditText editText;
    public EditText editText2;
    public EditText editText3;
    public EditText editText4;
    public EditText editText5;
    /**
     * Bound to R.id.cantidad in the quantity dialog. It is filled with the quantity parsed from
     * the row's card text.
     */
    public EditText quantityInput;
    public ClienteModel client;
    public UsuarioModel user;
    /**
     * Passed to getDiscounts, resolveEmpresa, updateFinalPrice and applyAutoDiscounts, so every
     * price computation in the dialog uses the same code.
     */
    public String bonusCode;
    public double bonusPrice;
    /**
     * Reassigned by buildDiscountKey each time the quantity dialog opens, after the quantity and
     * five discount fields have been filled.
     */
    public String discountSummary = "";
    public String totalizerFields;
    public boolean priceReady = false;

    /**
     * Builds the option list for the product at position, then opens a single-choice dialog whose
     * click handler dispatches on the label text. Every option closes the menu afterwards.
     */
    @Override
    public final void showProductMenu(View anchorView, ProductMinModel product, int position) {
        // Kept in a field because the quantity option later reads the card_number text from this
        // row view.
        this.anchorView = anchorView;
        selectedProduct = product;
        // Default menu with four options, used when neither discounts nor pre-authorized prices
        // apply.
        discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Estadísticas"};

        AppDatabase db = AppDatabase.getInstance(this);
        ClienteModel cCli = client;
        // The discount inputs are read from products at position, while the actions below use the
        // product parameter. Both are expected to be the same row.
        String cGrupoDto = this.products.get(position).grupo_dto;
        String cCodigoBonif = bonusCode;


        String cAliasBd = autoDiscountFilter;
        double iProgreso = this.products.get(position).getDiscountIndex();
        String campoEmpBonif = this.products.get(position).getProgressIndex();
        String cTipoIncr = this.products.get(position).tipoincremento;
        String cIncremento = this.products.get(position).incremento;
        String bulto = this.products.get(position).getBulto();

        // Returns an array with at least five discount indexes. The check below treats all five
        // being zero as having no discount index.
        double[] indiceDescuentos = db.getDiscounts(cCli, cGrupoDto, cCodigoBonif, cAliasBd, iProgreso, campoEmpBonif, cIncremento, bulto);


        // A result equal to the string "0" counts as no pre-authorized price. Any other value
        // enables that option and is passed on unchanged to openDiscountRequest.
        String preAutValores = db.findDpaPrice(product, conditionEmpresa, this.client);
        boolean sinIndiceDescuento = (indiceDescuentos[0] == 0 && indiceDescuentos[1] == 0 && indiceDescuentos[2] == 0 && indiceDescuentos[3] == 0 && indiceDescuentos[4] == 0);
        boolean sinPreAutorizado = preAutValores.equals("0");
        // A value of "0" in p_pedidos_descuento means the user may not edit discounts. Any other
        // value grants permission.
        boolean permisoDescuentos = !user.getPermisos().p_pedidos_descuento.equals("0");
        boolean flgDescuentos = permisoDescuentos && !sinIndiceDescuento;
        boolean flgPreAutorizado = user.getPermisos().allowsPreAuthorized() && !sinPreAutorizado;
        // Worked cases. Discounts only gives 5 options including "Modificar descuentos". Both
        // flags give 6 options. Pre-authorized only gives 5 options including "Modificar pre
        // autorizados". Neither keeps the default 4.
        if (flgDescuentos)
            discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Modificar descuentos", "Estadísticas"};
        if (flgDescuentos && flgPreAutorizado) {
            discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Modificar descuentos", "Modificar pre autorizados", "Estadísticas"};
        } else if (!flgDescuentos && flgPreAutorizado) {
            discountLabels = new String[]{"Seleccionar", "Modificar Cantidades", "Quitar del presupuesto", "Modificar pre autorizados", "Estadísticas"};

        }
        // Adapter that styles the "Estadísticas" row in bold with a top border. The else branch
        // resets typeface and background because list rows are recycled and could keep the bold
        // style.
        ArrayAdapter<String> labelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, discountLabels) {
            @Override
            public View getView(int p, View v, ViewGroup par) {
                TextView tv = (TextView) super.getView(p, v, par);
                if (UiUtils.textEquals(tv, "Estadísticas")) {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setBackground(getDrawable(R.drawable.border_top));
                } else {
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setBackground(null);
                }
                return tv;
            }
        };
        // Snapshot of the five discounts plus the number, passed to showDiscountDialog. getNumber
        // must parse as a double, or parseDouble throws before the menu appears, whatever option
        // is later picked. For example "3" is stored as "3.0".
        final ArrayList<String> internalArray = new ArrayList<>();
        internalArray.add(String.valueOf(product.getDto()));
        internalArray.add(String.valueOf(product.getDto1()));
        internalArray.add(String.valueOf(product.getDto2()));
        internalArray.add(String.valueOf(product.getDto3()));
        internalArray.add(String.valueOf(product.getDto4()));
        internalArray.add(String.valueOf(Double.parseDouble(product.getNumber())));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Wizard_presupuesto_3_det.this);
        // The -1 argument starts with no item checked. The handler switches on the label text
        // rather than the index, because the label array has four, five or six entries.
        builder.setSingleChoiceItems(labelAdapter, -1, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                String selectedItem = discountLabels[which];
                switch (selectedItem) {
                    case "Seleccionar":

                        // Flips the selection flag, redraws the list, and passes the new state to
                        // setSelectable.
                        product.setSelected(!product.isSelected());
                        adapter.notifyDataSetChanged();
                        setSelectable(product.isSelected());
                        break;
                    case "Modificar Cantidades": {
                        // The card text must hold one leading character and then the quantity,
                        // ending at the first ")". For example "(12) u" yields "12". If ")" is
                        // missing, substring throws.
                        String cant = ((TextView) Wizard_presupuesto_3_det.this.anchorView.findViewById(R.id.card_number)).getText().toString();
                        final String cantidad = cant.substring(1, cant.indexOf(")"));
                        final ProductMinModel producto = selectedProduct;
                        AppDatabase db = AppDatabase.getInstance(Wizard_presupuesto_3_det.this);

                        Cursor cursor;
                        // Loads the adicproduc table into a map keyed by column 0, with columns 1
                        // to 6 as the value list. Rows that throw while being read are skipped,
                        // and a repeated key keeps the last row read.
                        cursor = db.getTableRows("adicproduc");
                        HashMap<String, List<String>> dbAdicionalProducto = new HashMap<>();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                try {
                                    List<String> valor = new ArrayList<>();
                                    valor.add(cursor.getString(1));
                                    valor.add(cursor.getString(2));
                                    valor.add(cursor.getString(3));
                                    valor.add(cursor.getString(4));
                                    valor.add(cursor.getString(5));
                                    valor.add(cursor.getString(6));
                                    dbAdicionalProducto.put(cursor.getString(0), valor);
                                } catch (Exception er) {

                                }
                            } while (cursor.moveToNext());
                        }
                        if (cursor != null) cursor.close();


                        final String codigo = producto.getCodigo();
                        final String nombre = producto.getName();
                        final String dto1 = String.valueOf(producto.getDto());
                        final String dto2 = String.valueOf(producto.getDto1());
                        final String dto3 = String.valueOf(producto.getDto2());
                        final String dto4 = String.valueOf(producto.getDto3());
                        final String dto5 = String.valueOf(producto.getDto4());
                        boolean duplicado = producto.isDuplicado();

                        final String cGrupoDto = producto.grupo_dto;
                        final double cParm_descuento = producto.getParmDescuento();
                        final double cIndiceDescuento = producto.getDiscountIndex();
                        final String cIndiceProgreso = producto.getProgressIndex();
                        final String cIncremento = producto.incremento;
                        final String cBulto = producto.getBulto();

                        if (cantidad.equals("0"))
                            cant = "";
                        else cant = cantidad;

                        // Image URL for the product, built from its full model form and the app
                        // image folder. The final argument 3 is passed as given.
                        String imgMain = HelperApp.getProductImageUrl(ProductMinModel.toProductModel(producto), Wizard_presupuesto_3_det.this, new HelperApp<>(Wizard_presupuesto_3_det.this).getImageFolder(), 3);

                        try {
                            Cursor cur = AppDatabase.getInstance(Wizard_presupuesto_3_det.this).getAppMaster("SERVER");
                            if (cur != null && cur.getCount() > 0) {
                                cur.moveToFirst();
                                cur.getString(3);
                            }
                            if (cur != null) cur.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        db.resolveEmpresa(bonusCode);

                        LayoutInflater inflater = LayoutInflater.from(Wizard_presupuesto_3_det.this);
                        View view = inflater.inflate(R.layout.dialog_ingresarcantidad, null);
                        // The minimum and bulk steppers show only when
                        // p_main_botones_unidadesybulto is "1". For example increment "6" shows
                        // "POR MÍNIMO (6)". Increment "1" hides the minimum row, and a bulk value
                        // parsing to 1.0 hides the bulk row. cBulto must be numeric or parseDouble
                        // throws.
                        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {
                            if (!"1".equals(cIncremento)) {
                                UiUtils.setConcatText("POR MÍNIMO (", cIncremento, ")",
                                        (TextView) view.findViewById(R.id.tvPorMinimo));
                            } else view.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);

                            if (Double.parseDouble(cBulto) != 1.0) {
                                UiUtils.setConcatText("POR BULTO (", cBulto, ")",
                                        (TextView) view.findViewById(R.id.tvPorBulto));
                            } else view.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
                        } else
                            UiUtils.setViewsVisibility(view,
                                    R.id.linearLayoutMinimo, View.INVISIBLE,
                                    R.id.linearLayoutBulto, View.INVISIBLE);
                        TextView tvDescripcion = view.findViewById(R.id.descripcion);
                        String codigoMostrado;
                        // Only the part before the first underscore is shown. For example "A100_2"
                        // is displayed as "A100".
                        if (codigo.contains("_")) {
                            codigoMostrado = codigo.substring(0, codigo.indexOf("_"));
                        } else {
                            codigoMostrado = codigo;
                        }

                        tvDescripcion.setText(nombre);
                        TextView tvCodigo = view.findViewById(R.id.tvCodigo);
                        String concat = "Código: " + codigoMostrado;
                        tvCodigo.setText(concat);
                        final ImageView mImageView = view.findViewById(R.id.card_image);

                        mImageView.setOnClickListener(new GalleryClickListener(Wizard_presupuesto_3_det.this, Wizard_presupuesto_3_det.this, producto));

                        HelperApp.loadImage(Wizard_presupuesto_3_det.this, imgMain, mImageView);
                        // A non-empty auxiliary text is shown and the separator is hidden.
                        // Otherwise the reverse happens.
                        if ((producto.getAuxiliar() != null) && !(producto.getAuxiliar().equals(""))) {
                            TextView tvAuxiliar = view.findViewById(R.id.tvAuxiliar);
                            concat = producto.getAuxiliar();
                            tvAuxiliar.setText(concat);
                            view.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
                        } else {
                            UiUtils.setViewsVisibility(view, R.id.tvAuxiliar, View.GONE, R.id.viewSeparador, View.VISIBLE);
                        }
                        // Converts an 8dp side margin to pixels. For example density 2.0 gives 16
                        // px for the extra-field row.
                        float fDensity = getResources().getDisplayMetrics().density;
                        int iCampoAd = (int) (fDensity * 8.0F);
                        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        parametros.setMargins(iCampoAd, 0, iCampoAd, 0);
                        LayoutInflater inflaterAd = LayoutInflater.from(Wizard_presupuesto_3_det.this);
                        LinearLayout layAd = (LinearLayout) inflaterAd.inflate(R.layout.campo_adicional_dialogo, null, false);

                        LinearLayout contenedor = view.findViewById(R.id.linearLayoutContenedor);

                        contenedor.addView(layAd, parametros);
                        try {

                            // The extra field is built only when an "adicional1" row exists and
                            // its condition (index 1) is empty or passes checkCondition. Any
                            // exception inside this block leaves the field as far as it was built.
                            if (dbAdicionalProducto.containsKey("adicional1")) {
                                List<String> adicional1 = dbAdicionalProducto.get("adicional1");
                                // list: 0 label, 1 condition, 3 default value, 4 required flag, 5 field type
                                if (adicional1.get(1).equals("") || HelperApp.checkCondition(adicional1.get(1), user, client, producto)) {
                                    String valorAdicional;
                                    // The product's own value wins over the default at index 3.
                                    // The chosen value is written back to the product, so the
                                    // default is stored on it even if the user never edits the
                                    // field.
                                    if (producto.getAdicional1().equals("")) {
                                        valorAdicional = adicional1.get(3);
                                    } else
                                        valorAdicional = producto.getAdicional1();
                                    producto.setAdicional1(valorAdicional);
                                    EditText editText = layAd.findViewById(R.id.edit_item);
                                    editText.setText(valorAdicional);
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    TextInputLayout editTextLayout = (TextInputLayout) layAd.findViewById(R.id.edit_item_layout);
                                    // A required flag of "1" marks the hint with an asterisk. A
                                    // field type of "label" hides the input, so only the hint text
                                    // remains and no watcher is attached.
                                    if (adicional1.get(4).equals("1"))
                                        editTextLayout.setHint(adicional1.get(0) + " *: ");
                                    else
                                        editTextLayout.setHint(adicional1.get(0) + ": ");
                                    if (adicional1.get(5).equals("label")) {
                                        editText.setVisibility(View.GONE);
                                    } else {
                                        editText.setVisibility(View.VISIBLE);
                                        CampoAdicionalTextWatcher campoAdicional = new CampoAdicionalTextWatcher(producto, layAd, adicional1);
                                        editText.addTextChangedListener(campoAdicional);
                                    }
                                }

                            }
                        } catch (Exception ex) {
                        }


                        // These shared fields are rebound to the views of this newly inflated
                        // dialog, replacing references to any earlier dialog.
                        editText = view.findViewById(R.id.dto);
                        editText2 = view.findViewById(R.id.dto2);
                        editText3 = view.findViewById(R.id.dto3);
                        editText4 = view.findViewById(R.id.dto4);
                        editText5 = view.findViewById(R.id.dto5);


                        TextView tipo = view.findViewById(R.id.tipo);
                        quantityInput = view.findViewById(R.id.cantidad);


                        quantityInput.setText(cantidad);
                        // Focusing and selecting the whole quantity means the first key typed
                        // replaces it.
                        quantityInput.requestFocus();
                        quantityInput.selectAll();


                        if (duplicado) {
                            tipo.setVisibility(View.VISIBLE);
                            // The text is tested with contains, so a discount shown as "100.0"
                            // marks a duplicated product as a gift. The label is visible for every
                            // duplicate, even when the text is not changed.
                            if (dto1.contains("100") || dto2.contains("100") || dto3.contains("100") || dto4.contains("100") || dto5.contains("100"))
                                tipo.setText("Producto Duplicado | REGALO");
                        }
                        // Decimal filters are installed before the discount texts are set, so the
                        // product's values go through the same filters as user input.
                        editText.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText2.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText3.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText4.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText5.setFilters(new InputFilter[]{new DecimalInputFilter()});
                        editText.setText(dto1);
                        editText2.setText(dto2);
                        editText3.setText(dto3);
                        editText4.setText(dto4);
                        editText5.setText(dto5);

                        // Computes the initial final price from the quantity now in the field and
                        // the five discount fields.
                        HelperApp.updateFinalPrice(Wizard_presupuesto_3_det.this, producto, client, bonusCode,
                                (TextView) view.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(quantityInput),
                                Wizard_presupuesto_3_det.this.bonusAmount001, editText, editText2, editText3, editText4, editText5);

                        quantityInput.setOnFocusChangeListener(new PresupuestoFocusListener(Wizard_presupuesto_3_det.this, 0));
                        editText.setOnFocusChangeListener(new PresupuestoFocusListener2(Wizard_presupuesto_3_det.this, 0));
                        editText2.setOnFocusChangeListener(new PresupuestoFocusListener2(Wizard_presupuesto_3_det.this, 1));
                        editText3.setOnFocusChangeListener(new PresupuestoFocusListener(Wizard_presupuesto_3_det.this, 1));
                        editText4.setOnFocusChangeListener(new PresupuestoFocusListener2(Wizard_presupuesto_3_det.this, 2));
                        editText5.setOnFocusChangeListener(new PresupuestoFocusListener(Wizard_presupuesto_3_det.this, 2));

                        quantityInput.setOnEditorActionListener(new PresupuestoEditorListener(Wizard_presupuesto_3_det.this, 1));
                        editText.setOnEditorActionListener(new PresupuestoEditorListener2(Wizard_presupuesto_3_det.this, 1));
                        editText2.setOnEditorActionListener(new PresupuestoEditorListener(Wizard_presupuesto_3_det.this, 2));
                        editText3.setOnEditorActionListener(new PresupuestoEditorListener2(Wizard_presupuesto_3_det.this, 2));
                        editText4.setOnEditorActionListener(new PresupuestoEditorListener(Wizard_presupuesto_3_det.this, 0));
                        editText5.setOnEditorActionListener(new PresupuestoEditorListener2(Wizard_presupuesto_3_det.this, 0));

                        // Each discount field and its caption are hidden when the matching
                        // permission is "0". When all five permissions are "0", the whole
                        // R.id.descuento section is hidden.
                        if (user.getPermisos().p_pedidos_descuento.equals("0"))
                            SqlAppender.setFieldVisibility(editText, View.GONE, view, R.id.textView11, View.GONE);
                        if (user.getPermisos().descuento2.equals("0"))
                            SqlAppender.setFieldVisibility(editText2, View.GONE, view, R.id.textView22, View.GONE);
                        if (user.getPermisos().descuento3.equals("0"))
                            SqlAppender.setFieldVisibility(editText3, View.GONE, view, R.id.textView33, View.GONE);
                        if (user.getPermisos().descuento4.equals("0"))
                            SqlAppender.setFieldVisibility(editText4, View.GONE, view, R.id.textView44, View.GONE);
                        if (user.getPermisos().descuento5.equals("0"))
                            SqlAppender.setFieldVisibility(editText5, View.GONE, view, R.id.textView55, View.GONE);


                        if (user.getPermisos().p_pedidos_descuento.equals("0") && user.getPermisos().descuento2.equals("0") && user.getPermisos().descuento3.equals("0") && user.getPermisos().descuento4.equals("0") && user.getPermisos().descuento5.equals("0"))
                            view.findViewById(R.id.descuento).setVisibility(View.GONE);

                        // Built before applyAutoDiscounts runs, so it reflects the quantity and
                        // discounts loaded from the product when the dialog opened.
                        discountSummary = HelperApp.buildDiscountKey(user, quantityInput, editText, editText2, editText3, editText4, editText5);

                        HelperApp.applyAutoDiscounts(getApplicationContext(), true, quantityInput.getText().toString(), cGrupoDto, cIndiceDescuento, cIndiceProgreso, editText,
                                editText2, editText3, editText4, editText5, client, bonusCode, user.getPermisos().p_pedidos_descuento,
                                user.getPermisos().descuento2, user.getPermisos().descuento3, user.getPermisos().descuento4, user.getPermisos().descuento5, producto.incremento, producto.getBulto());

                        // These indexes are reset to -1 before the watchers and key listeners that
                        // receive this activity are attached.
                        selectedIndexA = -1;
                        selectedIndexB = -1;
                        selectedIndexC = -1;
                        selectedIndexD = -1;
                        currentIndex = -1;
                        lineCount = -1;

                        // Text watchers are added only after every setText above. A TextWatcher is
                        // notified only of changes made after it is attached, so the initial
                        // filling does not trigger them.
                        quantityInput.addTextChangedListener(new PresupuestoPriceWatcher(Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto));
                        quantityInput.setOnKeyListener(new ProductKeyListener(Wizard_presupuesto_3_det.this, 0));
                        editText.addTextChangedListener(new PresupuestoQuantityWatcher(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText.setOnKeyListener(new BackspaceKeyListener6(Wizard_presupuesto_3_det.this, 0));
                        editText2.addTextChangedListener(new PriceTextWatcher(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText2.setOnKeyListener(new ProductKeyListener(Wizard_presupuesto_3_det.this, 1));
                        editText3.addTextChangedListener(new PriceTextWatcher2(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText3.setOnKeyListener(new BackspaceKeyListener6(Wizard_presupuesto_3_det.this, 1));
                        editText4.addTextChangedListener(new PriceTextWatcher3(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText4.setOnKeyListener(new ProductKeyListener(Wizard_presupuesto_3_det.this, 2));
                        editText5.addTextChangedListener(new PriceTextWatcher4(Wizard_presupuesto_3_det.this, duplicado, tipo, Wizard_presupuesto_3_det.this, producto, view));
                        editText5.setOnKeyListener(new BackspaceLengthKeyListener(Wizard_presupuesto_3_det.this));

                        Button btnMenosMinimo = view.findViewById(R.id.btnMenosMinimo);
                        Button btnMasMinimo = view.findViewById(R.id.btnMasMinimo);
                        Button btnMenosBulto = view.findViewById(R.id.btnMenosBulto);
                        Button btnMasBulto = view.findViewById(R.id.btnMasBulto);
                        // The minimum buttons step by cIncremento and the bulk buttons by cBulto.
                        // Each listener also receives the discount group, indexes and product to
                        // recompute with, plus the trailing integer passed as given.
                        btnMenosMinimo.setOnClickListener(new AmountAdjustClickListener(Wizard_presupuesto_3_det.this, cIncremento, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 0));
                        btnMasMinimo.setOnClickListener(new IncrementClickListener(Wizard_presupuesto_3_det.this, cIncremento, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 1));
                        btnMenosBulto.setOnClickListener(new AmountAdjustClickListener(Wizard_presupuesto_3_det.this, cBulto, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 1));
                        btnMasBulto.setOnClickListener(new AmountAdjustClickListener(Wizard_presupuesto_3_det.this, cBulto, Wizard_presupuesto_3_det.this, cGrupoDto, cIndiceDescuento, cIndiceProgreso, producto, 2));
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_presupuesto_3_det.this);
                        builder.setView(view);


                        builder.setPositiveButton("Ok", new PositiveButtonListener());
                        builder.setNegativeButton("CANCELAR", new CancelButtonListener(Wizard_presupuesto_3_det.this));

                        // The show listener receives the original discount strings and the
                        // discount parameter. setCancelable(false) means only the buttons close
                        // the dialog, and the keyboard is forced visible for immediate typing.
                        dialog = builder.create();
                        dialog.setOnShowListener(new DiscountDialogShowListener3(Wizard_presupuesto_3_det.this, producto, Wizard_presupuesto_3_det.this, dto1, dto2, dto3, dto4, dto5, cParm_descuento, db));
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog.setCancelable(false);


                        dialog.show();
                        break;
                    }
                    case "Modificar pre autorizados":
                        // Uses the pre-authorized value fetched when the menu was built, not a
                        // fresh lookup.
                        openDiscountRequest(product, preAutValores);
                        break;
                    case "Quitar del presupuesto":
                        // Passes selectedProduct, which was set to this same product at the start
                        // of the menu call.
                        confirmRemove(selectedProduct, false, false);
                        break;
                    case "Modificar descuentos":

                        // getDiscountBase must parse as a double here. internalArray carries the
                        // discounts and number captured when the menu opened.
                        showDiscountDialog(anchorView, product.grupo_dto, product.getCodigo(), product.getName(),
                                product.getDiscountKey(), Double.parseDouble(product.getDiscountBase()), product.tipoincremento,
                                (product.incremento), product.getBulto(), internalArray);


                        break;
                    case "Estadísticas":
                        // Statistics require isOnline to return true. Otherwise a short toast
                        // explains that the app is offline or lacks enough connectivity.
                        boolean statServer = HelperApp.isOnline(Wizard_presupuesto_3_det.this, true);

                        if (statServer) {
                            // The server base is column 3 of the SERVER master row. It stays empty
                            // if there is no row, and becomes "ocupado" if reading throws, and the
                            // URL is built from it in every case.
                            String cgwCorp = "";
                            try {
                                AppDatabase dbQ = AppDatabase.getInstance(getApplicationContext());
                                Cursor cursor = dbQ.getAppMaster("SERVER");
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    cgwCorp = cursor.getString(3);
                                }
                                if (cursor != null) cursor.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                cgwCorp = "ocupado";
                            }
                            // The query string carries the authorization token and MAC address.
                            // The PDF screen also receives the user, client, file name and a
                            // message to show when the product has no statistics.
                            String url = cgwCorp + "/apph/consultar/estadisticas?authorization=" + HelperApp.getAuthorization(getApplicationContext());
                            url += "&mac=" + HelperApp.getMacAddress();

                            Intent intent1 = new Intent(Wizard_presupuesto_3_det.this, Estadisticas.class);
                            intent1.putExtra("usuario", user);
                            intent1.putExtra("cliente", client);
                            intent1.putExtra("filename", "Estadisticas.pdf");
                            intent1.putExtra("msjerror", "El producto " + product.getCodigo() + " | " + product.getName() + " no cuenta con información estadística");
                            intent1.putExtra("url", url);
                            startActivity(intent1);
                        } else
                            Toast.makeText(Wizard_presupuesto_3_det.this, Wizard_presupuesto_3_det.this.getString(R.string.app_name) + " se encuentra en modo OFF LINE o no cuenta con la conectividad suficiente para procesar los datos estadísticos", Toast.LENGTH_SHORT).show();
                        break;
                }

                // Closes the option list after every choice. The quantity dialog is a separate
                // window and stays open.
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alert1 = builder.create();
        alert1.show();

    }

    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static String activityName;

    /**
     * bonusAmount001 is passed to updateFinalPrice when the quantity dialog computes its first
     * price.
     */
    public double bonusAmount001, bonusAmount201;
    /**
     * The last five of these, plus lineCount, are reset to -1 each time the quantity dialog is
     * built.
     */
    public int lineCount, currentIndex, selectedIndexA, selectedIndexB, selectedIndexC, selectedIndexD;

    /**
     * Set to the tapped product at the start of showProductMenu. Read by the quantity and remove
     * options.
     */
    public ProductMinModel selectedProduct;
    public Toolbar toolbar;
    public ProductListAdapter adapter;
    public MenuItem checkAllMenuItem;

    public String columnMask = "11100";
    public HashMap<String, List<String>> additionalProducts;
    public String[] discountLabels;
    public double grandTotal = 0;
    /**
     * Passed to findDpaPrice when looking up the pre-authorized price for the menu.
     */
    public String conditionEmpresa;
    public String[] sectionLabels;
    public FloatingActionButton numericSortButton;
    public TextView bonusCodeView;
    /**
     * autoDiscountFilter is passed to getDiscounts as the alias argument. It is null unless
     * assigned elsewhere.
     */
    public String clientCode = "", clientFilter = "", autoDiscountFilter;
    public HashMap<String, Double> amountsByKey;

    public HashMap<String, Double> quantitiesByCode;

    public MenuItem searchMenuItem;
    public boolean importeSortReversed;

    public boolean showDeliveryDate;
    public double baseTotal;
    /**
     * Row view of the product whose menu was last opened. The quantity option reads the
     * card_number text from it.
     */
    public View anchorView;

}
