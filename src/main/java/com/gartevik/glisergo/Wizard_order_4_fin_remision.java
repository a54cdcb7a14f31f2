/*
 * Final step of the remito wizard: it shows a totals breakdown, lets the user set comments,
 * company, delivery address, sales condition, date, transporter and a dynamic field, and sends the
 * remito. Each control is hidden, required, marked or locked by one character of remitoRules.
 * Selections are mirrored into static fields of the earlier wizard screen chosen by
 * getVisualizacion, so saveSelections must follow each change, and openPreview resets them.
 * Outside edit mode a timer saves a draft every three seconds while resumed. sendRemision stores a
 * pending record when offline or drafting; otherwise it dispatches the remito, and
 * PreviewResultReceiver handles the reply.
 */
package com.gartevik.glisergo;

import static adaptadores.UiHelpers.appendToView;
import static adaptadores.UiHelpers.textEquals;
import static adaptadores.StringViewUtils.charEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.gson.Gson;

import adaptadores.UiHelpers;
import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;

import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.Comprobante2Model;
import modelos.ConditionModel;
import modelos.DomicilioEntregaModel;
import modelos.GenericModel;
import modelos.ProductMinModel;
import modelos.RemisionesModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.hibk.searchablespinnerlibrary.SearchableSpinner;

public class Wizard_order_4_fin_remision extends AppCompatActivity implements HelperApp.DomicilioListener, DateTimePickerFragment.DateTimeListener {
    public ClienteModel client;
    public ArrayList<ProductMinModel> products;
    public RemisionesModel remision;
    public UsuarioModel user;
    /**
     * Item count string from the "items" extra. onCreate parses it to choose between the singular
     * and plural label.
     */
    public String itemsCount;
    /**
     * Kept equal to commentInput by its text watcher, including the text set in onCreate.
     * sendRemision sends this value rather than reading the field.
     */
    public String companyComment = "";
    /**
     * Filled by the internal-comment watcher. It stays empty when the user's role is "2", because
     * that watcher is then never added.
     */
    public String internalComment = "";
    /**
     * Total as received in the "total" extra. It is parsed with Double.parseDouble for display and
     * sent unchanged as the remito's totalCost.
     */
    public String totalText;
    /**
     * Either "Editar" or "Enviar". While it is "Editar", the periodic draft save is never started.
     */
    public String mode;
    /**
     * One character per control, taken from the comprobante. Character 0 is the address, 1 the
     * condition, 2 the company, 3 the date, 4 the transporter, 5 the dynamic field, and 6 is "1"
     * when a new address may be entered through a form. "0" hides a control, "2" makes it
     * required, "2" or "4" adds an asterisk to its label, and "3" disables it.
     */
    public String remitoRules;
    /**
     * Client code, or the client's web id when the code is empty. It is part of the key under
     * which drafts are saved and deleted.
     */
    public String clientName = "";
    public boolean isAcopio;
    /**
     * Passed through unchanged to the preview as its "home" extra.
     */
    public int homeFlag;
    /**
     * Bonus as a percentage; 5 means 5 percent. Only the totals dialog uses it.
     */
    public double bonusPercent;
    /**
     * Static, so it holds the lowercased short class name of the most recently created instance.
     * It is handed to saveDraft.
     */
    public static String activityTag;
    public HelperApp helper;
    /**
     * Created only when sending online. PreviewResultReceiver dismisses it if it is set.
     */
    public ProgressWaitDialog loadingDialog;
    public Comprobante2Model comprobante;
    public LoadingButton nextButton;
    public Toolbar toolbar;
    public Spinner companySpinner;
    public SearchableSpinner transporterSpinner;
    public Spinner addressSpinner;
    public Spinner conditionSpinner;
    public EditText commentInput;
    public EditText internalCommentInput;
    public EditText dynamicFieldInput;
    public EditText dateInput;
    /**
     * Holds the transporter list. It stays null unless the transporter control is shown, and
     * sendRemision maps the chosen transporter to a code through it.
     */
    public ArrayList<GenericModel> addressList;
    /**
     * Each saved* field uses -1 (or "-1" for strings) to mean "nothing saved"; the control then
     * falls back to the remito's own value. The values are copied from and written back to the
     * earlier screen's static fields.
     */
    public int savedCompanyIndex = -1;
    public int savedAddressIndex = -1;
    public int savedConditionIndex = -1;
    public int savedTransporterIndex = -1;
    public String savedDate = "-1";
    public String savedComment = "-1";
    public String savedInternalComment = "-1";
    public String savedDynamicField = "-1";
    /**
     * The first selection event comes from the initial setup rather than the user, so it is
     * skipped and only later choices are saved.
     */
    public boolean firstTransporterEvent = true;
    /**
     * False until the first address selection event has passed, so the initial selection is only
     * saved. The replace-address dialog's cancel button sets it back to false so that its own
     * setSelection is treated the same way.
     */
    public boolean addressUserSelect = false;
    /**
     * JSON of a new address entered in the address form; empty when there is none. A non-empty
     * value makes picking another address ask first whether to drop it.
     */
    public String domiciliosJson = "";
    /**
     * Steps 1, 2, 3, 4 and then 1 again on each timer tick, starting from 0.
     */
    public int rotateStep = 0;
    public final Handler uiHandler = new Handler();
    /**
     * Saves a draft and reposts itself every 3000 ms. onResume starts it, and onPause and
     * sendRemision remove it, in each case only when mode is not "Editar".
     */
    public final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateStep = rotateStep == 4 ? 1 : rotateStep + 1;
            saveRemision();
            uiHandler.postDelayed(this, 3000);
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so send results are handled only while
     * this screen is in the foreground.
     */
    public final PreviewResultReceiver previewReceiver = new PreviewResultReceiver(this);

