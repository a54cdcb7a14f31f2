/*
 * Drives the product-selection screen of an order wizard: it lets the user open a product's
 * quantity dialog or its gallery, and it shows or hides the toolbar actions.
 * mostrarOpcionesProducto offers two choices, and its first choice leads into
 * mostrarDialogoCantidad. That method reads extra-field settings from the "adicproduc" table and
 * builds a placeholder image URL from the SERVER master entry. It then inflates the quantity
 * dialog, configures the step buttons, the image, one extra field and five discount fields, and
 * recalculates the final price as the quantity changes. The dialog, the discount fields and the
 * decimal counter live in instance fields, so each new dialog replaces the previous one's state.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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

import adaptadores.ProductAdapter2;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;
import helper.AppDatabase;
import helper.HelperApp;
import helper.PercentInputFilter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {

    /**
     * Static fields shared with other code; the quantity dialog, the gallery intent and price
     * calculation read client and user directly, so both must be set before a dialog opens.
     */
    public static ClienteModel client;
    public static UsuarioModel user;
    public static ArrayList<String> activeFilters;
    public static int lastSupplier = -1;
    public static String codigoSeleccionado = "-1";
    public MenuItem barcodeItem;
    /**
     * When true, cancelling the quantity dialog reopens the barcode scanner, so scanning continues
     * product after product.
     */
    public boolean barcodeScanned;
    public MenuItem itemBuscar;
    public Intent incomingIntent;
    public EditText descuento1;
    public EditText descuento2;
    public EditText descuento3;
    public EditText descuento4;
    public EditText descuento5;
    /**
     * Counts decimal digits typed in the quantity field; -1 means no point is being tracked yet,
     * and it is reset for every new dialog.
     */
    public int contadorDecimales;
    /**
     * The dialog currently open; the cancel button uses it to hide the soft keyboard again.
     */
    public AlertDialog dialogoCantidad;
    public String[] dialogOptions;
    public List<String> discountCodes;
    public List<String> discountNames;
    public ArrayList listaCampos;
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;
    public LinkedHashMap<String, ArrayList<String>> camposAuxiliares;
    public Menu optionsMenu;
    public String codigoEmpresa;
    public ArrayList<ProductModel> products;
    public Cursor cursor;
    public String clientCode;
    /**
     * Replaced only when mostrarDialogoCantidad receives a non-null rootView, otherwise it keeps
     * the previous view.
     */
    public View contentView;
    public String title;
    public String campaignImage;
    public double subtotalActual;
    public HashMap<String, Double> preciosPorCodigo;
    public FloatingActionButton fab;
    public FloatingActionButton fabStock;
    public HashMap<String, ProductoMasComprado> productosMasComprados;
    public FloatingActionButton btnFiltroEspecie;
    public FloatingActionButton btnFiltroProveedor;
    public Toolbar toolbar;
    public MenuItem itemMic;
    public String modo = "";
    public int columns = 2;
    /**
     * Extra discount passed unchanged into every final-price calculation.
     */
    public double descuentoActual = 0.0;
    /**
     * Rebuilt on each quantity dialog from the server address, the resolved company and a fixed
     * "prodnoex.jpg" file name.
     */
    public String urlImagenProducto;

    /**
     * Shows a two-entry list; entry 0 opens the quantity dialog with data as the initial quantity,
     * position 0 and no root view, and entry 1 opens the product gallery.
     */
    public final void mostrarOpcionesProducto(String data, ProductModel producto) {

        dialogOptions = new String[]{
                getString(R.string.dialog_opcio_producto_modificar),
                getString(R.string.dialog_opcio_producto_ficha)
        };

        // Wraps the activity in AppTheme so the list dialog is styled even when the activity theme
        // differs.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        View customTitleView = HelperApp.createDialogTitle(this, null,
                false, false);

        builder.setCustomTitle(customTitleView);

        builder.setItems(dialogOptions, (dialog, which) -> {
            switch (which) {
                case 0:
                    mostrarDialogoCantidad(data, producto, 0, null);
                    break;
                case 1:
                    openGallery(producto.getIdentificador(), producto.getName());
                    break;
            }
        });

        builder.create().show();
    }

    /**
     * Builds and shows the modal quantity dialog for model; cantidad is the initial text of the
     * quantity field, and posicion is handed to the show listener.
     */
    public final void mostrarDialogoCantidad(String cantidad, ProductModel model, int posicion, View rootView) {

        AppDatabase myDB = AppDatabase.getInstance(this);
        HashMap<String, ArrayList> map = new HashMap<>();

        // Each row is keyed by column 0 and keeps columns 1–6 as list indexes 0–5: later code uses
        // 0 as the label, 1 as a condition, 3 as the default value, 4 as a required flag and 5 as
        // the field type. A row whose read throws is skipped.
        cursor = myDB.getTableRows("adicproduc");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    ArrayList a = new ArrayList<>();
                    a.add(cursor.getString(1));
                    a.add(cursor.getString(2));
                    a.add(cursor.getString(3));
                    a.add(cursor.getString(4));
                    a.add(cursor.getString(5));
                    a.add(cursor.getString(6));
                    map.put(cursor.getString(0), a);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        // The cursor field is closed here and is not valid after this method.
        if (cursor != null) cursor.close();

        String codigo = model.getIdentificador();
        String description = model.getName();

        // Discounts become text through String.valueOf, so a stored 0 shows as "0.0" in its field.
        String dto = String.valueOf(model.dto);
        String dto1 = String.valueOf(model.dto1);
        String dto2 = String.valueOf(model.dto2);
        String dto3 = String.valueOf(model.dto3);
        String dto4 = String.valueOf(model.dto4);

        String incremento = model.incremento;
        String bulto = model.getBulto();

        HelperApp fc = new HelperApp(this);
        String linkImagen = HelperApp.getProductImageUrl(model, this, fc.getSavedUser(), 10);
        // ip stays empty when there is no SERVER row; if reading it throws, the literal "ocupado"
        // is used instead, and the URL is still built from it.
        String ip = "";
        try {
            Cursor resserver = AppDatabase.getInstance(this).getAppMaster("SERVER");
            try {
                if (resserver != null && resserver.getCount() > 0) {
                    resserver.moveToFirst();
                    ip = resserver.getString(3);
                }
            } finally {
                if (resserver != null) resserver.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ip = "ocupado";
        }
        urlImagenProducto = UiHelpers.concatFour(ip, "/uploads/", myDB.resolveEmpresa(codigoEmpresa), "/prodnoex.jpg");
        // Keeps the caller's view for later use; the product options path passes null and leaves
        // the old view in place.
        if (rootView != null) {
            this.contentView = rootView;
        }

        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.dialog_ingresarcantidad, null);
        // Only a "1" permission shows the minimum and package step rows; otherwise both are
        // hidden.
        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {

            // An incremento of "1" hides the minimum row, while "0" or empty labels it as 1; any
            // other value is shown as is, e.g. "6" gives "POR MÍNIMO (6)".
            if (incremento.equals("1")) {
                promptsView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            } else if (incremento.equals("0") || incremento.equals("")) {
                ((TextView) promptsView.findViewById(R.id.tvPorMinimo)).setText("POR MÍNIMO (1)");
            } else {
                StringViewUtils.setTextConcat("POR MÍNIMO (", incremento, ")", (TextView) promptsView.findViewById(R.id.tvPorMinimo));
            }
            // bulto must parse as a number; "12" shows "POR BULTO (12)", while "1" or "1.0" hides
            // the package row.
            if (Double.parseDouble(bulto) != 1)
                StringViewUtils.setTextConcat("POR BULTO (", bulto, ")", (TextView) promptsView.findViewById(R.id.tvPorBulto));
            else
                promptsView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);

        } else {
            promptsView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            promptsView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
        }

        TextView descripcion = ((TextView) promptsView.findViewById(R.id.descripcion));
        // The code is cut at the first underscore only for display, e.g. "A123_2" shows as "A123";
        // the gallery intent still uses the full identifier.
        if (codigo.contains("_")) codigo = codigo.substring(0, codigo.indexOf("_"));
        descripcion.setText(description);

        ((TextView) promptsView.findViewById(R.id.tvCodigo)).setText("Código: " + codigo);

        ImageView imagenArticulo = promptsView.findViewById(R.id.card_image);
        // Tapping the image opens the gallery only when a connection is available; otherwise it
        // shows a toast.
        imagenArticulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HelperApp.isOnline(Wizard_order_2_pro_p1_comodato.this, true)) {
                    Intent intent = new Intent(Wizard_order_2_pro_p1_comodato.this, GalleryActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", new HelperApp(Wizard_order_2_pro_p1_comodato.this).getSavedUser());
                    intent.putExtra("codigo", model.getIdentificador());
                    intent.putExtra("name", model.getName());
                    intent.putExtra("modoproductos", modo);
                    intent.putExtra("operacion", 10);
                    startActivity(intent);
                } else
                    Toast.makeText(Wizard_order_2_pro_p1_comodato.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
        });

        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder =
                com.bumptech.glide.Glide.with(this)
                        .load(linkImagen);

        // Returning false from both callbacks lets Glide go on with its normal handling. On
        // failure, if the view still has no drawable, a ProductImageRunnable is posted to the
        // view's queue.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (imagenArticulo.getDrawable() == null) {
                    imagenArticulo.post(new ProductImageRunnable(this));
                }
                return false;
            }

            @Override
            public final boolean onResourceReady(Drawable object, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Drawable drawable = (Drawable) object;
                return false;
            }
        });
        requestBuilder.into(imagenArticulo);

        // A non-empty auxiliar text replaces the separator line; otherwise the separator shows and
        // the text is removed from layout.
        if (model.getAuxiliar() != null && !model.getAuxiliar().equals("")) {
            ((TextView) promptsView.findViewById(R.id.tvAuxiliar)).setText(model.getAuxiliar());
            promptsView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            promptsView.findViewById(R.id.tvAuxiliar).setVisibility(View.GONE);
            promptsView.findViewById(R.id.viewSeparador).setVisibility(View.VISIBLE);
        }

        // Converts 8 dp to pixels for the side margins, e.g. density 2.0 gives 16 px.
        float density = getResources().getDisplayMetrics().density;
        int value = (int) (8 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(value, 0, value, 0);

        LayoutInflater inflater = LayoutInflater.from(this);
        // This extra-field row is always added; it is filled in below only when an "adicional1"
        // setting exists and its condition holds.
        LinearLayout campoView = (LinearLayout) inflater.inflate(R.layout.campo_adicional_dialogo, null, false);
        LinearLayout layoutContendor = promptsView.findViewById(R.id.linearLayoutContenedor);
        layoutContendor.addView(campoView, params);

        ProductMinModel productMinModel = ProductModel.toProductMin(model);
        // Any exception while configuring the extra field is swallowed, leaving the row as far as
        // it got.
        try {
            if (map.containsKey("adicional1")) {
                List adicional = map.get("adicional1");
                // An empty condition always applies the field; otherwise HelperApp.checkCondition
                // decides using the user, the client and the reduced product model.
                if (((String) adicional.get(1)).equals("")
                        || HelperApp.checkCondition((String) adicional.get(1), user, client, productMinModel)) {

                    String resultado = "";
                    // A value already on the product wins over the configured default at index 3,
                    // and the chosen value is written back to the model.
                    if (!productMinModel.getAdicional1().equals("")) {
                        resultado = productMinModel.getAdicional1();
                    } else
                        //si es vacio le asigno el valor por defecto
                        resultado = (String) adicional.get(3);

                    //assigno el valor al adicional1 del modelo
                    model.setAdicional1(resultado);
                    ((EditText) campoView.findViewById(R.id.edit_item)).setText(resultado);
                    ((EditText) campoView.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // A flag of "1" marks the field as required by adding " *" to its hint.
                    if (((String) adicional.get(4)).equals("1"))
                        ((TextInputLayout) campoView.findViewById(R.id.edit_item_layout)).setHint(((String) adicional.get(0)) + " *: ");
                    else
                        ((TextInputLayout) campoView.findViewById(R.id.edit_item_layout)).setHint(((String) adicional.get(0)) + ": ");
                    // The "label" type hides the edit box, so only the layout with its hint
                    // remains; other types get a watcher that follows edits.
                    if (((String) adicional.get(5)).equals("label"))
                        campoView.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    else {
                        campoView.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) campoView.findViewById(R.id.edit_item)).addTextChangedListener(new AdicionalTextWatcher(model, campoView, adicional));
                    }
                }
            }
        } catch (Exception e) {

        }

        descuento1 = promptsView.findViewById(R.id.dto);
        descuento2 = promptsView.findViewById(R.id.dto2);
        descuento3 = promptsView.findViewById(R.id.dto3);
        descuento4 = promptsView.findViewById(R.id.dto4);
        descuento5 = promptsView.findViewById(R.id.dto5);

        final EditText cantidadField = promptsView.findViewById(R.id.cantidad);
        cantidadField.setText(cantidad);

        // The discount section is hidden, but its five fields are still filled and still feed the
        // price calculation.
        promptsView.findViewById(R.id.li_descuento).setVisibility(View.GONE);
        cantidadField.requestFocus();
        cantidadField.selectAll();

        // Every discount field gets a PercentInputFilter before its initial text is set.
        descuento1.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento2.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento3.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento4.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento5.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });

        // The fields are offset by one: descuento1 shows dto, descuento2 shows dto1, and so on up
        // to descuento5 with dto4.
        descuento1.setText(dto);
        descuento2.setText(dto1);
        descuento3.setText(dto2);
        descuento4.setText(dto3);
        descuento5.setText(dto4);

        // Computes the price once for the initial quantity, before any typing.
        HelperApp.updateFinalPrice(this, model, client, codigoEmpresa, (TextView) promptsView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(cantidadField), descuentoActual, descuento1, descuento2, descuento3, descuento4, descuento5);

        cantidadField.setOnFocusChangeListener(new SelectAllFocusListener(cantidadField));
        // Reset because the counter is an instance field shared with earlier dialogs.
        contadorDecimales = -1;
        cantidadField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once a '.' result resets the counter to 0, the point's own change raises it to 1
                // and each following edit adds one. The edit that finds it at 2, e.g. typing 0 in
                // "12.50", fixes the maximum length at the current 5 characters.
                if (editable.length() > 0) {
                    String texto = cantidadField.getText().toString();
                    char ultimo = UiHelpers.charFromEditableEnd(editable, 1, texto);
                    // al escribir el punto empieza a contar los decimales
                    if (ultimo == '.') {
                        contadorDecimales = 0;
                    }
                    if (contadorDecimales >= 0 && texto.contains(".")) {
                        // con dos decimales se limita el largo del campo
                        if (contadorDecimales == 2) {
                            cantidadField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                        }
                        contadorDecimales++;
                    }
                    // The price is recalculated only when the field holds a value, so intermediate
                    // text does not reach the calculation.
                    if (HelperApp.hasValue(cantidadField)) {
                        HelperApp.updateFinalPrice(Wizard_order_2_pro_p1_comodato.this, model, client, codigoEmpresa,
                                (TextView) promptsView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(cantidadField),
                                descuentoActual, descuento1, descuento2, descuento3, descuento4, descuento5);
                    }
                } else {
                    // An emptied field becomes "0" with its text selected; this fires the watcher
                    // again, now with length 1.
                    cantidadField.setText("0");
                    cantidadField.selectAll();
                }
            }
        });
        cantidadField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                String texto = cantidadField.getText().toString();
                // The delete key lowers the decimal counter and loosens the length filter to
                // getMaxEms, so digits can be typed again. If the helper reports a '.', the
                // counter becomes 1.
                if (keyCode == KeyEvent.KEYCODE_DEL && !texto.isEmpty()) {
                    contadorDecimales--;
                    cantidadField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cantidadField.getMaxEms())});
                    if (UiHelpers.charFromEnd(texto, 1) == '.') {
                        contadorDecimales = 1;
                    }
                }
                // Returning false lets the key event reach the EditText, so the deletion still
                // happens.
                return false;
            }
        });

        View btnMenosMinimo = promptsView.findViewById(R.id.btnMenosMinimo);
        View btnMasMinimo = promptsView.findViewById(R.id.btnMasMinimo);
        View btnMenosBulto = promptsView.findViewById(R.id.btnMenosBulto);
        View btnMasBulto = promptsView.findViewById(R.id.btnMasBulto);

        // The minimum buttons step by incremento, and the package buttons step by bulto through
        // the decimal-aware listeners.
        btnMenosMinimo.setOnClickListener(new DecrementClickListener(cantidadField, incremento));
        btnMasMinimo.setOnClickListener(new IncrementClickListener(cantidadField, incremento));
        btnMenosBulto.setOnClickListener(new DecrementDecimalClickListener(cantidadField, bulto));
        btnMasBulto.setOnClickListener(new IncrementDecimalClickListener(cantidadField, bulto));

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        // Confirmation is handled by OkClickListener; the show listener also receives the original
        // discount strings and posicion.
        alertDialogBuilder
                .setPositiveButton("Ok", new OkClickListener())
                .setNegativeButton("CANCELAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Hides the keyboard for both the dialog and the activity so it
                                // does not stay open after cancelling.
                                dialogoCantidad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                if (barcodeScanned)
                                    openBarcodeScanner();
                            }
                        });

        dialogoCantidad = alertDialogBuilder.create();

        // The listener is set before show() so it runs when the dialog first appears.
        dialogoCantidad.setOnShowListener(new ConfirmDialogShowListener(this, cantidadField, dto, dto1, dto2, dto3, dto4, posicion));
        // Forces the keyboard open so the preselected quantity can be typed over at once.
        dialogoCantidad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons close
        // it.
        dialogoCantidad.setCancelable(false);
        dialogoCantidad.show();
    }

    /**
     * Shows or hides the toolbar actions together, e.g. while another panel covers the list. Any
     * exception, such as a menu that is not inflated yet, is logged, and items not yet reached
     * keep their state.
     */
    public final void setMenuVisibility(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.item_count).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);

            // For the client code "razzini", the barcode and account items stay hidden whatever
            // visible is.
            if (clientCode.equals("razzini")) {
                barcodeItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                // The account item needs both the permission and visible to show.
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().isCuentaCorrienteVisible() && visible);
            }

            // The back arrow is shown only together with the other actions.
            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

            // With no campaign image and a client that is not featured (destacado other than 1),
            // the campaign item is hidden even when visible is true.
            if (campaignImage.equals("") && client.getDestacado() != 1) {
                optionsMenu.findItem(R.id.action_campana).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_campana).setVisible(visible);
            }

        } catch (Exception e) {
            Log.e("wizard2_p1", "no se pudo ocultar los iconos");
        }
    }

}
