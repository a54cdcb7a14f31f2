/*
 * Final step of the return wizard. It shows the voucher, a reason spinner, item and quantity
 * counts and the total for a return passed in by intent, and it collects a customer comment and an
 * internal comment. The next button opens a SendConfirmDialog. saveAndSend then either dispatches
 * the JSON online behind a progress dialog, or stores it as pending with a notification and opens
 * the preview. The server's reply comes back through the "Generar Devolucion" local broadcast to
 * ReturnResultReceiver, which reads and updates this activity's public fields. Return reasons come
 * from the local database and are refreshed from the server by syncReturnReasons.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.gson.Gson;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.DevolucionesModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_order_4_fin_devoluciones extends AppCompatActivity implements DateTimePickerFragment.DateTimeListener {

    /**
     * Holds either Editar or Enviar after onCreate, and is passed on to the dispatcher, the
     * pending store and the notification.
     */
    public String mode;
    public DevolucionesModel returnModel;
    public ClienteModel customer;
    public UsuarioModel user;
    public ArrayList<ProductMinModel> products;
    public Comprobante2Model voucher;
    public Toolbar toolbar;
    /**
     * Mirrors commentField through its TextWatcher, so saveAndSend can copy it into the model
     * without reading the view.
     */
    public String comment = "";
    public String items;
    public String total;
    /**
     * Stays empty when the user's role is 2, because the internal field is then hidden and has no
     * watcher.
     */
    public String internalComment = "";
    public Spinner companySpinner;
    public LinkedHashMap<String, String> companies;
    /**
     * Percentage bonus from the bonifica extra, applied to each discounted unit price in the
     * totals dialog.
     */
    public double bonus;
    public ProgressWaitDialog progressDialog;
    public LoadingButton nextButton;
    public EditText commentField;
    public EditText internalCommentField;
    public int home;
    /**
     * Set to the customer identifier, or to idweb when that is empty. It keys the report deleted
     * before sending and by the receiver.
     */
    public String clientName = "";
    public boolean acopio;


    /**
     * Built with this activity so that, when a result arrives, it can reach the wizard's views and
     * model.
     */
    public final ReturnResultReceiver receiver = new ReturnResultReceiver(this);

    /**
     * Used as the index of the amount taken from the list price in the array returned by
     * HelperApp.applyDiscounts.
     */
    public static final int zeroValue = 0;

    /**
     * Reads every input from the intent, rebuilds the model for a new return, fills the summary
     * views and wires every listener. It calls equals on several extras and model getters, so
     * mode, the model id and the customer identifier must be present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_4_fin);
        // Read the extras passed to this activity
        Intent intent = getIntent();
        products = intent.getParcelableArrayListExtra("productsMin"); // list of products
        user = intent.getParcelableExtra("usuario");
        customer = intent.getParcelableExtra("cliente");
        returnModel = intent.getParcelableExtra("devoluciones");
        // The voucher is read before the model may be replaced below, so that a new model can
        // reuse it.
        voucher = returnModel.getComprobante2Model();
        total = intent.getStringExtra("total");
        items = intent.getStringExtra("items");
        bonus = intent.getDoubleExtra("bonifica", 0d);

        mode = intent.getStringExtra("mode");
        // Any mode other than an exact Editar, including a differently cased one, becomes Enviar.
        mode = mode.equals("Editar") ? mode : "Enviar";

        acopio = intent.getBooleanExtra("isacopio", false);

        home = intent.getIntExtra("home", 0);

        // New return: build the model from the received data
        if (returnModel.getId().equals("")) {
            // An empty id marks a new return. A fresh model replaces the parceled one and keeps
            // only its voucher, together with the customer and user from the intent.
            returnModel = new DevolucionesModel();
            returnModel.setComprobante2Model(voucher);
            returnModel.setClienteModel(customer);
            returnModel.setUsuarioModel(user);
            returnModel.setDate(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

            // The internal id uses the same yyyy-MM-dd HH:mm:ss timestamp as the date. It later
            // keys the pending entry and the pending delete.
            returnModel.setIdInterno(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

            returnModel.setEmpresa(user.getPermisos().codigoempresa);
            returnModel.setEmpresaInterna(voucher.empresainterna);
        }

        // Voucher
        findViewById(R.id.li_comprobante).setVisibility(View.VISIBLE);
        AppDatabase helper1 = AppDatabase.getInstance(this);
        String empresanombre = helper1.getEmpresaNombre(returnModel.getEmpresa());
        // The header reads company name, voucher form and voucher number, separated by pipes.
        String text = empresanombre + " | " + voucher.formulario + " | " + voucher.nro;
        TextView comprobante = findViewById(R.id.valuecomprobante);
        comprobante.setText(text);


        // Motivo (empresa)
        findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);
        companySpinner = findViewById(R.id.spinnerEmpresas);
        Cursor motivos = helper1.getReturnReasons(user.getPermisos().codigoempresa);

        // moveToFirst returning false means no stored reasons. Online, these are fetched and
        // syncReturnReasons fills the spinner when done. With stored reasons, the spinner is
        // filled now. Offline with none, the spinner stays without an adapter.
        if (HelperApp.isOnline(this, true) && motivos != null && !motivos.moveToFirst())
            syncReturnReasons();
        else
        if (motivos != null && motivos.moveToFirst())
            loadCompanies();
        // The cursor is closed here because loadCompanies opens its own query.
        if (motivos != null)
            motivos.close();

        // Lista de precios
        try {
            // For items "3" this builds "3 Productos " followed by the price list text, while "1"
            // gives the singular. A non-numeric items string throws, and the catch leaves the
            // status text as laid out.
            String message = items + (Integer.parseInt(items) == 1 ? " Producto" : " Productos") + " " + String.format(getString(R.string.str_lista_de_precios),
                    customer.getIdentificador(), customer.getName(), customer.getListapre());
            TextView statusText = findViewById(R.id.estado);
            statusText.setText(message);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        ImageView ic_info = findViewById(R.id.ic_info2);
        // Recomputes subtotal, bonus, net, internal taxes and VAT from the product list and shows
        // them in an information dialog.
        ic_info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LayoutInflater inflater = LayoutInflater.from(Wizard_order_4_fin_devoluciones.this);
                View dialogView = inflater.inflate(R.layout.dialog_infototal, null);
                TextView previewPrecioV = dialogView.findViewById(R.id.preview_total);
                TextView bonificaporc_txt = dialogView.findViewById(R.id.bonificaporc_txt);
                TextView bonificaporc = dialogView.findViewById(R.id.preview_bonificaporc);
                TextView previewItems = dialogView.findViewById(R.id.preview_items);
                TextView previewSubtotal = dialogView.findViewById(R.id.preview_subtotal);
                TextView previewNeto = dialogView.findViewById(R.id.preview_neto);
                TextView previewImpinteno = dialogView.findViewById(R.id.preview_impinternos);
                TextView previewIva = dialogView.findViewById(R.id.preview_iva21_imp);
                TextView total_txtv = dialogView.findViewById(R.id.total_txt);

                // Set total title
                total_txtv.setText(String.format("TOTAL %s", HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getAcronym()));

                int rwcajatruncar;

                AppDatabase helper = AppDatabase.getInstance(Wizard_order_4_fin_devoluciones.this);
                String param = helper.getClienteConfig(user.getPermisos().codigoempresa);

                // rwcajatruncar is 1 when the config contains the first name. It is 2 when it
                // contains either of the other two names, which also hides the bonus and VAT rows.
                // Otherwise it is 0. The first check wins when several match.
                if (param.contains("mariogomez")) rwcajatruncar = 1;
                else if (!param.contains("saint julien") && !param.contains("la maison")) rwcajatruncar = 0;
                else {
                    StringViewUtils.setViewsVisibility(dialogView, R.id.libon, View.GONE,
                            R.id.li_iva, View.GONE);
                    rwcajatruncar = 2;
                }

                double totalBonus = bonus;
                double bonusAmount = 0;
                double importeinternos = 0;
                double subtotal = 0;
                double totalIva = 0;

                for (ProductMinModel product : products) {
                    // A product whose discounts contain 100% counts as fully bonused and adds no
                    // internal tax.
                    boolean escargobonificado = product.getDescuentos().contains("100%");

                    // bulto is the quantity multiplier. It and the list price are parsed from
                    // strings, so a non-numeric value throws out of the click handler.
                    double abulto = Double.parseDouble(product.getBulto());
                    double preciolista2 = Double.parseDouble(product.getPreciolista());

                    double dto = product.getDto();
                    double dto1 = product.getDto1();
                    double dto2 = product.getDto2();
                    double dto3 = product.getDto3();
                    double dto4 = product.getDto4();
                    String desprea = product.getDesprea();
                    double dtopromo = product.getDtopromo();

                    // Discount.
                    double[] dtos = HelperApp.applyDiscounts(Wizard_order_4_fin_devoluciones.this, preciolista2, dto, dto1, dto2, dto3, dto4, desprea, dtopromo);
                    // For example, a list price of 100 with a discount amount of 10 gives a unit
                    // price of 90, and a bulto of 2 adds 180 to the subtotal.
                    preciolista2 = preciolista2 - dtos[zeroValue];
                    subtotal = subtotal + (preciolista2 * abulto);

                    // The bonus is a percentage of the discounted unit price, so a bonus of 5 on
                    // 90 gives 4.5, or 9 for a bulto of 2. Products with apboni 0 get none.
                    double bon = ((totalBonus) / 100) * (preciolista2);

                    if (product.getApboni().equals("0")) bon = 0;
                    bonusAmount = bonusAmount + (bon * abulto);

                    // Internal taxes count only for layout 1 or the rwsdemo config. Bonused
                    // products are skipped, and -1 means the product has no value.
                    if ((rwcajatruncar == 1 || param.contains("rwsdemo")) && !escargobonificado
                            && product.getImpinternos() != -1)
                        importeinternos = importeinternos + (product.getImpinternos() * abulto);

                    // VAT is charged on the price after bonus. With iva 21, (90 - 4.5) × 0.21 × 2
                    // adds 35.91.
                    double bon2 = (preciolista2) - bon;
                    totalIva = totalIva + ((product.getIva()) / 100) * bon2 * abulto;
                }

                StringViewUtils.setViewsVisibility(dialogView, R.id.li_subtotal, View.VISIBLE,
                        R.id.li_neto, View.VISIBLE);

                if (rwcajatruncar == 1 || param.contains("rwsdemo")) {
                    // NOTE Visibilidad impinterno
                    dialogView.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                    previewImpinteno.setText(HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getSymbol() +
                            HelperApp.formatNumber(Wizard_order_4_fin_devoluciones.this, importeinternos));
                }

                // Net is the subtotal less the total bonus, so 180 - 9 gives 171 in the example.
                // Internal taxes and VAT are shown separately and not added in.
                double neto_total = subtotal - bonusAmount;

                previewSubtotal.setText(HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getSymbol() +
                        HelperApp.formatNumber(Wizard_order_4_fin_devoluciones.this, subtotal));
                previewNeto.setText(HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getSymbol() +
                        HelperApp.formatNumber(Wizard_order_4_fin_devoluciones.this, neto_total));
                previewIva.setText(HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getSymbol() + HelperApp.formatNumber(Wizard_order_4_fin_devoluciones.this, totalIva));
                previewItems.setText(items);

                // A zero bonus hides the bonus row. Otherwise the %s placeholder in the label text
                // is replaced with the formatted percentage.
                if (totalBonus == 0)
                    dialogView.findViewById(R.id.libon).setVisibility(View.GONE);
                else {
                    String boni_ = bonificaporc_txt.getText().toString().replace("%s", HelperApp.formatNumber(Wizard_order_4_fin_devoluciones.this, totalBonus));
                    bonificaporc_txt.setText(boni_);
                    bonificaporc.setText(HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getSymbol() +
                            HelperApp.formatNumber(Wizard_order_4_fin_devoluciones.this, bonusAmount));
                }

                // The total row shows the total extra as received, not a value recomputed from the
                // lines above.
                previewPrecioV.setText(HelperApp.getCurrency(Wizard_order_4_fin_devoluciones.this, customer.getMoneda()).getSymbol() + total);

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_4_fin_devoluciones.this);
                builder.setView(dialogView);
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_4_fin_devoluciones.this, "Información", false, false));
                builder.setCancelable(false);
                // The empty listener keeps the default dismiss on click. With
                // setCancelable(false), this button is the only way to close the dialog.
                builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });

        // Items info
        findViewById(R.id.ic_info_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.showMessage(Wizard_order_4_fin_devoluciones.this,
                        "Cantidad de items (sku) distintos que forman parte de la devolución");
            }
        });

        // Cantidad info
        findViewById(R.id.ic_info_cantidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.showMessage(Wizard_order_4_fin_devoluciones.this,
                        "Cantidad total de items (sku) que forman parte de la devolución");
            }
        });

        // Confirm button
        nextButton = findViewById(R.id.btn_next);
        // Opens the send confirmation and puts the button into its locked loading state. The
        // result paths in saveAndSend and ReturnResultReceiver re-enable it.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendConfirmDialog dialog = new SendConfirmDialog(Wizard_order_4_fin_devoluciones.this,
                        returnModel, user, nextButton, "", true);
                dialog.callback = new ProductsLoadCallback(Wizard_order_4_fin_devoluciones.this);
                dialog.show();
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
                nextButton.startLoading();
            }
        });

        // Toolbar
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Devolución");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // An empty identifier falls back to idweb, so the report key always has some client value.
        clientName = customer.getIdentificador().equals("") ? customer.getIdweb() : customer.getIdentificador();

        TextView items = findViewById(R.id.items);
        // this.items is the count string, while the local items is the TextView that shows it.
        UiHelpers.appendToView(new StringBuilder("Items: "), this.items, items);

        // Total
        if (acopio) {
            // For acopio returns, the total and its info icon are hidden.
            findViewById(R.id.tvTotal).setVisibility(View.GONE);
            findViewById(R.id.ic_info2).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tvEmpresas)).setText("MOTIVO");
        ((TextView) findViewById(R.id.tvTotal)).setText("TOTAL: " + HelperApp.getCurrency(this, customer.getMoneda()).getSymbol() + HelperApp.formatNumber(this, Double.parseDouble(total)));

        commentField = findViewById(R.id.tvComment);
        internalCommentField = findViewById(R.id.comentariointerno);

        commentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the text on every edit, so comment is always current when a send starts.
                comment = commentField.getText().toString();
            }
        });

        // Role 2 gets no internal comment. The field and its label are hidden, and internalComment
        // stays empty.
        if (!user.getRol().equals("2")) {
            internalCommentField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    internalComment = internalCommentField.getText().toString();
                }
            });
        }
        else {
            internalCommentField.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        }

        // An array copy of the product list for the HelperApp box and quantity helpers.
        ProductMinModel[] productoMin = products.toArray(new ProductMinModel[products.size()]);

        AppDatabase helper = AppDatabase.getInstance(this);
        String param = helper.getClienteConfig(user.getPermisos().codigoempresa);
        String cajas = "";

        // The box count is shown only when the config contains opcion1 or rwsdemo.
        if (param.contains("opcion1") || param.contains("rwsdemo")) {
            findViewById(R.id.cajas).setVisibility(View.VISIBLE);
            cajas = HelperApp.getBoxesText(this, productoMin);
            TextView cajasv = findViewById(R.id.cajas);
            UiHelpers.appendToView(new StringBuilder("Cajas: "), cajas, cajasv);
        }

        String cantidad = HelperApp.getTotalQuantity(this, productoMin);

        TextView cantidadv = findViewById(R.id.cantidad);
        UiHelpers.appendToView(new StringBuilder("Cantidad: "), cantidad, cantidadv);

        commentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard as soon as the field loses focus.
                if (!hasFocus) {
                    // Esconder
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        internalCommentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Esconder
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Tapping the MOTIVO label opens the reason spinner.
        findViewById(R.id.tvEmpresas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companySpinner.performClick();
            }
        });

        findViewById(R.id.li_cliente).setVisibility(View.GONE);
    }

    /**
     * Rebuilds the reason spinner from the local table on each call. The map starts with an empty
     * entry, so the first option is blank, and insertion order sets the spinner order. Column 0 is
     * the key and column 1 the label. A repeated key keeps its first position but takes the last
     * label.
     */
    public void loadCompanies() {
        companies = new LinkedHashMap<>();
        companies.put("", "");
        AppDatabase helper = AppDatabase.getInstance(this);
        Cursor motivos = helper.getReturnReasons(user.getPermisos().codigoempresa);
        if (motivos != null && motivos.moveToFirst()) {
            do {
                companies.put(motivos.getString(0), motivos.getString(1));
            } while (motivos.moveToNext());
        }
        if (motivos != null)
            motivos.close();

        adaptadores.OptionSpinnerAdapter adapter = new adaptadores.OptionSpinnerAdapter(Wizard_order_4_fin_devoluciones.this);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addEntries(HelperApp.getKeys(companies), HelperApp.getValues(companies));
        companySpinner.setAdapter(adapter);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Stores the selected option's label as the return's reason, so choosing the blank
                // first entry sets an empty reason.
                adaptadores.OptionSpinnerAdapter.SpinnerOption selected = (adaptadores.OptionSpinnerAdapter.SpinnerOption) parent.getItemAtPosition(position);
                // Set motivo
                returnModel.setMotivo(selected.label);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    @Override
    public void onValueSelected(String value, boolean send) {

    }

    /**
     * Copies the server comment, the pending flag and both user comments into the model,
     * serializes it and deletes the stored report. Online and not pending, it shows a blocking
     * progress dialog and dispatches the return, and the answer arrives through the broadcast
     * receiver. Otherwise it stores the return as pending, posts a notification, re-enables the
     * next button and opens the preview.
     */
    public void saveAndSend(String comment, boolean pending) {
        AppDatabase helper = AppDatabase.getInstance(getApplicationContext());

        // The parameter is the server-facing comment, kept apart from the user's own comment
        // field.
        returnModel.setComServer(comment);

        returnModel.setPendiente(pending ? "1" : "0");

        returnModel.setComment(this.comment);
        returnModel.setComentarioInterno(this.internalComment);

        // Serialized after every field is set, so the JSON sent or stored matches the model.
        String json = new Gson().toJson(returnModel);
        helper.deleteReporte("devoluciones", clientName, user.getIdUsuario(),
                user.getPermisos().codigoempresa);

        // Online: send it now; otherwise keep it as pending and notify
        if (!pending && HelperApp.isOnline(this, true)) {
            // Not cancelable, so the user cannot act until the receiver dismisses it.
            progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new ServiceDispatcher(getApplicationContext()).sendDevolucion(returnModel, mode, json);
        }
        else {
            // The title shows the return number, or the (XXXX-XXXXXXXX) placeholder when there is
            // none yet.
            String title = String.format("Devolución | %s",
                    returnModel.getNumero() != null && !returnModel.getNumero().equals("") ? returnModel.getNumero() : "(XXXX-XXXXXXXX)");
            String message = String.format("%s | Pendiente", returnModel.getClienteModel().getName());
            // The notification id is derived from the return number.
            int notificationId = HelperApp.getNotificationId(returnModel.getNumero());
            // Deleting before inserting leaves a single pending entry per internal id.
            helper.deletePending(returnModel.getIdInterno(), "", "devoluciones", returnModel.getEnable(), true);
            AppDatabase.insertPending(returnModel.getIdInterno(), json, "devoluciones", returnModel.getClienteModel().getName(), mode);
            HelperApp.showNotification(getApplicationContext(), title, message, notificationId, R.color.noti_amarillo, false,
                    returnModel.getClienteModel().getName(), "DESTACADONOMBRE", mode, returnModel.getEnable(), -1, "", "", "", null,
                    returnModel);
            nextButton.loadingSuccessful();
            nextButton.setEnabled(true);
            nextButton.setClickable(true);
            if (pending) {
                Toast.makeText(this,
                        "La devolución se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando "
                        + getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.",
                        Toast.LENGTH_LONG).show();
            }
            // share is the opposite of pending, so an offline send opens the preview with sharing,
            // while an explicit pending save does not.
            openPreview(!pending);
        }
    }

    /**
     * Starts DevolucionesPreview with the model, customer, user, acopio flag, share flag and home
     * value. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing preview instance in the
     * task.
     */
    public void openPreview(boolean share) {
        Intent i = new Intent(getApplicationContext(), DevolucionesPreview.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("devoluciones", returnModel);
        i.putExtra("cliente", customer);
        i.putExtra("usuario", user);
        i.putExtra("isacopio", acopio);
        i.putExtra("share", share);
        i.putExtra("home", home);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        AppDatabase helper = AppDatabase.getInstance(this);
        // An exact match on one client config hides the account item. Every other config shows it
        // only when the user has the account permission.
        if (helper.getClienteConfig(user.getPermisos().codigoempresa).equals("razzini")) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        }
        else {
            MenuItem item = menu.findItem(R.id.action_cuentacorriente);
            item.setVisible(user.getPermisos().isPermisoClienteCtaCte());
        }
        // Search items are hidden and refresh is shown, since refresh reloads the return reasons
        // on this screen.
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_search, false, R.id.action_search_code, false);
        menu.findItem(R.id.action_refresh).setVisible(true);
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_cuentacorriente) {
            Intent intent = new Intent(this, FichaActivity.class);
            intent.putExtra("usuario", user);
            intent.putExtra("cliente", customer);
            // from -1 is passed to the account screen, which interprets it.
            intent.putExtra("from", -1);
            startActivity(intent);
        }
        else if (itemId == R.id.action_home) {
            if (HelperApp.usesAlternateHome(this))
                HelperApp.openHome(this, user);
            else
                HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
        }
        else if (itemId == R.id.action_refresh) {
            // Refresh fetches the return reasons from the server and refills the spinner.
            syncReturnReasons();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so results broadcast while the wizard is paused
        // do not reach the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager broadcasterr = LocalBroadcastManager.getInstance(this);
        // The action must match the one broadcast after a return is sent, or the receiver never
        // fires.
        IntentFilter filter = new IntentFilter("Generar Devolucion");
        broadcasterr.registerReceiver(receiver, filter);
    }

    /**
     * Fetches the return reasons with a GET against the base URL from the SERVER row of the app
     * master table. It then replaces the local motivosdevolucion table and refills the spinner. A
     * response without motdevolucion, or a network error, shows a toast.
     */
    public void syncReturnReasons() {
        ProgressWaitDialog d = new ProgressWaitDialog(Wizard_order_4_fin_devoluciones.this,
                getString(R.string.sincronizando), true);
        d.show();
        final String authorization = HelperApp.getAuthorization(Wizard_order_4_fin_devoluciones.this);
        String ur = "ocupado";
        try {
            // Column 3 of the SERVER row holds the base URL, and with no row the URL starts empty.
            Cursor cursor1 = AppDatabase.getInstance(this).getAppMaster("SERVER");
            if (cursor1 != null && cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                ur = cursor1.getString(3);
            }
            else {
                ur = "";
            }
            if (cursor1 != null)
                cursor1.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The query carries the authorization, the MAC address, the user id and the company code.
        String URL = String.format("%s%s?authorization=%s&mac=%s&usuario=%s&empresa=%s", ur,
                "/apph/get/motivosdevolucion", authorization, HelperApp.getMacAddress(), user.getIdUsuario(), user.getPermisos().codigoempresa);
        // This StringRequest constructor issues a GET, and Volley delivers both callbacks on the
        // main thread, so they can update views and show toasts directly.
        StringRequest jsonReq = new StringRequest(
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("motdevolucion")) {
                        AppDatabase helper = AppDatabase.getInstance(Wizard_order_4_fin_devoluciones.this);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // All stored reasons are deleted before inserting, so the table holds only
                        // the latest server list, whatever its company.
                        db.delete("motivosdevolucion", null, null);
                        JSONArray motivoDevolucion = jObj.optJSONArray("motdevolucion");
                        for (int i = 0; i < motivoDevolucion.length(); i++) {
                            // A malformed entry is logged and skipped without stopping the others.
                            try {
                                JSONObject motivo = (JSONObject) motivoDevolucion.get(i);
                                helper.insertReturnReason(motivo.optString("id"), motivo.optString("nombre"),
                                        motivo.optString("empresa"));
                            } catch (JSONException e) {
                                Log.e("Mot dev", "Json parsing error: " + e.getMessage());
                            }
                        }
                        // The spinner is refilled from the table just written, not from the
                        // response.
                        loadCompanies();
                    }
                    else
                        Toast.makeText(Wizard_order_4_fin_devoluciones.this,
                                "No se pudieron obtener los motivos de devoluciones", Toast.LENGTH_SHORT).show();

                    d.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Mot dev", "Error: " + error.getMessage());
                Toast.makeText(Wizard_order_4_fin_devoluciones.this,
                        "No se pudieron obtener los motivos de devoluciones", Toast.LENGTH_SHORT).show();
                d.dismiss();
            }
        });

        // The request runs through the app-wide Volley queue.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

}
