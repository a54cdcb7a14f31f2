/*
 * Final step of the comodato wizard: it collects company, delivery address, sale condition, date,
 * carrier, an extra field and comments, then sends the comodato or stores it as pending.
 * saveSelectionState mirrors the choices into static fields of the class picked by the
 * visualization setting, and onCreate reads them back. While resumed outside "Editar" mode,
 * rotateRunnable saves a draft every three seconds. The send button validates the solicitarFlags
 * rules and opens SendConfirmDialog; finalizeComodato either dispatches online, with
 * ComodatoResultReceiver handling the reply, or stores a pending record and opens the preview.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.gson.Gson;

import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;

import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.DomicilioEntregaModel;
import modelos.GenericModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.hibk.searchablespinnerlibrary.SearchableSpinner;

public class Wizard_order_4_fin_comodato extends AppCompatActivity implements DateTimePickerFragment.DateTimeListener,
        HelperApp.DomicilioListener {

    /**
     * Static, so it is shared by all instances. onCreate sets it to the lowercase short class
     * name, and it is used as the draft key passed to saveDraft.
     */
    public static String activityKey;
    public SearchableSpinner spinnerTransportista;
    public EditText etFecha;
    /**
     * Stays null unless carriers were loaded in onCreate. finalizeComodato and the carrier
     * listener index into it with the id of the selected searchable item.
     */
    public ArrayList<GenericModel> transportistas;
    public boolean isNew;
    public Toolbar toolbar;
    /**
     * onCreate reduces this to either "Editar" or "Enviar". In "Editar" mode the autosave runnable
     * is never posted or removed.
     */
    public String mode;
    public LoadingButton btnNext;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public ComodatoModel comodato;
    public ArrayList<ProductMinModel> productos;
    public String total;
    public String items;
    public Double bonificaPrice;
    public int modifBonifica;
    public double bonifica;
    public boolean isAcopio;
    public int home;
    /**
     * Created only when finalizeComodato sends online; ComodatoResultReceiver dismisses it when
     * the result arrives.
     */
    public ProgressWaitDialog progressDialog;
    public EditText etComment;
    public EditText etCampoDinamico;
    public EditText etComentarioInterno;
    public Spinner spinnerAddress;
    /**
     * Cycled by rotateRunnable through 1, 2, 3, 4, then back to 1, starting from 0.
     */
    public int step = 0;
    public final Handler handler = new Handler();
    /**
     * The existing client's identifier, or its idweb when the identifier is empty (a new client).
     * It keys drafts and the deleteReporte calls.
     */
    public String clienteKey = "";
    // guarda el comodato cada 3 segundos
    public final Runnable rotateRunnable = new Runnable() {
        public void run() {
            // Wraps the counter so that a tick at 4 restarts it at 1.
            if (step == 4) step = 1;
            else step = step +1;
            saveComodato();
            // The runnable reposts itself, so the single post in onResume keeps it running until
            // onPause or finalizeComodato removes it.
            handler.postDelayed(this, 3000);
        }
    };
    /**
     * Per-position settings from p_comodato_solicitar: 0 address, 1 condition, 2 company, 3 date,
     * 4 carrier, 5 extra field, 6 new-address form. "0" hides a field and "2" makes it required.
     * Positions 4 to 6 are only read after a length check.
     */
    public String solicitarFlags;
    /**
     * An index of -1 means no choice has been stored, so onCreate falls back to the comodato's own
     * values.
     */
    public int empresaIndex = -1;
    public int domicilioIndex = -1;
    /**
     * The string "-1" marks a value that was never saved, which keeps it apart from a field the
     * user left empty.
     */
    public String fechaEntrega = "-1";
    public String savedComment = "-1";
    public String internalCommentSaved = "-1";
    public HelperApp helperApp;
    public Spinner spinnerEmpresas;
    public Spinner spinnerCondicion;
    public String clienteJson = "";
    public String campoDinamicoValue = "-1";
    public int condicionIndex = -1;
    public int transportistaIndex = -1;
    public boolean transportistaInit = true; //skips the selection event fired while the spinner is set up
    public String commentText = "";
    public String internalCommentText = "";
    /**
     * Stays false until the first address selection event, so the event fired by the initial
     * setSelection only records the index. The "No" answer in confirmDeleteDomicilio resets it.
     */
    public boolean domicilioSelectionReady = false;
    /**
     * JSON of a new address entered through the DOMIFORM form. While it is non-empty, choosing
     * another address asks whether to delete it. Because onCreate resets it to "", it does not
     * survive leaving the screen.
     */
    public String domicilioJson = "";

    /**
     * Registered in onResume and unregistered in onPause, so results are only handled while the
     * activity is in the foreground.
     */
    public final ComodatoResultReceiver resultReceiver = new ComodatoResultReceiver(this);

    /**
     * Shows a JSON form result as label/value rows in either the address or the client card. It
     * expects {"step1":{"fields":[{"hint":…,"value":…}]}}; for example, one field with hint
     * "Calle" becomes a row "Calle:" followed by its value. An empty string does nothing. The
     * model and the saved state are updated before parsing, so malformed JSON still gets stored
     * even though no rows are drawn.
     */
    public final void renderJsonFields(String json, boolean isDomicilio, boolean refreshComodato) {
        if (!json.equals("")) {
            try {
                ViewGroup container = findViewById(R.id.li_card_cliente);
                if (isDomicilio) {
                    findViewById(R.id.card_domicilio).setVisibility(View.VISIBLE);
                    container = findViewById(R.id.li_card_domicilio);
                    comodato.setDomicilioEntrega(json);
                    domicilioJson = json;
                    // Only the address result in onActivityResult passes true, so a new address is
                    // written to the draft at once.
                    if(refreshComodato){
                        saveComodato();
                    }
                } else {
                    findViewById(R.id.card_cliente).setVisibility(View.VISIBLE);
                    comodato.setFormNueCli(json);
                    clienteJson = json;
                }
                saveSelectionState();
                JSONObject jsonObject = new JSONObject(json);
                JSONObject step1 = jsonObject.getJSONObject("step1");
                JSONArray fields = step1.getJSONArray("fields");
                // Clearing the container first keeps a re-render from duplicating rows.
                container.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = 0; i < fields.length(); i++) {
                    View kvRow = inflater.inflate(R.layout.layout_key_value, null);
                    // getString throws when a field lacks "value" or "hint". The catch below then
                    // stops the loop, and the rows added so far remain.
                    String value = fields.optJSONObject(i).getString("value");
                    String label = fields.optJSONObject(i).getString("hint");
                    TextView txtKey = kvRow.findViewById(R.id.txt_key);
                    TextView txtValue = kvRow.findViewById(R.id.txt_value);
                    txtKey.setText(label + ":");
                    txtValue.setText(value);
                    container.addView(kvRow);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the last index whose adapter key equals value, or 0 when none matches. For keys ["",
     * "A", "B"], value "B" gives 2 and "Z" gives 0, the first entry. The spinner must use an
     * OptionSpinnerAdapter.
     */
    public final int positionOf(Spinner spinner, String value) {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinner.getAdapter();
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (adapter.getKey(i).equals(value)) {
                index = i;
            }
        }
        return index;
    }

    /** Hides the keyboard when a field loses its focus. */
    public final void showKeyboard() {
        // Called by the focus-loss listeners of the three text fields and before a form result is
        // rendered.
        HelperApp.hideKeyboard(this);
    }

    /**
     * The visualization setting chooses which class's statics receive the values; any result other
     * than "1" or "2" stores nothing. The field order here must match the restore block in
     * onCreate, which reads the same statics back.
     */
    public final void saveSelectionState() {
        switch (HelperApp.getVisualizacion(this, usuario.getPermisos().p_comodato_visualizacion, getResources().getConfiguration())) {
            case "1":
                ProductSelectionFragment.sIndexA = empresaIndex;
                ProductSelectionFragment.sIndexB = domicilioIndex;
                ProductSelectionFragment.sIndexC = condicionIndex;
                ProductSelectionFragment.sCodeA = fechaEntrega;
                ProductSelectionFragment.sCodeB = savedComment;
                ProductSelectionFragment.sCodeC = internalCommentSaved;
                ProductSelectionFragment.sIndexD = transportistaIndex;
                ProductSelectionFragment.sEmpty = clienteJson;
                ProductSelectionFragment.sCodeD = campoDinamicoValue;
                break;
            case "2":
                Wizard_order_2_pro_p1_comodato.lastCategory = empresaIndex;
                Wizard_order_2_pro_p1_comodato.lastBrand = domicilioIndex;
                Wizard_order_2_pro_p1_comodato.lastSupplier = condicionIndex;
                Wizard_order_2_pro_p1_comodato.codigoSeleccionado = fechaEntrega;
                Wizard_order_2_pro_p1_comodato.lastDiscountFilter = savedComment;
                Wizard_order_2_pro_p1_comodato.especieSeleccionada = internalCommentSaved;
                Wizard_order_2_pro_p1_comodato.lastSort = transportistaIndex;
                Wizard_order_2_pro_p1_comodato.selectedCode = clienteJson;
                Wizard_order_2_pro_p1_comodato.proveedorSeleccionado = campoDinamicoValue;
                break;
        }
    }

    /**
     * Copies the current spinner choices and text fields into the comodato and writes it as a
     * draft keyed by activityKey, clienteKey, user and company. Callers are the autosave timer,
     * address changes, address deletion and renderJsonFields.
     */
    public final void saveComodato() {
        syncEmpresa();
        syncSpinnerValues();
        comodato.setComment(etComment.getText().toString());
        comodato.setLabel1(etCampoDinamico.getText().toString());
        comodato.setComentarioInterno(etComentarioInterno.getText().toString());
        comodato.setSheepingDate(etFecha.getText().toString());
        helperApp.saveDraft("comodato", comodato, activityKey, clienteKey, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        saveSelectionState();
    }

    /**
     * res 0 is a first send, so the form is read into the model, the discount is cleared and the
     * product identifiers are trimmed; other values, such as 1 from the confirmation dialogs,
     * reuse the model as it is. An online send with fromPush false goes to ServiceDispatcher and
     * the reply arrives as a broadcast. Otherwise the comodato is stored as pending with a
     * notification and the preview opens.
     */
    public final void finalizeComodato(String comment, int res, boolean fromPush) {
        AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        if (res == 0) {
            comodato.setComment(etComment.getText().toString());
            comodato.setLabel1(etCampoDinamico.getText().toString());
            comodato.setComentarioInterno(etComentarioInterno.getText().toString());
            comodato.clearDiscount();
            // items must hold an integer string here, as it also must in onCreate.
            comodato.setTotalItems(Integer.parseInt(items));
            syncEmpresa();
            syncSpinnerValues();
            if (transportistas != null) {
                try {
                    // The selected searchable item's id is used as the index into transportistas.
                    // If that fails, the error is printed and codtra keeps its earlier value.
                    int idx = (int) spinnerTransportista.getSelectedItem().getId();
                    comodato.setCodtra(transportistas.get(idx).getIdentificador());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            comodato.setSheepingDate(etFecha.getText().toString());
            comodato.setIdentificador(comodato.getCliente().getIdentificador());
            for (GenericModel p : comodato.getProductMinModel()) {
                // Keeps the text before the first "_", so "123_4" becomes "123" and an identifier
                // without "_" is unchanged.
                p.setIdentificador(p.getIdentificador().split("_")[0]);
            }
        }
        comodato.setReenvio(res);
        comodato.setComServer(comment);
        comodato.setPendiente(fromPush ? "1" : "0");
        // Serialized after every setter above, so the JSON carries the resend flag, the server
        // comment and the pending state.
        String gson = new Gson().toJson(comodato);
        if (!mode.equals("Editar")) {
            // Stopping autosave here keeps the next tick from rewriting the draft that is deleted
            // on the following line.
            handler.removeCallbacks(rotateRunnable);
        }
        db.deleteReporte("comodato", clienteKey, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
        if (!fromPush && HelperApp.isOnline(this, true)) {
            progressDialog = new ProgressWaitDialog(this, "Comodato", true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            ServiceDispatcher service = new ServiceDispatcher(getApplicationContext());
            service.sendComodato(comodato, mode, gson, 0,-1);
        }
        else {
            // Uses the same placeholder as ComodatoResultReceiver when the comodato has no number
            // yet.
            String nombre = String.format("Comodato | %s", comodato.getNumero() != null && !comodato.getNumero().equals("") ? comodato.getNumero() : "(XXXX-XXXXXXXX)");
            String estado = String.format("%s | %s",comodato.getDate(),"Pendiente");
            int b = HelperApp.getNotificationId(comodato.getNumero());
            //delete same items
            db.deletePending(comodato.getIdInterno(),"","comodato",comodato.getEnable(),true);
            AppDatabase.insertPending(comodato.getIdInterno(), gson, "comodato", comodato.getDate(), mode);
            HelperApp.showNotification(getApplicationContext(), nombre, estado, b,R.color.noti_amarillo,false,comodato.getDate(),"comodato",mode,comodato.getEnable(),-1,"","", "",null, comodato);
            this.btnNext.loadingSuccessful();
            btnNext.setEnabled(true);
            btnNext.setClickable(true);
            if(fromPush){
                Toast.makeText(this,"El comodato se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + getString(R.string.app_name2) + " detecte la conectividad necesaria para hacerlo.",Toast.LENGTH_LONG).show();
            }
            // fromPush is passed to the preview as its "share" extra.
            openPreview(fromPush);
        }
    }


    /**
     * Writes the address key into sheepingAddress. For any key other than "0", the label also goes
     * into domicilioEntrega, while key "0" (the new-address entry) leaves domicilioEntrega holding
     * the form JSON. A missing adapter or an exception clears both fields. The condition key is
     * handled the same way and is cleared to "".
     */
    public final void syncSpinnerValues() {
        OptionSpinnerAdapter adapterA = (OptionSpinnerAdapter) spinnerAddress.getAdapter();
        OptionSpinnerAdapter adapterB = (OptionSpinnerAdapter) spinnerCondicion.getAdapter();
        if (adapterA != null) {
            String key = adapterA.getKey(spinnerAddress.getSelectedItemPosition());
            try {
                comodato.setSheepingAddress(key);
                if(!key.equals("0")) comodato.setDomicilioEntrega(adapterA.getLabel(spinnerAddress.getSelectedItemPosition()));
            } catch (Exception e) {
                comodato.setSheepingAddress("");
                comodato.setDomicilioEntrega("");
            }
        }
        else {
            comodato.setSheepingAddress("");
            comodato.setDomicilioEntrega("");
        }
        if (adapterB != null) {
            try {comodato.setCondition(adapterB.getKey(spinnerCondicion.getSelectedItemPosition()));
            } catch (Exception e) {
                comodato.setCondition("");
            }
        }
        else comodato.setCondition("");
    }

    /**
     * Fills the address spinner. A null list is read from local storage through helperApp, and an
     * empty list leaves the section hidden.
     */
    @Override
    public final void onDomiciliosLoaded(ArrayList<GenericModel> domicilios) {
        if(domicilios == null) domicilios = helperApp.getDomicilios(cliente.getIdentificador(),usuario.getPermisos().codigoempresa);
        if (domicilios.size() > 0) {
            findViewById(R.id.li_domicilio).setVisibility(View.VISIBLE);
            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.addEntries(HelperApp.getKeys(domicilios), HelperApp.getValues(domicilios));
            spinnerAddress.setAdapter(adapter);
            // Selection priority: the saved index first, then the first entry when the comodato
            // has no address, otherwise the entry matching the comodato's address key.
            if (domicilioIndex != -1) {
                spinnerAddress.setSelection(domicilioIndex);
            } else if (comodato.getSheepingAddress().equals("")) {
                spinnerAddress.setSelection(0);
            } else {
                spinnerAddress.setSelection(positionOf(spinnerAddress, comodato.getSheepingAddress()));
            }
            if (StringViewUtils.charEquals(solicitarFlags,0, "2")) {
                ((TextView) findViewById(R.id.tvDomicilioDeEntrega)).setText("DOMICILIO DE ENTREGA *");
            }
            // When flag 6 is "1" and either the comodato's address holds form JSON or a new
            // address exists, that JSON is rendered and the "0" entry is selected. The comodato's
            // value is preferred unless it is empty.
            if(solicitarFlags.length() > 6 && StringViewUtils.charEquals(solicitarFlags,6,"1") && ((comodato.getDomicilioEntrega().contains("step1") && comodato.getDomicilioEntrega().contains("fields")) || !domicilioJson.equals(""))){
                String json = comodato.getDomicilioEntrega().equals("") ? domicilioJson : comodato.getDomicilioEntrega();
                renderJsonFields(json,true, false);
                // positionOf returns 0 when no "0" key exists, so this falls back to the first
                // entry.
                domicilioIndex = positionOf(spinnerAddress, "0");
                spinnerAddress.setSelection(domicilioIndex);
                saveSelectionState();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_4_fin);
        Intent intent = getIntent();
        activityKey = getComponentName().getShortClassName().toLowerCase();
        this.cliente = intent.getParcelableExtra("cliente");
        this.productos = intent.getParcelableArrayListExtra("productsMin");
        this.usuario = intent.getParcelableExtra("usuario");
        this.comodato = intent.getParcelableExtra("comprobante padre");
        this.total = intent.getStringExtra("total");
        this.items = intent.getStringExtra("items");
        this.bonifica = intent.getDoubleExtra("bonifica", 0);

        this.bonificaPrice = intent.getDoubleExtra("bonificaprice", 0);
        this.modifBonifica = intent.getIntExtra("modifbonifica", 0);
        this.mode = intent.getStringExtra("mode");
        // Any mode other than "Editar" becomes "Enviar".
        this.mode = mode.equals("Editar") ? mode : "Enviar";
        this.isAcopio = intent.getBooleanExtra("isacopio", false);
        String mensajeTxt = intent.getStringExtra("mensajetxt");
        this.home = intent.getIntExtra("home", 0);
        try {
            // Builds a summary such as "1 Producto " followed by the price-list line, using
            // "Nuevo" for a client without an identifier. If items is not an integer, the error is
            // printed and the label keeps its layout text.
            String resumen = items + (Integer.parseInt(items) == 1 ? " Producto" : " Productos") + " ";
            if (cliente.getIdentificador().equals("")) {
                resumen += String.format(getString(R.string.str_lista_de_precios2), "Nuevo", cliente.getListapre());
            } else {
                resumen += String.format(getString(R.string.str_lista_de_precios2), cliente.getIdentificador(), cliente.getName());
            }
            ((TextView) findViewById(R.id.estado)).setText(resumen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.ic_info2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the totals per product. Example: bonus 10%, final price 100, 2 boxes,
                // IVA 21 gives subtotal 200 and bonus 10 per unit (20 in total). The IVA is 21% of
                // 90, that is 18.9 per unit or 37.8 in total, and the net is 180.
                View view = LayoutInflater.from(Wizard_order_4_fin_comodato.this).inflate(R.layout.dialog_infototal, null);
                TextView total = view.findViewById(R.id.preview_total);
                TextView bonifica = view.findViewById(R.id.bonificaporc_txt);
                TextView bonificaporc = view.findViewById(R.id.preview_bonificaporc);
                TextView items = view.findViewById(R.id.preview_items);
                TextView subtotal = view.findViewById(R.id.preview_subtotal);
                TextView neto = view.findViewById(R.id.preview_neto);
                TextView impinterno = view.findViewById(R.id.preview_impinternos);
                TextView impiva21 = view.findViewById(R.id.preview_iva21_imp);
                String clienteConfig = AppDatabase.getInstance(Wizard_order_4_fin_comodato.this).getClienteConfig(usuario.getPermisos().codigoempresa);
                int layoutBehaviour;
                // Layout 1 ("clientealfa") shows internal taxes. Layout 2 ("cliente beta" or
                // "cliente gamma") hides the bonus and IVA rows. Layout 0 covers everything else.
                if (clienteConfig.contains("clientealfa")) {
                    layoutBehaviour = 1;
                } else if (!clienteConfig.contains("cliente beta") && !clienteConfig.contains("cliente gamma")) {
                    layoutBehaviour = 0;
                } else {
                    StringViewUtils.setViewsVisibility(view, R.id.libon, View.GONE, R.id.li_iva, View.GONE);
                    layoutBehaviour = 2;
                }
                ///calcular total
                double bonifica2 = Wizard_order_4_fin_comodato.this.bonifica;
                double bonificaPorcTotal = 0;
                double subtotalTotal = 0;
                double impinternosTotal = 0;
                double impivaTotal = 0;
                for (ProductMinModel p : productos) {
                    boolean gratis = p.getDescuentos().contains("100%");
                    double cantidad = Double.parseDouble(p.getBulto()); //bultos
                    double precioconiva = Double.parseDouble(p.getPreciolista());
                    double dto = p.getDto();
                    double dto1 = p.getDto1();
                    double dto2 = p.getDto2();
                    double dto3 = p.getDto3();
                    double dto4 = p.getDto4();
                    String desprea = p.getDesprea();
                    double dtopromo = p.getDtopromo();
                    // The first element returned by applyDiscounts is deducted from the list price
                    // to give the unit price after discounts.
                    double precioFinal = precioconiva-HelperApp.applyDiscounts(Wizard_order_4_fin_comodato.this,precioconiva,dto,dto1,dto2,dto3,dto4,desprea,dtopromo)[0];
                    subtotalTotal = (subtotalTotal+(precioFinal)*cantidad);
                    double bonificaporcInd = bonifica2/100*(precioFinal);
                    // Products with apboni "0" are left out of the bonus, so their IVA is computed
                    // on the full final price.
                    if (p.getApboni().equals("0")) bonificaporcInd = 0;
                    bonificaPorcTotal = (bonificaPorcTotal+bonificaporcInd*cantidad);
                    // Internal taxes count only for layout 1 or the test environment. They are
                    // skipped for free products (a discount containing "100%") and when
                    // getImpinternos is -1.
                    if ((layoutBehaviour == 1 || clienteConfig.contains("entornoprueba")) && (!gratis && p.getImpinternos() != -1)) {
                        impinternosTotal = (impinternosTotal+(p.getImpinternos()*cantidad));
                    }
                    double porcentaje = precioFinal-bonificaporcInd;
                    porcentaje = p.getIva()/100.0*porcentaje;
                    impivaTotal = (impivaTotal+(porcentaje*cantidad));
                }
                StringViewUtils.setViewsVisibility(view, R.id.li_subtotal, View.VISIBLE, R.id.li_neto, View.VISIBLE);
                if (layoutBehaviour == 1 || clienteConfig.contains("entornoprueba")) {
                    view.findViewById(R.id.li_impinterno).setVisibility(View.VISIBLE);
                    impinterno.setText("$"+ HelperApp.formatNumber(Wizard_order_4_fin_comodato.this, impinternosTotal));
                }
                double netoTotal = subtotalTotal-bonificaPorcTotal;
                subtotal.setText("$"+HelperApp.formatNumber(Wizard_order_4_fin_comodato.this,subtotalTotal));
                neto.setText("$"+ HelperApp.formatNumber(Wizard_order_4_fin_comodato.this, netoTotal));
                impiva21.setText("$"+ HelperApp.formatNumber(Wizard_order_4_fin_comodato.this, impivaTotal));
                items.setText(Wizard_order_4_fin_comodato.this.items);
                // A zero bonus hides the bonus row; otherwise "%s" in the label's text is replaced
                // with the formatted percentage.
                if (bonifica2 == 0){view.findViewById(R.id.libon).setVisibility(View.GONE);}
                else{
                    bonifica.setText(bonifica.getText().toString().replace("%s", HelperApp.formatNumber(Wizard_order_4_fin_comodato.this, bonifica2)));
                    bonificaporc.setText("$"+ HelperApp.formatNumber(Wizard_order_4_fin_comodato.this, bonificaPorcTotal));
                }
                total.setText("$"+ Wizard_order_4_fin_comodato.this.total);
                AlertDialog.Builder builder = new AlertDialog.Builder(Wizard_order_4_fin_comodato.this);
                builder.setView(view);
                builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(Wizard_order_4_fin_comodato.this, "Información",false,false));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.txt_bonificacion_info_btn1), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.show();
                TextView messageView = alertDialog.findViewById(android.R.id.message);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageView.setTypeface(Typeface.DEFAULT);
            }
        });
        findViewById(R.id.ic_info_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.showMessage(Wizard_order_4_fin_comodato.this, "Cantidad de items (sku) distintos que forman parte del comodato");
            }
        });

        findViewById(R.id.ic_info_cantidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.showMessage(Wizard_order_4_fin_comodato.this, "Cantidad total de items (sku) que forman parte del comodato");
            }
        });
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order and only the first failure is reported. A required
                // spinner counts as empty at position 0, the placeholder entry.
                boolean error = false;

                if (StringViewUtils.charEquals(solicitarFlags,2, "2") && spinnerEmpresas.getSelectedItemPosition() == 0) {
                    Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe seleccionar una empresa.", Toast.LENGTH_LONG).show();
                    error = true;
                } else if (StringViewUtils.charEquals(solicitarFlags,0, "2") && spinnerAddress.getSelectedItemPosition() == 0) {
                    Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe seleccionar un domicilio de entrega.", Toast.LENGTH_LONG).show();
                    error = true;
                } else if (StringViewUtils.charEquals(solicitarFlags,1, "2") && spinnerCondicion.getSelectedItemPosition() == 0) {
                    Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe seleccionar una condición de venta.", Toast.LENGTH_LONG).show();
                    error = true;
                } else if (StringViewUtils.charEquals(solicitarFlags, 3, "2") && (etFecha.getText().length() == 0 || (etFecha.getText().length() != 10 && !etFecha.getText().toString().matches("^[0-9]{2}-[0-9]{2}-[0-9]{4}")))) {
                    Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe ingresar una fecha de entraga válida.", Toast.LENGTH_LONG).show();
                    error = true;
                } else if(solicitarFlags.length() > 4 && StringViewUtils.charEquals(solicitarFlags,4, "2") && spinnerTransportista.getSelectedItemPosition() == 0){
                    Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe seleccionar un transportista.", Toast.LENGTH_LONG).show();
                    error = true;
                } else if(solicitarFlags.length() > 5 && StringViewUtils.charEquals(solicitarFlags,5, "2") && adaptadores.UiHelpers.textEquals(etCampoDinamico,"")){
                    AppDatabase db = AppDatabase.getInstance(Wizard_order_4_fin_comodato.this);
                    String key = db.getConfigValue("LABELINPUTCOM", usuario.getPermisos().codigoempresa);
                    Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe ingresar " + key + ".", Toast.LENGTH_LONG).show();
                    error = true;
                } else {
                    //Check address
                    OptionSpinnerAdapter adapterA = (OptionSpinnerAdapter) spinnerAddress.getAdapter();
                    // Having the new-address entry "0" selected while flag 6 is on but no form has
                    // been filled counts as missing.
                    if (adapterA != null && domicilioJson.equals("") && adapterA.getKey(spinnerAddress.getSelectedItemPosition()).equals("0") && solicitarFlags.length() > 6 && StringViewUtils.charEquals(solicitarFlags,6,"1")) {
                        Toast.makeText(Wizard_order_4_fin_comodato.this, "Debe cargar un nuevo domicilio o elegir otro de la lista.", Toast.LENGTH_LONG).show();
                        error = true;
                    } else {
                        SendConfirmDialog dialog = new SendConfirmDialog(Wizard_order_4_fin_comodato.this,
                                comodato, usuario, btnNext, "", true);
                        dialog.callback = new ComodatoResultCallback(Wizard_order_4_fin_comodato.this);
                        dialog.show();
                    }
                }
                // The button enters its loading state whenever validation passed, that is, when
                // the confirmation dialog opened. finalizeComodato or the result receiver restores
                // it.
                if (!error) {
                    btnNext.setEnabled(false);
                    btnNext.setClickable(false);
                    btnNext.startLoading();
                }
            }
        });

        //region Toolbar y definiciones globales
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Comodato");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ReturnResultClickListener(this));
        helperApp = new HelperApp(this);
        // For a new client the identifier is empty, so idweb keys drafts and reports instead.
        clienteKey = cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador();
        ((TextView) findViewById(R.id.items)).setText("Items: " + items);
        findViewById(R.id.tvTotal).setVisibility(View.GONE);
        findViewById(R.id.ic_info2).setVisibility(View.GONE);
        //endregion
        HelperApp app = new HelperApp(this);
        //Si viene de nuevo, genera el comodato
        if (comodato == null) {
            comodato = new ComodatoModel();
        }
        // A comodato without a number is treated as new, which allows defaults to apply to the
        // company and carrier.
        isNew = comodato.getNumero() == null || comodato.getNumero().equals("");
        comodato.setMensaje(mensajeTxt);
        //Restaura el estado guardado
        switch (HelperApp.getVisualizacion(this, usuario.getPermisos().p_comodato_visualizacion, getResources().getConfiguration())) {
            // Mirrors saveSelectionState. domicilioJson is reset because it is not kept in the
            // statics.
            case "1":
                empresaIndex = ProductSelectionFragment.sIndexA;
                domicilioIndex = ProductSelectionFragment.sIndexB;
                condicionIndex = ProductSelectionFragment.sIndexC;
                fechaEntrega = ProductSelectionFragment.sCodeA;
                savedComment = ProductSelectionFragment.sCodeB;
                internalCommentSaved = ProductSelectionFragment.sCodeC;
                transportistaIndex = ProductSelectionFragment.sIndexD;
                clienteJson = ProductSelectionFragment.sEmpty;
                campoDinamicoValue = ProductSelectionFragment.sCodeD;
                domicilioJson = "";
                break;
            case "2":
                empresaIndex = Wizard_order_2_pro_p1_comodato.lastCategory;
                domicilioIndex = Wizard_order_2_pro_p1_comodato.lastBrand;
                condicionIndex = Wizard_order_2_pro_p1_comodato.lastSupplier;
                fechaEntrega = Wizard_order_2_pro_p1_comodato.codigoSeleccionado;
                savedComment = Wizard_order_2_pro_p1_comodato.lastDiscountFilter;
                internalCommentSaved = Wizard_order_2_pro_p1_comodato.especieSeleccionada;
                transportistaIndex = Wizard_order_2_pro_p1_comodato.lastSort;
                clienteJson = Wizard_order_2_pro_p1_comodato.selectedCode;
                campoDinamicoValue = Wizard_order_2_pro_p1_comodato.proveedorSeleccionado;
                domicilioJson = "";
                break;
        }
        //EMPRESAS
        spinnerEmpresas = findViewById(R.id.spinnerEmpresas);
        spinnerTransportista = findViewById(R.id.spinnertransportista);
        solicitarFlags = usuario.getPermisos().p_comodato_solicitar;
        if (!StringViewUtils.charEquals(solicitarFlags,2, "0")) {
            ArrayList<GenericModel> empresas = app.getEmpresas(usuario.getPermisos().codigoempresa);
            if (empresas.size() > 0) {
                findViewById(R.id.li_empresas).setVisibility(View.VISIBLE);
                OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter.addEntries(HelperApp.getKeys(empresas), HelperApp.getValues(empresas));
                spinnerEmpresas.setAdapter(adapter);
                // A comodato without an internal company code looks up key "0".
                String _codigo = comodato.getEmpresaInterna().equals("") ? "0" : comodato.getEmpresaInterna();
                if (empresaIndex != -1) {
                    spinnerEmpresas.setSelection(empresaIndex);
                } else if (isNew) {
                    //check if empresas default
                    try {
                        // With EMPRESADEFECTO on, index 1 (the first entry after position 0) is
                        // selected. Exceptions are swallowed and leave the spinner's default
                        // selection.
                        boolean empresasDefecto = AppDatabase.getInstance(this).isConfigEnabled("EMPRESADEFECTO", usuario.getPermisos().codigoempresa);
                        if (empresasDefecto) {
                            spinnerEmpresas.setSelection(1);
                        } else {
                            spinnerEmpresas.setSelection(positionOf(spinnerEmpresas, _codigo));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    spinnerEmpresas.setSelection(positionOf(spinnerEmpresas, _codigo));
                }
                if (StringViewUtils.charEquals(solicitarFlags,2, "2")) {
                    ((TextView) findViewById(R.id.tvEmpresas)).setText("EMPRESA *");
                }
            }
        }
        spinnerAddress = findViewById(R.id.spinnerAddress);
        spinnerCondicion = findViewById(R.id.spinnerCondicionVenta);
        //DOMICILIOS
        if (!StringViewUtils.charEquals(solicitarFlags,0, "0")) {
            // For a new client the addresses come from its own DomicilioEntregaModel list.
            // onDomiciliosLoaded runs inside the loop, so the adapter is rebuilt after each
            // address and ends with the full list; an empty list never calls it.
            if (cliente.getIdentificador().equals("")) {
                ArrayList<GenericModel> models = new ArrayList<>();
                for (DomicilioEntregaModel dom : cliente.getDomicilioEntregaModel()) {
                    GenericModel model = new GenericModel();
                    model.setIdentificador(dom.getCodigo());
                    model.setName(dom.getDomicilio() + "-" + dom.getLocalidad());
                    models.add(model);
                    onDomiciliosLoaded(models);
                }
            } else {
                // For an existing client, address loading is handed to HelperApp.
                app.cargarDomicilios(usuario.getIdUsuario(), cliente.getIdentificador(), usuario.getPermisos().codigoempresa);
            }
        }

        //CONDICIÓN DE VENTA
        if (!StringViewUtils.charEquals(solicitarFlags,1,"0")) {
            //get conditions from bbdd
            if (cliente.getCondicion() != null) {
                String query = usuario.getPermisos().codigoempresa;
                ArrayList<GenericModel> condicionesVenta = GenericModel.fromCursor(AppDatabase.getInstance(app.context).getConditions(query), "condition");
                if (condicionesVenta.size() > 0) {
                    findViewById(R.id.li_condicion).setVisibility(View.VISIBLE);
                    OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // An empty entry is placed at position 0, so index 0 means no condition; the
                    // required check treats it as missing. With two conditions the keys are "",
                    // c1, c2.
                    String[] codigos = new String[condicionesVenta.size() + 1];
                    codigos[0] = "";
                    for (int i = 0; i < condicionesVenta.size(); i++)
                        codigos[i + 1] = condicionesVenta.get(i).getIdentificador();
                    String[] names = new String[condicionesVenta.size() + 1];
                    names[0] = "";
                    for (int i = 0; i < condicionesVenta.size(); i++)
                        names[i + 1] = condicionesVenta.get(i).getName();
                    adapter.addEntries(codigos, names);
                    spinnerCondicion.setAdapter(adapter);
                    // Selection priority: the saved index, then the client's default condition
                    // when the comodato has none, otherwise the comodato's condition.
                    if (condicionIndex != -1) {
                        spinnerCondicion.setSelection(condicionIndex);
                    } else if (comodato.getCondition().equals("")) {
                        if (cliente.getCondicion().equals("")) spinnerCondicion.setSelection(0);
                        else
                            spinnerCondicion.setSelection(positionOf(spinnerCondicion, cliente.getCondicion()));
                    } else
                        spinnerCondicion.setSelection(positionOf(spinnerCondicion, comodato.getCondition()));
                    if (StringViewUtils.charEquals(solicitarFlags,1, "2")) {
                        ((TextView) findViewById(R.id.tvCondicionVenta)).setText("CONDICIÓN DE VENTA *");
                    }
                }
            }
        }
        // Carriers and the extra field are only offered to existing clients.
        if (!cliente.getIdentificador().equals("")) {
            // Carriers are loaded only for existing clients whose flag 4 is not "0".
            if (solicitarFlags.length() > 4 && !StringViewUtils.charEquals(solicitarFlags, 4, "0")) {
                transportistas = app.getTransportistas(usuario.getPermisos().codigoempresa);
                if (transportistas.size() > 0) {
                    findViewById(R.id.li_transportista).setVisibility(View.VISIBLE);
                    spinnerTransportista.setItems(HelperApp.toSearchableItems(transportistas));
                    String _codigo = comodato.getCodtra().equals("") ? "0" : comodato.getCodtra();
                    if (transportistaIndex != -1) {
                        spinnerTransportista.setSelection(transportistaIndex);
                    } else {
                        if (isNew) {
                            try {
                                // For a new comodato, the client's carrier code overrides the
                                // fallback when it is non-empty; exceptions keep the fallback.
                                _codigo = cliente.getCodtra().equals("") ? _codigo : cliente.getCodtra();
                            } catch (Exception e) { //No hay códigos default
                            }
                        }
                        int position = HelperApp.indexOfCode(_codigo, transportistas);
                        spinnerTransportista.setSelection(position);
                    }
                    if (StringViewUtils.charEquals(solicitarFlags,4, "2")) {
                        ((TextView) findViewById(R.id.tvtransportista)).setText("TRANSPORTISTAS *");
                    }
                }
            }
        }
        etCampoDinamico = findViewById(R.id.etCampoDinamico);
        if (!cliente.getIdentificador().equals("") && solicitarFlags.length() > 5 && !StringViewUtils.charEquals(solicitarFlags,5, "0")) {
            findViewById(R.id.li_campodinamico).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvCampoDinamico)).setText(AppDatabase.getInstance(this).getConfigValue("LABELINPUTCOM", usuario.getPermisos().codigoempresa).toUpperCase());
            String tipoCampo = AppDatabase.getInstance(this).getConfigValue("LABELINPUTCOMTIPO", usuario.getPermisos().codigoempresa);
            if (tipoCampo.equals("0")) {
                etCampoDinamico.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (tipoCampo.equals("1")) {
                etCampoDinamico.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else {
            findViewById(R.id.li_campodinamico).setVisibility(View.GONE);
        }

        //Fecha de entrega
        etFecha = findViewById(R.id.tvDateValue);
        // Blocking the long press stops text selection on the date field. Together with
        // setShowSoftInputOnFocus(false), this means the date only comes from the picker.
        etFecha.setOnLongClickListener(new ConsumeLongClickListener());
        // The sentinel "-1" means no date was saved on this screen, so the comodato's stored date
        // is used.
        if (!fechaEntrega.equals("-1")) {
            etFecha.setText(fechaEntrega);
        } else {
            etFecha.setText(comodato.getSheepingDate());
        }
        if (!StringViewUtils.charEquals(solicitarFlags,3, "0")) {
            findViewById(R.id.li_fecha).setVisibility(View.VISIBLE);
            etFecha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Activity activity = Wizard_order_4_fin_comodato.this;
                    // The picker reports back through onValueSelected, which ignores dates it
                    // marks invalid.
                    Bundle b = new Bundle();
                    b.putBoolean("date", true);
                    b.putBoolean("validate", true);
                    b.putBoolean("anterior", true);
                    DateTimePickerFragment dialog = new DateTimePickerFragment();
                    dialog.setArguments(b);
                    dialog.show(activity.getFragmentManager(), "Fecha de Entrega");
                }
            });
            etFecha.setShowSoftInputOnFocus(false);
            if (StringViewUtils.charEquals(solicitarFlags,3, "2")) {
                ((TextView) findViewById(R.id.tvFecha)).setText("FECHA DE ENTREGA *");
            }

        }
        if (cliente.getIdentificador().equals("")) {
            // For a new client the saved client form is shown, and add_cliente opens FORMCOMODATO
            // with request code 2, which onActivityResult handles.
            renderJsonFields(comodato.getFormNueCli().equals("") ? clienteJson : comodato.getFormNueCli(), false, false);
            findViewById(R.id.li_cliente).setVisibility(View.VISIBLE);
            findViewById(R.id.add_cliente).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelperApp.openJsonFormActivity(Wizard_order_4_fin_comodato.this, usuario.getPermisos().codigoempresa, "FORMCOMODATO", 2);
                }
            });
        } else {
            findViewById(R.id.li_cliente).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tvTotal)).setText("TOTAL: $" + total);
        etComment = findViewById(R.id.tvComment);
        etComentarioInterno = findViewById(R.id.comentariointerno);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is copied into the statics, so the text survives leaving and
                // re-entering this step.
                commentText = etComment.getText().toString();
                savedComment = commentText;
                saveSelectionState();
            }
        });
        etCampoDinamico.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                campoDinamicoValue = etCampoDinamico.getText().toString();
                saveSelectionState();
            }
        });
        // For role "2" the internal comment is hidden and gets no watcher, so internalCommentSaved
        // keeps whatever was restored.
        if (usuario.getRol().equals("2")) {
            etComentarioInterno.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        } else {
            etComentarioInterno.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    internalCommentText = etComentarioInterno.getText().toString();
                    internalCommentSaved = internalCommentText;
                    saveSelectionState();
                }
            });
        }
        ArrayList<ProductMinModel> listaProd = productos;
        ProductMinModel[] lista = listaProd.toArray(new ProductMinModel[listaProd.size()]);
        String clienteConfig = AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().codigoempresa);
        // The boxes line appears only for the "opcion1" config or the test environment.
        if (clienteConfig.contains("opcion1") || clienteConfig.contains("entornoprueba")) {
            findViewById(R.id.cajas).setVisibility(View.VISIBLE);
            TextView cajastv = findViewById(R.id.cajas);
            adaptadores.UiHelpers.appendToView(new StringBuilder("Cajas: "), HelperApp.getBoxesText(Wizard_order_4_fin_comodato.this, lista), cajastv);
        }
        TextView cantidadtv = findViewById(R.id.cantidad);
        adaptadores.UiHelpers.appendToView(new StringBuilder("Cantidad: "), HelperApp.getTotalQuantity(Wizard_order_4_fin_comodato.this, lista), cantidadtv);

        //region Set more fields:
        String idInterno;
        // An existing idInterno is kept; otherwise the current time in "yyyy-MM-dd HH:mm:ss" is
        // used. finalizeComodato relies on this value to replace pending rows.
        if (comodato != null && !comodato.getIdInterno().equals("")) {
            idInterno = comodato.getIdInterno();
        } else {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            idInterno = sdf.format(cal.getTime());
        }
        comodato.setIdInterno(idInterno);
        comodato.setProductMinModel(lista);
        // Converts the grouped display total to a decimal string: "1.234,56" becomes "1234,56" and
        // then "1234.56".
        String _total = total.replace(".", "");
        _total = _total.replaceAll(",", ".");
        comodato.setTotalCost(_total);
        comodato.setTotalItems(lista.length);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The date is reset to the current time each time this screen is created.
        comodato.setDate(sdf.format(cal.getTime()));
        comodato.setCliente(cliente);
        comodato.setUsuario(usuario);
        comodato.setEmpresa(usuario.getPermisos().codigoempresa);
        comodato.setBonifica(String.valueOf(bonifica));
        comodato.setBonificaPrice(String.valueOf(HelperApp.round(Wizard_order_4_fin_comodato.this, bonificaPrice)));
        comodato.setModifBonifica(modifBonifica);
        // The text watchers are already attached, so these setText calls fire them and store the
        // same values again through saveSelectionState.
        if (!savedComment.equals("-1")) {
            etComment.setText(savedComment);
        } else {
            etComment.setText(comodato.getComment());
        }
        if (!campoDinamicoValue.equals("-1")) {
            etCampoDinamico.setText(campoDinamicoValue);
        } else {
            etCampoDinamico.setText(comodato.getLabel1());
        }
        if (!internalCommentSaved.equals("-1")) {
            etComentarioInterno.setText(internalCommentSaved);
        } else {
            etComentarioInterno.setText(comodato.getComentarioInterno());
        }
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    showKeyboard();
                }
            }
        });

        etCampoDinamico.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    showKeyboard();
                }
            }
        });

        etComentarioInterno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    showKeyboard();
                }
            }
        });

        spinnerEmpresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                empresaIndex = i;
                saveSelectionState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first event only records the index. Afterwards, choosing "0" with flag 6
                // opens DOMIFORM (request 99); choosing another entry while a new address exists
                // asks whether to delete it; any other choice saves the draft.
                if (domicilioSelectionReady) {
                    OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinnerAddress.getAdapter();
                    if (adapter != null) {
                        try {
                            if (adapter.getKey(spinnerAddress.getSelectedItemPosition()).equals("0") && solicitarFlags.length() > 6
                                    && String.valueOf(solicitarFlags.charAt(6)).equals("1")) {
                                HelperApp.openJsonFormActivity(Wizard_order_4_fin_comodato.this, usuario.getPermisos().codigoempresa, "DOMIFORM", 99);
                                domicilioIndex = i;
                                saveSelectionState();
                            } else {
                                if(!domicilioJson.equals("")){
                                    confirmDeleteDomicilio(i);
                                }else{
                                    domicilioIndex = i;
                                    saveComodato();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    domicilioIndex = i;
                    saveSelectionState();
                }
                domicilioSelectionReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerCondicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                condicionIndex = i;
                saveSelectionState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerTransportista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips the event produced when the spinner is first set up, so only user choices
                // update transportistaIndex.
                if (!transportistaInit) {
                    try {
                        // As in finalizeComodato, the searchable item's id serves as the index.
                        int idx = (int) spinnerTransportista.getSelectedItem().getId();
                        transportistaIndex = idx;
                        saveSelectionState();
                    } catch (Exception e) {
                    }
                }
                transportistaInit = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //Listeners for labels
        findViewById(R.id.tvEmpresas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerEmpresas.performClick();
            }
        });
        findViewById(R.id.tvDomicilioDeEntrega).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerAddress.performClick();
            }
        });
        findViewById(R.id.tvCondicionVenta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerCondicion.performClick();
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String result = matches.get(0);
                throw new NullPointerException();
            } else if (requestCode == 99) { //domicilios
                if (data != null) {
                    showKeyboard();
                    renderJsonFields(data.getStringExtra("json"),true, true);
                }
            } else if (requestCode == 2) { //clientes
                if (data != null) {
                    showKeyboard();
                    renderJsonFields(data.getStringExtra("json"),false, false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        AppDatabase db = AppDatabase.getInstance(this);
        String clienteConfig = db.getClienteConfig(usuario.getPermisos().codigoempresa);
        // The current-account item is hidden when the config equals "clientedelta" exactly, and
        // also for clients without an identifier; the search items are always hidden.
        if (clienteConfig.equals("clientedelta")) {
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem menuItem = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(usuario, menuItem);
        }
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_search, false, R.id.action_search_code,false);
        if (cliente.getIdentificador().equals("")) menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back hands the edited comodato to the previous step as "comprobante padre" with
            // RESULT_OK before finishing.
            Intent intent = new Intent();
            intent.putExtra("comprobante padre", comodato);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void onModelsLoaded(ArrayList<GenericModel> arrayList) {
    }

    public final void onDomiciliosEntregaLoaded(ArrayList<DomicilioEntregaModel> arrayList) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_cuentacorriente) {
            // Home opens the alternate home when HelperApp reports one in use, otherwise the
            // standard home for the user's screen type.
            if (item.getItemId() == R.id.action_home) {
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, usuario);
                } else {
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                }

            }
        } else {
            // The current-account item opens FichaActivity for this client with "from" set to -1.
            Intent intent = new Intent(this, FichaActivity.class);
            intent.putExtra("usuario", usuario);
            intent.putExtra("cliente", cliente);
            intent.putExtra("from", -1);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onValueSelected(String date, boolean isvalid) {
        if (isvalid) {
            fechaEntrega = date;
            etFecha.setText(date);
            saveSelectionState();
        }
    }

    /**
     * Stores the selected company key in the comodato. If reading the key fails, empresaInterna
     * keeps its earlier value.
     */
    public final void syncEmpresa() {
        OptionSpinnerAdapter adapterA = (OptionSpinnerAdapter) spinnerEmpresas.getAdapter();
        if (adapterA != null) {
            try {
                String key = adapterA.getKey(spinnerEmpresas.getSelectedItemPosition());
                comodato.setEmpresaInterna(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Yes clears the new address, keeps the chosen index, saves the draft and hides the card. No
     * resets domicilioSelectionReady and restores the previous index, so the selection event that
     * follows only records it instead of asking again.
     */
    public final void confirmDeleteDomicilio(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Existe un nuevo domicilio creado previamente.\n¿Desea eliminarlo?");
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información",false,false));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.dialog_update_2_btn1), new DialogInterface.OnClickListener() { // ok
            public void onClick(DialogInterface dialog, int id) {
                comodato.setDomicilioEntrega("");
                comodato.setSheepingAddress("");
                domicilioIndex = position;
                domicilioJson = "";
                saveComodato();
                findViewById(R.id.card_domicilio).setVisibility(View.GONE);
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_update_2_btn2), new DialogInterface.OnClickListener() { //no
            public void onClick(DialogInterface dialog, int id) {
                domicilioSelectionReady = false;
                spinnerAddress.setSelection(domicilioIndex);
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        messageView.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,new IntentFilter("Generar Comodato"));
        if (!mode.equals("Editar")) {
            // The first autosave runs three seconds after the activity resumes.
            handler.postDelayed(rotateRunnable, 3000);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        if(!mode.equals("Editar")) {
            handler.removeCallbacks(rotateRunnable);
        }
    }

    public final void openPreview(boolean fromPush) {
        Intent intent = new Intent(getApplicationContext(), ComodatoPreview.class);
        // CLEAR_TOP means that if the preview is already in the back stack, the activities above
        // it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Para limpiar el top
        intent.putExtra("comprobante padre", comodato);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("isacopio", isAcopio);
        intent.putExtra("share", fromPush);
        intent.putExtra("home", home);
        // Sets a flag on the class used by the current visualization setting; "1" and "2" each set
        // a different class's flag.
        switch (HelperApp.getVisualizacion(this, usuario.getPermisos().p_comodato_visualizacion, getResources().getConfiguration())) {
            case "1":
                ProductSelectionFragment.sFlag = true;
                break;
            case "2":
                Wizard_order_2_pro_p1_comodato.resumeReset = true;
                break;
        }
        startActivity(intent);
    }
}