    /**
     * Reads the wizard extras, builds every control and restores earlier selections. Saved values
     * are copied from the earlier screen before the inputs are filled. Spinner listeners are
     * attached after all initial setSelection calls, so the first event each spinner reports comes
     * from that setup.
     */
    @Override
    public final void onCreate(Bundle a) {
        super.onCreate(a);
        setContentView(R.layout.activity_wizard_order_4_fin);

        Intent intent = getIntent();
        products = intent.getParcelableArrayListExtra("productsMin");
        user = intent.getParcelableExtra("usuario");
        client = intent.getParcelableExtra("cliente");
        remision = intent.getParcelableExtra("remisiones");
        comprobante = remision.getComprobante2Model();
        activityTag = this.getComponentName().getShortClassName().toLowerCase();
        totalText = intent.getStringExtra("total");
        itemsCount = intent.getStringExtra("items");
        bonusPercent = intent.getDoubleExtra("bonifica", 0);
        mode = intent.getStringExtra("mode");
        // Any mode other than "Editar" is normalised to "Enviar".
        mode = mode.equals("Editar") ? mode : "Enviar";
        isAcopio = intent.getBooleanExtra("isacopio", false);
        homeFlag = intent.getIntExtra("home", 0);
        String fullname;
        String itemsStr;

        helper = new HelperApp<>(this);

        findViewById(R.id.li_comprobante).setVisibility(View.VISIBLE);
        fullname = remision.getComprobante2Model().formulario + " | " + remision.getComprobante2Model().nro;
        ((TextView) findViewById(R.id.valuecomprobante)).setText(fullname);

        try {
            // An item count of "1" gives "1 Producto" and any other number gives "Productos". A
            // non-numeric count throws, and the catch below leaves the label unset.
            itemsStr = itemsCount + (Integer.parseInt(itemsCount) == 1 ? " Producto" : " Productos") + " " + String.format(getString(R.string.str_lista_de_precios), client.getIdentificador(), client.getName(), client.getListapre());
            ((TextView) findViewById(R.id.estado)).setText(itemsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((ImageView) findViewById(R.id.ic_info2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the totals breakdown from the current product list each time the icon is
                // tapped. Nothing is cached between taps.
                View hl = LayoutInflater.from(Wizard_order_4_fin_remision.this)
                        .inflate(R.layout.dialog_infototal, null);
                final TextView
                        topTotal = hl.findViewById(R.id.preview_total),
                        textbon = hl.findViewById(R.id.bonificaporc_txt),
                        inputbon = hl.findViewById(R.id.preview_bonificaporc),
                        items = hl.findViewById(R.id.preview_items),
                        subtotal = hl.findViewById(R.id.preview_subtotal),
                        neto = hl.findViewById(R.id.preview_neto),
                        impinternos = hl.findViewById(R.id.preview_impinternos),
                        iva = hl.findViewById(R.id.preview_iva21_imp),
                        textiva = hl.findViewById(R.id.iva_imp_txt2),
                        cant = hl.findViewById(R.id.preview_cant);
                hl.findViewById(R.id.li_cant).setVisibility(View.VISIBLE);
                cant.setText(HelperApp.getTotalQuantity(Wizard_order_4_fin_remision.this, products.toArray(new ProductMinModel[]{})));

                // The bonus and IVA rows are hidden for the clientebeta and clientegamma
                // configurations, but not when clientealfa is also present.
                String config = AppDatabase.getInstance(Wizard_order_4_fin_remision.this).getClienteConfig(user.getPermisos().codigoempresa);
                if (!config.contains("clientealfa")) {
                    if (config.contains("clientebeta") || config.contains("clientegamma")) {
                        StringViewUtils.setViewsVisibility(hl, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
                    }
                }

                double xbonus = bonusPercent;
                boolean peso = false;
                String utms = "";
                // subtot accumulates the discounted amount, aux2 the bonus, totalimpfinal the
                // internal taxes and totalivafinal the IVA, each summed over all lines.
                double cantfinal = 0, totalfinal, aux, aux2 = 0, ivaporc = 0, totalimpfinal = 0, totalivafinal = 0, subtot = 0;

                for (ProductMinModel p : products) {
                    cantfinal += p.getUSumCantidad();
                    utms = p.getUMedida();
                    // A single scanned product switches the dialog to the weight layout further
                    // down.
                    if (p.scan)
                        peso = true;

                    // Lines whose name contains "100%" are left out of the internal-tax sum.
                    Boolean isvenxejercicio = p.getName().contains("100%");

                    // Quantity and list price are strings parsed with Double.parseDouble.
                    double quantity = Double.parseDouble(p.getNumber()),
                            price = Double.parseDouble(p.getPreciolista()),
                            dto1 = p.getDto(),
                            dto2 = p.getDto1(),
                            dto3 = p.getDto2(),
                            dto4 = p.getDto3(),
                            dto5 = p.getDto4();
                    String dtotipo = p.getDesprea();
                    double dtoneto = p.getDtopromo();
                    // values[0] is the per-unit discount from the five discounts (and the
                    // pre-authorised and promotion ones), and the subtotal uses the discounted
                    // price. Example: price 100, discount 10 and quantity 2 give a subtotal of 180.
                    double[] values = HelperApp.applyDiscounts(Wizard_order_4_fin_remision.this, price, dto1, dto2, dto3, dto4, dto5, dtotipo, dtoneto);
                    double totdto = values[0];
                    price -= totdto;

                    subtot += quantity * price;

                    // The bonus applies only when the line's apboni is not "0". Per unit it is
                    // bonusPercent of the discounted price: 5 percent of 90 is 4.5, and with
                    // quantity 2 that adds 9 to aux2.
                    dtotipo = p.getApboni();
                    if (dtotipo.equals("0"))
                        totdto = 0;
                    else
                        totdto = (xbonus / 100) * price;
                    aux = quantity * totdto;
                    aux2 += aux;

                    if (!isvenxejercicio) {
                        aux = quantity * p.getImpinternos();
                        totalimpfinal += aux;
                    }

                    // IVA is summed over the price after bonus. At 21%, 85.5 times quantity 2 gives
                    // 35.91.
                    double monto2 = price - totdto;
                    totalivafinal += (p.getIva() / 100) * monto2 * quantity;

                    // The rate printed in the IVA label is the last product's.
                    ivaporc = p.getIva();
                }

                StringViewUtils.setViewsVisibility(hl, R.id.li_subtotal, View.VISIBLE, R.id.li_neto, View.VISIBLE);

                // The internal-tax row is shown only when the sum is non-zero.
                if (totalimpfinal != 0) {
                    hl.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                    impinternos.setText(HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, totalimpfinal));
                }
                // Net equals discounted subtotal minus bonus; with the example line, 180 - 9 =
                // 171. Neither IVA nor internal taxes enter this figure.
                totalfinal = subtot - aux2;


                if (totalivafinal == 0)
                    hl.findViewById(R.id.li_iva).setVisibility(View.GONE);
                else {
                    textiva.setText(String.format("IVA %s%%:", HelperApp.formatAmount(Wizard_order_4_fin_remision.this, ivaporc)));
                    iva.setText(HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, totalivafinal));
                }
                items.setText(String.valueOf(products.size()));
                // With no bonus the row is hidden. Otherwise the "%s" in the label text is
                // replaced with the formatted percentage, and the amount shown is aux2.
                if (xbonus == 0)
                    hl.findViewById(R.id.libon).setVisibility(View.GONE);
                else {
                    textbon.setText(textbon.getText().toString().replace("%s", HelperApp.formatAmount(Wizard_order_4_fin_remision.this, xbonus)));
                    inputbon.setText(HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, aux2));
                }
                // The top total comes from totalText, not from the sums computed above.
                topTotal.setText(HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, Double.parseDouble(totalText)));
                // With weighed products, subtotal and net both repeat the top total, and a detail
                // line shows the total weight with the last product's unit.
                if (peso) {
                    String cantStr = HelperApp.formatAmount(Wizard_order_4_fin_remision.this, cantfinal);
                    String totalStr = topTotal.getText().toString();
                    TextView tv = (TextView) UiHelpers.copyTextAndFind(topTotal, neto, hl, R.id.mascomprado_detalle);
                    tv.setVisibility(View.VISIBLE);
                    ((TextView) hl.findViewById(R.id.mascomprado_detalle)).setText(Html.fromHtml("<b> Peso: </b>" + cantStr + " " + utms + "<b>, Importe: </b>" + totalStr));
                    subtotal.setText(topTotal.getText().toString());
                    neto.setText(topTotal.getText().toString());

                } else {
                    subtotal.setText(HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, subtot));
                    neto.setText(HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, totalfinal));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_4_fin_remision.this);
                builder.setView(hl);
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_4_fin_remision.this, "Información", false, false));
                builder.setCancelable(false);
                // The handler is empty because AlertDialog dismisses the dialog by itself when
                // this button is tapped.
                builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                final Dialog mDialog = builder.create();
                mDialog.show();

                TextView messageView = mDialog.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);

            }
        });
        findViewById(R.id.ic_info_items).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String texto = "Cantidad de items (sku) distintos que forman parte del Remito";
                HelperApp.showMessage(Wizard_order_4_fin_remision.this, texto);
            }
        });
        findViewById(R.id.ic_info_cantidad).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String texto = "Cantidad total de items (sku) que forman parte del Remito";
                HelperApp.showMessage(Wizard_order_4_fin_remision.this, texto);
            }
        });

        // Required fields are checked in a fixed order, and only the first one missing gets a
        // toast. When all pass, the send confirmation opens and the button stays in its loading
        // state until a result re-enables it.
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean canceled = false;
                // Position 0 of each spinner counts as "no choice".
                if (charEquals(remitoRules, 2, "2") && companySpinner.getSelectedItemPosition() == 0) {
                    canceled = true;
                    Toast.makeText(Wizard_order_4_fin_remision.this, "Debe seleccionar una empresa.", Toast.LENGTH_LONG).show();
                } else if (charEquals(remitoRules, 0, "2") && addressSpinner.getSelectedItemPosition() == 0) {
                    canceled = true;
                    Toast.makeText(Wizard_order_4_fin_remision.this, "Debe seleccionar un domicilio de entrega.", Toast.LENGTH_LONG).show();
                } else if (charEquals(remitoRules, 1, "2") && conditionSpinner.getSelectedItemPosition() == 0) {
                    canceled = true;
                    Toast.makeText(Wizard_order_4_fin_remision.this, "Debe seleccionar una condición de venta.", Toast.LENGTH_LONG).show();
                } else if (charEquals(remitoRules, 3, "2") && (dateInput.getText().length() == 0 || (dateInput.getText().length() != 10 && !dateInput.getText().toString().matches("^[0-9]{2}-[0-9]{2}-[0-9]{4}")))) {
                    canceled = true;
                    Toast.makeText(Wizard_order_4_fin_remision.this, "Debe ingresar una fecha de entraga válida.", Toast.LENGTH_LONG).show();
                } else if (remitoRules.length() > 4 && charEquals(remitoRules, 4, "2") && transporterSpinner.getSelectedItemPosition() == 0) {
                    canceled = true;
                    Toast.makeText(Wizard_order_4_fin_remision.this, "Debe seleccionar un transportista.", Toast.LENGTH_LONG).show();
                } else if (remitoRules.length() > 5 && charEquals(remitoRules, 5, "2") && textEquals(dynamicFieldInput, "")) {
                    canceled = true;
                    AppDatabase db = AppDatabase.getInstance(Wizard_order_4_fin_remision.this);
                    Toast.makeText(Wizard_order_4_fin_remision.this, "Debe ingresar " + db.getConfigValue("LABELINPUTPED", user.getPermisos().codigoempresa) + ".", Toast.LENGTH_LONG).show();
                } else {
                    OptionSpinnerAdapter a = (OptionSpinnerAdapter) addressSpinner.getAdapter();
                    // When the new-address form is enabled, the key "0" entry stands for a new
                    // address. It can only be sent once that address's JSON is attached.
                    if (a != null && domiciliosJson.equals("") && a.getKey(addressSpinner.getSelectedItemPosition()).equals("0") && remitoRules.length() > 6 && charEquals(remitoRules, 6, "1")) {
                        canceled = true;
                        Toast.makeText(Wizard_order_4_fin_remision.this, "Debe cargar un nuevo domicilio o elegir otro de la lista.", Toast.LENGTH_LONG).show();
                    } else {
                        // The confirmation dialog receives the remito, the user, the next button
                        // and a ResultCallback bound to this activity.
                        SendConfirmDialog d = new SendConfirmDialog(Wizard_order_4_fin_remision.this, remision, user, nextButton, "", true);
                        d.callback = new ResultCallback(Wizard_order_4_fin_remision.this);
                        d.show();
                    }
                }

                // The button is locked and shows loading only when validation passed and the
                // confirmation opened.
                if (!canceled) {
                    nextButton.setEnabled(false);
                    nextButton.setClickable(false);
                    nextButton.startLoading();
                }
            }
        });
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Remito");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ReturnResultClickListener2(this));

        // Copies the selections kept by the earlier screen that display mode "1" or "2" uses. For
        // any other value the unset defaults remain.
        switch (HelperApp.getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, this.getResources().getConfiguration())) {
            case "1":
                savedCompanyIndex = Wizard_order_2_pro_remision.savedCompanyIndex;
                savedAddressIndex = Wizard_order_2_pro_remision.savedAddressIndex;
                savedConditionIndex = Wizard_order_2_pro_remision.savedConditionIndex;
                savedDate = Wizard_order_2_pro_remision.savedDate;
                savedComment = Wizard_order_2_pro_remision.savedComment;
                savedInternalComment = Wizard_order_2_pro_remision.savedInternalComment;
                savedTransporterIndex = Wizard_order_2_pro_remision.savedTransporterIndex;
                savedDynamicField = Wizard_order_2_pro_remision.savedDynamicField;
                domiciliosJson = Wizard_order_2_pro_remision.domiciliosJson;
                break;
            case "2":
                savedCompanyIndex = Wizard_order_2_pro_p1_remision.savedCompanyIndex;
                savedAddressIndex = Wizard_order_2_pro_p1_remision.savedAddressIndex;
                savedConditionIndex = Wizard_order_2_pro_p1_remision.savedConditionIndex;
                savedDate = Wizard_order_2_pro_p1_remision.savedDate;
                savedComment = Wizard_order_2_pro_p1_remision.savedComment;
                savedInternalComment = Wizard_order_2_pro_p1_remision.savedInternalComment;
                savedTransporterIndex = Wizard_order_2_pro_p1_remision.savedTransporterIndex;
                savedDynamicField = Wizard_order_2_pro_p1_remision.savedDynamicField;
                domiciliosJson = Wizard_order_2_pro_p1_remision.domiciliosJson;
                break;
        }

        // An empty client code falls back to the web id, so the draft key is never built from an
        // empty code.
        clientName = client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador();

        TextView items = findViewById(R.id.items);
        appendToView(new StringBuilder("Items: "), itemsCount, items);

        // Acopio remitos hide the total and the totals-breakdown icon.
        if (isAcopio) {
            findViewById(R.id.tvTotal).setVisibility(View.GONE);
            findViewById(R.id.ic_info2).setVisibility(View.GONE);
        }

        HelperApp app = new HelperApp<>(this);

        // Read after the copy from the earlier screen but before any control that depends on it is
        // built.
        remitoRules = comprobante.remitossolicitar;

        ((TextView) findViewById(R.id.tvEmpresas)).setText("MOTIVO");

        TextView totalTextView = (TextView) findViewById(R.id.tvTotal);
        totalTextView.setText("TOTAL: " + HelperApp.getCurrency(Wizard_order_4_fin_remision.this, client.getMoneda()).getSymbol() + HelperApp.formatAmount(Wizard_order_4_fin_remision.this, Double.parseDouble(totalText)));

        commentInput = findViewById(R.id.tvComment);
        internalCommentInput = findViewById(R.id.comentariointerno);
        TextView commentOriginal = findViewById(R.id.comentario_original);
        TextView comentariointernoOriginal = findViewById(R.id.comentariointerno_original);
        commentOriginal.setText(comprobante.comment);
        comentariointernoOriginal.setText(comprobante.comentariointerno);

        // The original-comment rows are hidden only when the text is exactly empty. A null comment
        // keeps them visible.
        if (comprobante.comentariointerno != null && comprobante.comentariointerno.equals(""))
            findViewById(R.id.li_comentariointerno_original).setVisibility(View.GONE);
        else
            findViewById(R.id.li_comentariointerno_original).setVisibility(View.VISIBLE);
        if (comprobante.comment != null && comprobante.comment.equals(""))
            findViewById(R.id.li_comentario_original).setVisibility(View.GONE);
        else
            findViewById(R.id.li_comentario_original).setVisibility(View.VISIBLE);

        // Only copies the text into companyComment. This watcher does not call saveSelections,
        // unlike the other two.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                companyComment = commentInput.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        dynamicFieldInput = findViewById(R.id.etCampoDinamico);
        dynamicFieldInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the dynamic field is pushed to the earlier screen at once.
                savedDynamicField = dynamicFieldInput.getText().toString();
                saveSelections();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // Users with role "2" get no internal comment field, so internalComment stays empty for
        // them.
        if (user.getRol().equals("2")) {
            internalCommentInput.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        } else {
            internalCommentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    internalComment = internalCommentInput.getText().toString();
                    savedInternalComment = internalComment;
                    saveSelections();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        }

        ProductMinModel[] iproducts = products.toArray(new ProductMinModel[]{});
        AppDatabase db = AppDatabase.getInstance(this);
        String config = db.getClienteConfig(user.getPermisos().codigoempresa);

        // The box count line is shown only for configurations containing "opcion1" or "rwsdemo".
        if (config.contains("opcion1") || config.contains("rwsdemo")) {
            findViewById(R.id.cajas).setVisibility(View.VISIBLE);

            TextView cajas = findViewById(R.id.cajas);
            appendToView(new StringBuilder("Cajas: "), HelperApp.getBoxesText(this, iproducts), cajas);
        }

        TextView cant = findViewById(R.id.cantidad);
        appendToView(new StringBuilder("Cantidad: "), HelperApp.getTotalQuantity(this, iproducts), cant);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View vi, boolean hasFocus) {
                // Losing focus on either comment box hides the soft keyboard.
                if (!hasFocus) {
                    toggleKeyboard();
                }
            }
        });
        internalCommentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View vi, boolean hasFocus) {
                if (!hasFocus) {
                    toggleKeyboard();
                }
            }
        });


        dynamicFieldInput = (EditText) findViewById(R.id.etCampoDinamico);
        // The dynamic field is shown only for clients with a code and when character 5 is not "0".
        // LABELINPUTPEDTIPO "0" gives text input, "1" numeric input; any other value keeps the
        // layout's input type.
        if (!client.getIdentificador().equals("") && remitoRules.length() > 5 && !charEquals(remitoRules, 5, "0")) {
            findViewById(R.id.li_campodinamico).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvCampoDinamico)).setText(db.getConfigValue("LABELINPUTPED", user.getPermisos().codigoempresa).toUpperCase());
            String inputType = db.getConfigValue("LABELINPUTPEDTIPO", user.getPermisos().codigoempresa);
            if (inputType.equals("0"))
                dynamicFieldInput.setInputType(InputType.TYPE_CLASS_TEXT);
            else if (inputType.equals("1"))
                dynamicFieldInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            findViewById(R.id.li_campodinamico).setVisibility(View.GONE);
        }

        findViewById(R.id.tvEmpresas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companySpinner.performClick();
            }
        });


        findViewById(R.id.li_cliente).setVisibility(View.GONE);

        // Saved values win over the remito's own. setText fires the watchers added above, which is
        // how companyComment and internalComment get their starting values, and how the dynamic
        // and internal fields are saved back at once.
        if (!savedComment.equals("-1")) {
            commentInput.setText(savedComment);
        } else {
            commentInput.setText(remision.getComment());
        }

        if (!savedDynamicField.equals("-1")) {
            dynamicFieldInput.setText(savedDynamicField);
        } else {
            dynamicFieldInput.setText(remision.getLabel1());
        }

        if (!savedInternalComment.equals("-1")) {
            internalCommentInput.setText(savedInternalComment);
        } else {
            internalCommentInput.setText(remision.getComentarioInterno());
        }

        // Carga los controles para empresas, domicilios, condiciones, transportistas y fecha.
        companySpinner = findViewById(R.id.spinnerEmpresas);
        transporterSpinner = findViewById(R.id.spinnertransportista);
        addressSpinner = findViewById(R.id.spinnerAddress);
        conditionSpinner = findViewById(R.id.spinnerCondicionVenta);
        dateInput = findViewById(R.id.tvDateValue);
        // Clients without a code take their addresses from the client object. Others load them
        // through cargarDomicilios.
        if (!charEquals(remitoRules, 0, "0")) {
            if (client.getIdentificador().equals("")) {
                // Cliente sin codigo, carga los domicilios desde el objeto de cliente.
                ArrayList<GenericModel> dml = new ArrayList<>();
                for (DomicilioEntregaModel dm : client.getDomicilioEntregaModel()) {
                    GenericModel dmm = new GenericModel();
                    dmm.setIdentificador(dm.getCodigo());
                    dmm.setName(dm.getDomicilio() + "-" + dm.getLocalidad());
                    dml.add(dmm);
                    // This runs inside the loop, once per address, and rebuilds the adapter from
                    // the list gathered so far. The last call leaves the full list in place.
                    onDomiciliosLoaded(dml);
                }
            } else {
                app.cargarDomicilios(user.getIdUsuario(), client.getIdentificador(), user.getPermisos().codigoempresa);
            }
        }

        // Carga los datos y muestra/oculta los controles de condiciones de venta.
        String codigoempresa = user.getPermisos().codigoempresa;
        // Conditions come from the local database for the user's company.
        ArrayList<ConditionModel> cols = ConditionModel.fromCursor(AppDatabase.getInstance(app.context).getConditions(codigoempresa));

        // The condition row is hidden when character 1 is "0", when the client has no condition,
        // or when there are no conditions.
        if (charEquals(remitoRules, 1, "0") || client.getCondicion() == null || cols.size() <= 0) {
            findViewById(R.id.li_condicion).setVisibility(View.GONE);
        } else {
            findViewById(R.id.li_condicion).setVisibility(View.VISIBLE);
            ArrayAdapter<ConditionModel> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cols);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            conditionSpinner.setAdapter(adapter);

            if (savedConditionIndex != -1) {
                conditionSpinner.setSelection(savedConditionIndex);
            } else {
                // Selecciona la condicion del comprobante o, si esta vacia, la del cliente.
                Boolean sel = false;
                // The loop does not stop at a match, so the last matching row wins. The client's
                // condition is used only when the comprobante's condition is blank.
                for (int xx = 0; xx < cols.size(); xx++) {
                    if (cols.get(xx).getIdRws().toString().equals(comprobante.condition)) {
                        conditionSpinner.setSelection(xx);
                        sel = true;
                    } else if (comprobante.condition.trim().isEmpty() && cols.get(xx).getIdRws().toString().equals(client.getCondicion())) {
                        conditionSpinner.setSelection(xx);
                        sel = true;
                    }
                }
                if (!sel)
                    conditionSpinner.setSelection(0);
            }
            // A label with an asterisk marks the field as required. Character "3" shows the choice
            // but locks it.
            if (charEquals(remitoRules, 1, "2") || charEquals(remitoRules, 1, "4")) {
                ((TextView) findViewById(R.id.tvCondicionVenta)).setText("CONDICIÓN DE VENTA *");
            } else if (charEquals(remitoRules, 1, "3")) {
                conditionSpinner.setEnabled(false);
            }
        }

        // Carga los datos de las empresas y muestra/oculta los controles de empresa. La empresa
        // se determina en base a la seleccion en el comprobante, o el comportamiento de las opciones
        // de configuracion por defecto.
        if (!charEquals(remitoRules, 2, "0")) {
            // Company entries are loaded for the user's company code. With none, the company row
            // stays as the layout sets it.
            ArrayList empresas = app.getEmpresas(user.getPermisos().codigoempresa);
            if (empresas.size() > 0) {
                findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);
                String selected = "0";
                OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.addEntries(HelperApp.getValues(empresas), HelperApp.getKeys(empresas));
                companySpinner.setAdapter(adapter);
                // Key "0" is used when the comprobante has no internal company.
                selected = !comprobante.empresainterna.equals("") ? comprobante.empresainterna : "0";

                if (savedCompanyIndex != -1)
                    companySpinner.setSelection(savedCompanyIndex);
                else {
                    // Analizar si existe una configuracion definida para seleccionar una empresa
                    // por defecto.
                    try {
                        // With EMPRESADEFECTO enabled, position 1, the first real entry, is
                        // chosen. Any exception is swallowed and the selection left as it was.
                        if (db.isConfigEnabled("EMPRESADEFECTO", user.getPermisos().codigoempresa))
                            companySpinner.setSelection(1);
                        else
                            companySpinner.setSelection(findSpinnerPosition(companySpinner, selected));
                    } catch (Exception ignored) {
                    }
                }
                if (charEquals(remitoRules, 2, "2") || charEquals(remitoRules, 2, "4")) {
                    ((TextView) findViewById(R.id.tvEmpresas)).setText("EMPRESA *");
                } else if (charEquals(remitoRules, 2, "3")) {
                    companySpinner.setEnabled(false);
                }
            }
        }

        // Carga los datos de los transportistas y muestra/oculta los controles de transportista. El
        // transportista se selecciona en base a lo seleccionado en el comprobante, o en base al transportistas
        // del cliente.
        if (!client.getIdentificador().equals("") && remitoRules.length() > 4 && charEquals(remitoRules, 4, "1")) {
            addressList = app.getTransportistas(user.getPermisos().codigoempresa);
            if (addressList.size() > 0) {
                findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
                transporterSpinner.setItems(HelperApp.toSearchableItems(addressList));
                // Precedence: saved index first, then the client's transport code, then the
                // comprobante's, then "0". A failing client lookup keeps the comprobante's code.
                String code = !comprobante.codtra.equals("") ? comprobante.codtra : "0";
                if (savedTransporterIndex != -1)
                    transporterSpinner.setSelection(savedTransporterIndex);
                else {
                    try {
                        code = !client.getCodtra().equals("") ? client.getCodtra() : code;
                    } catch (Exception e) {
                    }
                    int index = HelperApp.indexOfCode(code, addressList);
                    transporterSpinner.setSelection(index);
                }

                if (charEquals(remitoRules, 4, "2") || charEquals(remitoRules, 4, "4")) {
                    ((TextView) findViewById(R.id.tvtransportista)).setText("TRANSPORTISTAS *");
                } else if (charEquals(remitoRules, 4, "3")) {
                    transporterSpinner.setEnabled(false);
                }
            }
        }
        // Long presses are consumed so the date field offers no text actions. Dates come from the
        // picker instead.
        dateInput.setOnLongClickListener(new ConsumeLongClickListener());

        // A saved date is shown as is. Otherwise the remito's yyyy-MM-dd date is converted to
        // dd-MM-yyyy, and the raw value is shown if conversion fails.
        if (!savedDate.equals("-1")) {
            dateInput.setText(savedDate);
        } else {
            String date = remision.getDate();
            try {
                date = HelperApp.convertDate(date, "yyyy-MM-dd", "dd-MM-yyyy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateInput.setText(date);
        }
        // The picker opens only when character 3 is not "0". Its result arrives through
        // onValueSelected, and the soft keyboard is kept from showing on focus.
        if (!charEquals(remitoRules, 3, "0")) {
            findViewById(R.id.li_fecha).setVisibility(View.VISIBLE);
            dateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putBoolean("date", true);
                    args.putBoolean("validate", true);
                    args.putBoolean("anterior", true);
                    DateTimePickerFragment dp = new DateTimePickerFragment();
                    dp.setArguments(args);
                    dp.show(getFragmentManager(), "Fecha de Entrega");
                }
            });
            dateInput.setShowSoftInputOnFocus(false);
            if (charEquals(remitoRules, 3, "2") || charEquals(remitoRules, 3, "4")) {
                ((TextView) findViewById(R.id.tvFecha)).setText("FECHA DE ENTREGA *");
            } else if (charEquals(remitoRules, 3, "3")) {
                dateInput.setEnabled(false);
            }
        }

        // Registrar listeners para los datepickers, timepickers y spinners del formulario para
        // hacer persistentes las selecciones.

        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first event, from the initial selection, is only saved. After that, picking key
            // "0" with the form enabled opens the address form as request 99. Picking another
            // entry while a new address exists asks whether to drop it. Any other choice is saved
            // together with a draft.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (addressUserSelect) {
                    OptionSpinnerAdapter a = (OptionSpinnerAdapter) addressSpinner.getAdapter();
                    if (a != null) {
                        try {
                            // Same test as charEquals(remitoRules, 6, "1"), written with charAt.
                            if (a.getKey(addressSpinner.getSelectedItemPosition()).equals("0") && remitoRules.length() > 6 && String.valueOf(remitoRules.charAt(6)).equals("1")) {
                                HelperApp.openJsonFormActivity(Wizard_order_4_fin_remision.this, user.getPermisos().codigoempresa, "DOMIFORM", 99);
                                savedAddressIndex = position;
                                saveSelections();
                            } else if (!domiciliosJson.equals("")) {
                                showReplaceAddressDialog(position);
                            } else {
                                savedAddressIndex = position;
                                saveRemision();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    savedAddressIndex = position;
                    saveSelections();
                }
                addressUserSelect = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        conditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every condition event is saved, including the one from the initial selection.
                savedConditionIndex = position;
                saveSelections();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        transporterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTransporterEvent)
                    try {
                        // Stores the selected item's id. That id is later passed to setSelection
                        // and used as an index into addressList.
                        savedTransporterIndex = (int) transporterSpinner.getSelectedItem().getId();
                        saveSelections();
                    } catch (Exception ignored) {
                    }
                firstTransporterEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Tapping a field's label opens its spinner.
        findViewById(R.id.tvDomicilioDeEntrega).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressSpinner.performClick();
            }
        });

        findViewById(R.id.tvCondicionVenta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conditionSpinner.performClick();
            }
        });


    }

    /**
     * Takes the address form's JSON, stores it on the remito and in domiciliosJson, and saves a
     * draft before parsing. Each entry of step1.fields becomes a row "hint:" / "value"; a field
     * with hint "A" and value "B" gives the row "A:" "B". An empty string does nothing, and a JSON
     * error is logged after the remito was already updated.
     */
    public final void showDeliveryDetails(String jsonStr) {
        // Mostrar los campos del domicilio nuevo recibidos del formulario de domicilios.
        if (!jsonStr.equals("")) {
            try {
                LinearLayout li_cliente = findViewById(R.id.li_card_cliente);
                View card = findViewById(R.id.card_domicilio);
                card.setVisibility(View.VISIBLE);
                LinearLayout li_domicilio = findViewById(R.id.li_card_domicilio);
                remision.setDomicilioEntrega(jsonStr);
                domiciliosJson = jsonStr;
                saveRemision();
                JSONObject responseObj = new JSONObject(jsonStr);
                JSONArray fields = responseObj.getJSONObject("step1").getJSONArray("fields");
                li_domicilio.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(Wizard_order_4_fin_remision.this);
                for (int xx = 0; xx < fields.length(); xx++) {
                    View v = inflater.inflate(R.layout.layout_key_value, null);
                    String value = fields.optJSONObject(xx).getString("value");
                    String label = fields.optJSONObject(xx).getString("hint");
                    ((TextView) v.findViewById(R.id.txt_key)).setText(label + ":");
                    ((TextView) v.findViewById(R.id.txt_value)).setText(value);
                    li_domicilio.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the position of the last entry whose key equals selected, or 0 when none does. With
     * keys "0", "7", "9", looking up "9" gives 2 and "5" gives 0. The spinner must use an
     * OptionSpinnerAdapter.
     */
    public final int findSpinnerPosition(Spinner companySpinner, String selected) {
        int index = 0;
        OptionSpinnerAdapter a = (OptionSpinnerAdapter) companySpinner.getAdapter();
        for (int xx = 0; xx < companySpinner.getCount(); xx++) {
            if (a.getKey(xx).equals(selected))
                index = xx;
        }
        return index;
    }

    /** Hides the keyboard. */
    public final void toggleKeyboard() {
        HelperApp.hideKeyboard(this);
    }

    /**
     * Writes every saved* value and domiciliosJson into the static fields of the earlier screen
     * used by the current display mode. Returning there, or reopening this screen, restores them.
     * For modes other than "1" or "2" nothing is written.
     */
    public final void saveSelections() {
        switch (HelperApp
                .getVisualizacion(this, user.getPermisos().p_pedidos_visualizacion, getResources().getConfiguration())) {
            case "1":
                Wizard_order_2_pro_remision.savedCompanyIndex = savedCompanyIndex;
                Wizard_order_2_pro_remision.savedAddressIndex = savedAddressIndex;
                Wizard_order_2_pro_remision.savedConditionIndex = savedConditionIndex;
                Wizard_order_2_pro_remision.savedDate = savedDate;
                Wizard_order_2_pro_remision.savedComment = savedComment;
                Wizard_order_2_pro_remision.savedInternalComment = savedInternalComment;
                Wizard_order_2_pro_remision.savedTransporterIndex = savedTransporterIndex;
                Wizard_order_2_pro_remision.savedDynamicField = savedDynamicField;
                Wizard_order_2_pro_remision.domiciliosJson = domiciliosJson;
                break;
            case "2":
                Wizard_order_2_pro_p1_remision.savedCompanyIndex = savedCompanyIndex;
                Wizard_order_2_pro_p1_remision.savedAddressIndex = savedAddressIndex;
                Wizard_order_2_pro_p1_remision.savedConditionIndex = savedConditionIndex;
                Wizard_order_2_pro_p1_remision.savedDate = savedDate;
                Wizard_order_2_pro_p1_remision.savedComment = savedComment;
                Wizard_order_2_pro_p1_remision.savedInternalComment = savedInternalComment;
                Wizard_order_2_pro_p1_remision.savedTransporterIndex = savedTransporterIndex;
                Wizard_order_2_pro_p1_remision.savedDynamicField = savedDynamicField;
                Wizard_order_2_pro_p1_remision.domiciliosJson = domiciliosJson;
                break;
        }
    }

    /**
     * Copies the current control values into the remito and stores it as a draft under
     * "remisiones" + nro. That is the same key sendRemision and PreviewResultReceiver delete. The
     * comment is read from the field here, while sendRemision uses companyComment.
     */
    public final void saveRemision() {
        collectCompanySelection();
        collectSpinnerSelections();
        remision.setComment(commentInput.getText().toString());
        remision.setLabel1(dynamicFieldInput.getText().toString());
        remision.setComentarioInterno(internalCommentInput.getText().toString());
        remision.setSheepingDate(dateInput.getText().toString());

        helper.saveDraft("remisiones" + comprobante.nro, remision, activityTag, clientName, user.getIdUsuario(), user.getPermisos().codigoempresa);
        saveSelections();
    }

    /**
     * txt becomes the remito's server comment, and draft true marks it pending ("1"). Drafts and
     * offline sends store a pending record and open the preview straight away. Otherwise a
     * progress dialog is shown, ServiceDispatcher sends the remito, and PreviewResultReceiver
     * handles the outcome.
     */
    public final void sendRemision(String txt, boolean draft) {
        AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        remision.setComServer(txt);
        remision.setPendiente(draft ? "1" : "0");
        remision.setComment(companyComment);
        remision.setComentarioInterno(internalComment);
        remision.setLabel1(dynamicFieldInput.getText().toString());
        remision.totalCost = totalText;
        collectCompanySelection();
        collectSpinnerSelections();

        // The transporter code is set only when the list was loaded. A bad index is logged and the
        // remito's code left unchanged.
        if (addressList != null) {
            try {
                int selectedIndex = (int) transporterSpinner.getSelectedItem().getId();
                remision.setCodtra(addressList.get(selectedIndex).getIdentificador());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        remision.setSheepingDate(dateInput.getText().toString());
        // Sends only the part before the first "_": "123_4" becomes "123".
        for (GenericModel p : products) {
            p.setIdentificador(p.getIdentificador().split("_")[0]);
        }

        // Products are serialised into the comprobante before the remito itself is serialised, so
        // the remito JSON carries them.
        comprobante.json = new Gson().toJson(products);
        remision.setComprobante2Model(comprobante);
        Context ctx = getApplicationContext();
        String remisionesjson = new Gson().toJson(remision);

        // The timer stops first so that no draft is written again after the draft report is
        // deleted below.
        if (!mode.equals("Editar"))
            uiHandler.removeCallbacks(rotateRunnable);

        db.deleteReporte("remisiones" + remision.getComprobante2Model().nro, clientName, user.getIdUsuario(), user.getPermisos().codigoempresa);

        if (draft || !HelperApp.isOnline(this, true)) {
            String line1 = String.format("Remito | %s", (remision.getNumero() != null && !remision.getNumero().equals("")) ? remision.getNumero() : "(XXXX-XXXXXXXX)");
            String line2 = String.format("%s | Pendiente", remision.getDate());
            // The notification id is derived from the remito number, which may still be empty at
            // this point.
            int id = HelperApp.getNotificationId(remision.getNumero());
            // Any earlier pending record for this internal id is deleted before the insert, so
            // resending replaces it instead of adding a second one.
            db.deletePending(remision.getIdInterno(), "", "remisiones", String.valueOf(remision.estado), true);
            AppDatabase.insertPending(remision.getIdInterno(), remisionesjson, "remisiones", remision.getDate(), mode);
            HelperApp.showNotification(getApplicationContext(), line1, line2, id, R.color.noti_amarillo, false, remision.getDate(), "DESTACADONOMBRE",mode, String.valueOf(remision.estado), -1, "", "", "", null, remision);
            nextButton.loadingSuccessful();
            nextButton.setEnabled(true);
            nextButton.setClickable(true);
            if (draft)
                Toast.makeText(this, "El Remito se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + getResources().getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
            // An offline non-draft send opens the preview with "share" true; a draft opens it with
            // false.
            openPreview(!draft);
        } else {
            loadingDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            new ServiceDispatcher(getApplicationContext()).sendRemision(remision, mode, remisionesjson);
        }

    }

    /**
     * Reads the address and condition into the remito. A missing adapter or a failing lookup
     * clears them to "". Address key "0" keeps the remito's existing delivery text, which may be a
     * new-address JSON. Any other key replaces that text with the entry's label. The condition
     * adapter may be the ArrayAdapter of ConditionModel set in onCreate or an
     * OptionSpinnerAdapter.
     */
    public final void collectSpinnerSelections() {
        OptionSpinnerAdapter a;
        a = (OptionSpinnerAdapter) addressSpinner.getAdapter();
        Object c = conditionSpinner.getAdapter();

        if (a != null) {
            try {
                String domicilio = a.getKey(addressSpinner.getSelectedItemPosition());
                remision.setSheepingAddress(domicilio);
                if (!domicilio.equals("0"))
                    remision.setDomicilioEntrega(a.getLabel(addressSpinner.getSelectedItemPosition()));
            } catch (Exception e) {
                remision.setSheepingAddress("");
                remision.setDomicilioEntrega("");
            }
        } else {
            remision.setSheepingAddress("");
            remision.setDomicilioEntrega("");
        }
        if (c != null) {
            try {
                remision.setCondition(c instanceof OptionSpinnerAdapter ? ((OptionSpinnerAdapter) c).getKey(conditionSpinner.getSelectedItemPosition()) : ((ConditionModel) conditionSpinner.getSelectedItem()).getIdRws().toString());
            } catch (Exception e) {
                remision.setCondition("");
            }
        } else {
            remision.setCondition("");
        }

    }

    /**
     * Date picker callback. Only dates are handled, and a time value is ignored.
     */
    @Override
    public final void onValueSelected(String value, boolean isDate) {
        if (isDate) {
            savedDate = value;
            dateInput.setText(value);
            saveSelections();
        }
    }

    /**
     * Sets the company only when the company adapter exists. Errors are logged and the remito's
     * company left unchanged.
     */
    public final void collectCompanySelection() {
        OptionSpinnerAdapter a = (OptionSpinnerAdapter) companySpinner.getAdapter();
        if (a != null) {
            try {
                remision.setEmpresa(a.getKey(companySpinner.getSelectedItemPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list is replaced by the addresses stored for the client. Selection precedence: saved
     * index first; then the comprobante's domi, when the remito has no shipping address; then the
     * remito's shipping address. A key with no match gives position 0.
     */
    @Override
    public final void onDomiciliosLoaded(ArrayList<GenericModel> adlist) {
        if (adlist == null)
            adlist = helper.getDomicilios(client.getIdentificador(), user.getPermisos().codigoempresa);

        if (adlist.size() > 0) {
            findViewById(R.id.li_domicilio).setVisibility(View.VISIBLE);
            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(Wizard_order_4_fin_remision.this);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.addEntries(helper.getValues(adlist), helper.getKeys(adlist));
            addressSpinner.setAdapter(adapter);

            if (savedAddressIndex != -1) {
                addressSpinner.setSelection(savedAddressIndex);
            } else {
                int adpos = remision.getSheepingAddress().equals("") && remision.getComprobante2Model().domi != null && !remision.getComprobante2Model().domi.equals("") ? findSpinnerPosition(addressSpinner, remision.getComprobante2Model().domi) : findSpinnerPosition(addressSpinner, remision.getSheepingAddress());
                addressSpinner.setSelection(adpos);
            }

            if (charEquals(remitoRules, 0, "2") || charEquals(remitoRules, 0, "4")) {
                ((TextView) findViewById(R.id.tvDomicilioDeEntrega)).setText("DOMICILIO DE ENTREGA *");
            } else if (charEquals(remitoRules, 0, "3")) {
                addressSpinner.setEnabled(false);
            }

            // The (step1 and fields) test binds before the ||. A remito already carrying a
            // new-address JSON, or a pending domiciliosJson, has its details shown and the key "0"
            // entry selected and saved.
            if (remitoRules.length() > 6 && charEquals(remitoRules, 6, "1")) {
                if (remision.getDomicilioEntrega().contains("step1") && remision.getDomicilioEntrega().contains("fields") || !domiciliosJson.equals("")) {
                    showDeliveryDetails(remision.getDomicilioEntrega().equals("") ? domiciliosJson : remision.getDomicilioEntrega());
                    savedAddressIndex = findSpinnerPosition(addressSpinner, "0");
                    addressSpinner.setSelection(savedAddressIndex);
                    saveSelections();
                }
            }
        }
    }

    @Override
    public final void onDomiciliosFinalesLoaded(ArrayList<GenericModel> adlist) {

    }

    public final void onDeliveryAddressesLoaded(ArrayList<DomicilioEntregaModel> list) {

    }

    /**
     * The account item is hidden for the "clientedelta" configuration, where AppUtils is not
     * consulted. Search and refresh items are always hidden here.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        AppDatabase db = AppDatabase.getInstance(this);
        String config = db.getClienteConfig(user.getPermisos().codigoempresa);
        if (config.equals("clientedelta"))
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        else {
            MenuItem account = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, account);
        }
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_search, false, R.id.action_search_code, false);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(false);
        if (HelperApp.usesAlternateHome(this))
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the client's account sheet with "from" set to -1.
        if (id == R.id.action_cuentacorriente) {
            Intent intent = new Intent(this, FichaActivity.class);
            intent.putExtra("usuario", user);
            intent.putExtra("cliente", client);
            intent.putExtra("from", -1);
            startActivity(intent);
        } else if (id == R.id.action_home) {
            if (HelperApp.usesAlternateHome(this)) {
                HelperApp.openHome(this, user);
            } else {
                UsuarioModel home_usr = user;
                Intent home = HelperApp.buildHomeIntent(this, home_usr);
                HelperApp.openHome(this, home, "", home_usr);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receiver and, outside edit mode, stops the draft timer, so nothing runs in
     * the background.
     */
    @Override
    public final void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(previewReceiver);

        if (!mode.equals("Editar"))
            uiHandler.removeCallbacks(rotateRunnable);

    }

    @Override
    public final void onResume() {
        super.onResume();


        // Listens for the local "Generar Remision" broadcast that reports send results.
        LocalBroadcastManager.getInstance(this).registerReceiver(previewReceiver,
                new IntentFilter("Generar Remision"));

        // The first draft save happens 3000 ms after resuming.
        if (!mode.equals("Editar"))
            uiHandler.postDelayed(rotateRunnable, 3000);
    }

    /**
     * Asks whether to discard the new address. Yes clears it from the remito and domiciliosJson,
     * keeps the chosen position, saves, and hides the address card. No resets addressUserSelect
     * and moves the spinner back to savedAddressIndex, so that event is only saved.
     */
    public final void showReplaceAddressDialog(final int selection) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setMessage("Existe un nuevo domicilio creado previamente.\n¿Desea eliminarlo?");
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        View s = HelperApp.createDialogTitle(this, "Información", false, false);
        builder.setCustomTitle(s);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.dialog_update_2_btn1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                remision.setDomicilioEntrega("");
                remision.setSheepingAddress("");
                savedAddressIndex = selection;
                domiciliosJson = "";
                saveRemision();
                findViewById(R.id.card_domicilio).setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_update_2_btn2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addressUserSelect = false;
                addressSpinner.setSelection(savedAddressIndex);
            }
        });

        final AlertDialog alertDialog;
        alertDialog = builder.create();
        alertDialog.show();

        TextView messageView = alertDialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Resets every saved selection to its unset value and pushes the reset to the earlier screen
     * before starting the preview, so the next remito starts clean. enviado becomes the preview's
     * "share" extra.
     */
    public final void openPreview(boolean enviado) {
        Intent intent = new Intent(getApplicationContext(), RemisionesPreview.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("remisiones", remision);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("isacopio", isAcopio);
        intent.putExtra("share", enviado);
        intent.putExtra("home", homeFlag);
        savedCompanyIndex = -1;
        savedAddressIndex = -1;
        savedConditionIndex = -1;
        savedTransporterIndex = -1;
        savedDate = "-1";
        savedComment = "-1";
        savedInternalComment = "-1";
        savedDynamicField = "-1";
        domiciliosJson = "";
        saveSelections();
        startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 99 is the address form started from the address spinner. Its "json" extra holds
        // the new address.
        if (resultCode == RESULT_OK && requestCode == 99) {
            if (data != null) {
                toggleKeyboard();
                showDeliveryDetails(data.getStringExtra("json"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back returns the current remito to the caller with RESULT_OK and finishes. The super call
     * still runs afterwards.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("remisiones", remision);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
