/*
 * Edits one electronic cheque in a receipt's payment list, then sends every list back to the
 * calling screen. onCreate reads per-company settings from the appconfig table and the user's
 * permissions, and uses them to decide which fields are shown and which are mandatory. It then
 * unpacks each payment list from the launching Intent and, when editing, fills the form from the
 * chosen cheque. Focus listeners flag errors as the user leaves a field, and validateForm repeats
 * those checks and looks for a cheque already entered for the same bank before saveCheque writes
 * the form into a model. Both saveCheque and the back arrow forward all lists to the next screen
 * with CLEAR_TOP and then finish this screen.
 */
package com.gartevik.glisergo;

import ocr.cheques.OcrCaptureActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import adaptadores.DialogActionListener;
import adaptadores.UiHelpers;
import dialogs.AttachPreviewDialog;
import dialogs.FilterDateTimePickerFragment;
import helper.AppDatabase;
import helper.HelperApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import modelos.BancoModel;
import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.DescuentoModel;
import modelos.EfectivoModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole receipt state in public fields so it can pass that state on. It also receives
 * date picks through FilterCallback, keyed by the tags that showDatePicker sends.
 */
public class ClienteEreciboMediopagoChequeElectronico extends AppCompatActivity implements FilterDateTimePickerFragment.FilterCallback {

    public static final int DEFAULT_VALUE = 0;
    public Toolbar toolbar;
    /**
     * These payment lists come from the launching Intent and are forwarded as they are. The
     * exception is chequesElectronicos, the only list this screen adds to or edits.
     */
    public ArrayList<ChequeModel> cheques;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<DescuentoModel> descuentos;
    public UsuarioModel usuario;
    /**
     * May be null. When it is present, saveCheque replaces its chequeselectronicos array with the
     * updated list.
     */
    public ReciboModel recibo;
    public ArrayList<TransferenciasModel> transferencias;
    public ArrayList<String> bankNames;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoCards;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQr;
    public EfectivoModel efectivo;
    public ArrayList<RetencionModel> retentions;
    public ArrayList<ComprobanteModel> comprobantes;
    public ClienteModel cliente;
    public String internalComment;
    public String observations;
    /**
     * True whenever the Intent has an "editar" extra, whatever its value. It decides whether
     * saving updates the entry at selectedIndex or appends chequeElectronico.
     */
    public Boolean editing;
    /**
     * Position of the first cheque in chequesElectronicos marked as selected, or 0 when none is
     * marked.
     */
    public int selectedIndex;
    /**
     * Caller code from the "from" extra. The back arrow opens the cheque view screen when it is 1
     * and the receipt screen otherwise.
     */
    public int fromScreen;
    public int homeScreen;
    /**
     * Set when the screen was opened from OcrCaptureActivity. The back arrow then returns there
     * instead of to the receipt screens.
     */
    public boolean isChequeScan;

    /**
     * The model that is filled and appended on save when not editing. Its id also names the
     * attachment file.
     */
    public ChequeElectronicoModel chequeElectronico;

    public TextInputLayout bankLayout;
    public TextInputLayout amountLayout;
    public TextInputLayout branchLayout;
    public TextInputLayout numberLayout;
    public TextInputLayout dueDateLayout;
    public TextInputLayout issueDateLayout;
    public TextInputLayout cuitLayout;
    public TextInputLayout postalCodeLayout;
    public TextInputLayout businessNameLayout;
    public TextInputLayout accountLayout;
    public TextInputLayout beneficiaryLayout;
    public TextInputLayout conceptLayout;
    public TextInputLayout commentLayout;

    public Switch ownSwitch;
    public Switch dueDaySwitch;

    public AutoCompleteTextView bankInput;
    public EditText amountInput;
    public EditText branchInput;
    public EditText numberInput;
    public EditText cuitInput;
    public EditText businessNameInput;
    public EditText postalCodeInput;
    public EditText accountInput;
    public EditText beneficiaryInput;
    public EditText conceptInput;
    public EditText commentInput;
    public EditText dueDateInput;
    public EditText issueDateInput;

    /**
     * Path of the attached cheque image, or empty when there is none. It is written to the model
     * only on save.
     */
    public String imagePath = "";
    public AttachPreviewDialog attachmentDialog;
    /**
     * Set when the user clears the attachment, so that saveCheque deletes the file at the model's
     * previous path.
     */
    public boolean deleteImageOnSave;

    /**
     * Day count passed to both date pickers. It is "30" unless a CHEQDIASPAGO setting applies.
     */
    public String paymentDays;
    /**
     * Minimum number of characters in the cheque number. It is 4 unless CANTNROCHEQUE gives
     * another value.
     */
    public int checkNumberLength = 4;
    /**
     * These settings are loaded in onCreate. "1" shows the field as optional and "2" shows it as
     * mandatory; any other value, including the empty default, hides it. dueDayRequired and
     * ownRequired only toggle the visibility of their switches.
     */
    public String branchRequired = "";
    public String postalCodeRequired = "";
    public String accountRequired = "";
    public String businessNameRequired = "";
    public String ownRequired = "";
    public String dueDayRequired = "";
    public String drawerRequired = "";
    public String beneficiaryRequired = "";
    public String conceptRequired = "";
    public String commentRequired = "";

    @Override
    public final void onFilterSelected(String filter, String tag) {
        switch (tag) {
            case "edit_dia_emi":
                issueDateInput.setText(filter);
                issueDateLayout.setError(null);
                if (dueDaySwitch.isChecked()) {
                    dueDateInput.setText(filter);
                    dueDateLayout.setEnabled(false);
                    dueDateInput.setEnabled(false);
                    dueDateLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                } else {
                    dueDateLayout.setEnabled(true);
                    dueDateInput.setEnabled(true);
                }
                break;
            case "edit_dia_vto":
                dueDateInput.setText(filter);
                dueDateLayout.setError(null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_electronico);
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();

        // The Intent must carry "usuario", because its permissions are read right below without a
        // null check.
        usuario = intent.getParcelableExtra("usuario");

        String cantnrocheque;
        paymentDays = "30";
        AppDatabase database = AppDatabase.getInstance(this);
        // When the configuration is shared, rows for any company apply. Otherwise only rows whose
        // empresa equals the user's company code apply.
        boolean configFromEmpresas = database.isConfigShared(usuario.getPermisos().codigoempresa);

        // Each appconfig row holds a JSON object in column 1 with the keys campo, empresa and
        // valor. Every matching row overwrites its field, so the last matching row read wins.
        Cursor cursor = database.getTableRows("appconfig");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    JSONObject configuracion = new JSONObject(cursor.getString(1));
                    // For example, a row with campo CHEQDIASPAGO and valor "45" for the user's
                    // company sets paymentDays to "45", and both date pickers then receive 45
                    // days.
                    if (configuracion.getString("campo").equals("CHEQDIASPAGO") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        paymentDays = configuracion.getString("valor");
                    }
                    if (configuracion.getString("campo").equals("CHEQUEELECSUCURSALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        branchRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("CHEQUEELECCODPOSTALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        postalCodeRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("CHEQUEELECNROCUENTAOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        accountRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("CHEQUEELECRAZONSOCIALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        businessNameRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("CHEQUEELECALDIA") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        dueDayRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("CHEQUEELECPROPIO") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        ownRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("LIBRELECRAZONSOCIALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        drawerRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("BENEELECRAZONSOCIALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        beneficiaryRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("CONCELECRAZONSOCIALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        conceptRequired = configuracion.getString("valor");
                    if (configuracion.getString("campo").equals("COMEELECRAZONSOCIALOBLIG") && (configFromEmpresas || configuracion.getString("empresa").equals(usuario.getPermisos().codigoempresa)))
                        commentRequired = configuracion.getString("valor");
                } catch (JSONException e) {
                    // A row that fails to parse is logged and the loop moves on. Any fields that
                    // row set before the failing read keep their new values.
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed even when it returned no rows.
        if (cursor != null)
            cursor.close();

        // Bank names used for the dropdown and for the validity check. The bank field only passes
        // when its text equals one of these entries exactly.
        bankNames = BancoModel.listBanks(AppDatabase.getInstance(this).getBancos(usuario.getPermisos().codigoempresa));
        String[] namesBank = new String[bankNames.size()];
        namesBank = bankNames.toArray(namesBank);
        isChequeScan = intent.getBooleanExtra("ischequescan", false);

        numberInput = findViewById(R.id.add_chequeelec_numero);
        bankInput = findViewById(R.id.add_chequeelec_entidad_banco);
        branchInput = findViewById(R.id.add_chequeelec_sucursal_banco);
        amountInput = findViewById(R.id.add_chequeelec_importe);
        cuitInput = findViewById(R.id.add_chequeelec_cuit_emisor);
        businessNameInput = findViewById(R.id.add_chequeelec_razon_social_emi);
        beneficiaryInput = findViewById(R.id.add_chequeelec_beneficiario);
        issueDateInput = findViewById(R.id.add_chequeelec_fecha_emi);
        dueDateInput = findViewById(R.id.add_chequeelec_fecha_vto);
        conceptInput = findViewById(R.id.add_chequeelec_concepto);
        commentInput = findViewById(R.id.add_chequeelec_comentario);

        bankLayout = findViewById(R.id.txtlayout_entidad_banco);
        amountLayout = findViewById(R.id.txtlayout_importe);
        branchLayout = findViewById(R.id.txtlayout_elec_sucursal);
        numberLayout = findViewById(R.id.txtlayout_numero);
        dueDateLayout = findViewById(R.id.textinput_fecha_vto_elec);
        issueDateLayout = findViewById(R.id.textinput_fecha_emi_elec);
        cuitLayout = findViewById(R.id.layout_chequeelec_cuit);

        beneficiaryLayout = findViewById(R.id.textInputBeneficiario);
        conceptLayout = findViewById(R.id.textInputConcepto);
        commentLayout = findViewById(R.id.textInputComentario);

        dueDaySwitch = findViewById(R.id.add_cheque_elec_aldia);
        ownSwitch = findViewById(R.id.add_cheque_elec_propio);

        postalCodeLayout = findViewById(R.id.txtlayout_elec_codigo_postal);
        postalCodeInput = findViewById(R.id.add_chequeelec_codigo_postal);
        businessNameLayout = findViewById(R.id.textView8);
        accountLayout = findViewById(R.id.layout_chequeelec_nrocuenta);
        accountInput = findViewById(R.id.add_chequeelec_nro_cuenta);

        // The hint shows the currency symbol from HelperApp, with a trailing asterisk that marks
        // the amount as mandatory.
        TextInputLayout amountHintLayout = findViewById(R.id.txtlayout_importe);
        amountHintLayout.setHint("Importe en " + HelperApp.getCurrency(this).getSymbol() + "*");
        // An empty CANTNROCHEQUE value leaves checkNumberLength at 4. Any other value is parsed as
        // an integer.
        cantnrocheque = AppDatabase.getInstance(this).getConfigValue("CANTNROCHEQUE", usuario.getPermisos().codigoempresa);
        if (!cantnrocheque.isEmpty()) checkNumberLength = Integer.parseInt(cantnrocheque);

        numberLayout.setHint("Nro. del Cheque (últimos "+cantnrocheque+" dígitos) *");

        // An error appears only when the field loses focus while empty and branchRequired is "2".
        // Gaining focus, or any other case, clears the error. The business name, account, postal
        // code, beneficiary, concept and comment listeners below follow the same pattern with
        // their own settings.
        branchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(branchInput) == 0 && branchRequired.equals("2"))
                    branchLayout.setError("Debe ingresar la sucursal del banco");
                else
                    branchLayout.setError(null);
            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(accountInput) == 0 && accountRequired.equals("2"))
                    accountLayout.setError("Debe ingresar un numero de cuenta");
                else
                    accountLayout.setError(null);
            }
        });

        // Keeps the due date mirrored to the issue date while the same-day switch is on. With the
        // switch off, edits to the issue date do nothing here.
        issueDateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!dueDaySwitch.isChecked())
                    return;
                // Clearing the issue date also clears the due date.
                if (editable.toString().equals(""))
                    dueDateInput.setText("");
                else {
                    // An issue date that currently shows an error is not copied.
                    if (issueDateLayout.getError() == null)
                        dueDateInput.setText(editable);
                }
            }
        });

        businessNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && businessNameInput.getText().toString().equals("") && businessNameRequired.equals("2")) {
                    businessNameLayout.setError("Debe ingresar una razon social");
                } else {
                    businessNameLayout.setError(null);

                }
            }
        });

        // The amount is always mandatory, so only emptiness is checked, and only when focus leaves
        // the field.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (UiHelpers.textLength(amountInput) == 0)
                        amountLayout.setError("Debe ingresar un importe");
                    else
                        amountLayout.setError(null);
                }
            }
        });

        // On losing focus, a non-empty CUIT must pass HelperApp.isValidCuit. When the field is
        // empty and drawerRequired is "2", the validator runs on the empty text and sets an error
        // only if it rejects it; in that case an earlier error is not cleared.
        cuitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (UiHelpers.textLength(cuitInput) == 0 && drawerRequired.equals("2")) {
                        if (!HelperApp.isValidCuit(cuitInput.getText().toString()))
                            cuitLayout.setError("Debe ingresar un CUIT valido");
                    } else if (UiHelpers.textLength(cuitInput) != 0) {
                        if (!HelperApp.isValidCuit(cuitInput.getText().toString()))
                            cuitLayout.setError("Debe ingresar un CUIT valido");
                        else
                            cuitLayout.setError(null);
                    } else
                        cuitLayout.setError(null);
                }
            }
        });

        // Clicking the end icon only flags an empty CUIT. It changes nothing when the field has
        // text.
        cuitLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UiHelpers.textLength(cuitInput) == 0)
                    cuitLayout.setError("Debe ingresar un CUIT valido");
            }
        });

        postalCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(postalCodeInput) == 0 && postalCodeRequired.equals("2"))
                    postalCodeLayout.setError("Debe ingresar un código postal");
                else
                    postalCodeLayout.setError(null);
            }
        });

        // A View keeps a single focus listener, so this registration is the one in effect for the
        // CUIT field. Its checks match the block above.
        cuitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (UiHelpers.textLength(cuitInput) == 0 && drawerRequired.equals("2")) {
                        if (!HelperApp.isValidCuit(cuitInput.getText().toString()))
                            cuitLayout.setError("Debe ingresar un CUIT valido");
                    } else if (UiHelpers.textLength(cuitInput) != 0) {
                        if (!HelperApp.isValidCuit(cuitInput.getText().toString()))
                            cuitLayout.setError("Debe ingresar un CUIT valido");
                        else
                            cuitLayout.setError(null);
                    } else
                        cuitLayout.setError(null);
                }
            }
        });

        beneficiaryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(beneficiaryInput) == 0 && beneficiaryRequired.equals("2"))
                    beneficiaryLayout.setError("Debe ingresar el beneficiario");
                else
                    beneficiaryLayout.setError(null);
            }
        });

        conceptInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(conceptInput) == 0 && conceptRequired.equals("2"))
                    conceptLayout.setError("Debe ingresar el concepto");
                else
                    conceptLayout.setError(null);
            }
        });

        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(commentInput) == 0 && commentRequired.equals("2"))
                    commentLayout.setError("Debe ingresar el concepto");
                else
                    commentLayout.setError(null);
            }
        });

        // A number shorter than checkNumberLength characters is rejected. With the default of 4,
        // "123" gets the error and "1234" passes.
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && UiHelpers.textLength(numberInput) == 0)
                    numberLayout.setError("Debe ingresar el número de cheque");
                else if (!hasFocus && numberInput.length() < checkNumberLength)
                    numberLayout.setError("Debe ingresar un número mayor a " + checkNumberLength);
                else
                    numberLayout.setError(null);
            }
        });

        bankInput = findViewById(R.id.add_chequeelec_entidad_banco);
        // Suggestions come from bankNames, but the user can still type free text. The focus check
        // below and validateForm reject such text unless it matches an entry.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, namesBank);
        bankInput.setAdapter(adapter);
        bankInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the bank field checks for an empty value first, then for membership
                    // in bankNames.
                    if (bankInput.getText().toString().length() == 0)
                        bankLayout.setError("Debe ingresar un banco");
                    else if (!bankNames.contains(bankInput.getText().toString()))
                        bankLayout.setError("Debe ingresar un banco válido");
                    else
                        bankLayout.setError(null);
                }
            }
        });

        // The lists arrive as Parcelable extras. Missing cheques, electronic cheques, Mercado Pago
        // and transfer lists are replaced by empty lists below; retenciones, comprobantes and
        // descuentos stay null if they are absent.
        cheques = intent.getParcelableArrayListExtra("cheques");
        retentions = intent.getParcelableArrayListExtra("retenciones");
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        transferencias = intent.getParcelableArrayListExtra("transferencias");
        // Without a "cheque electronico" extra, a fresh model is used. An empty id is replaced
        // with the current time in milliseconds, and that id later names the attachment file.
        chequeElectronico = intent.hasExtra("cheque electronico") ? (ChequeElectronicoModel) intent.getExtras().get("cheque electronico") : new ChequeElectronicoModel();

        if (chequeElectronico != null && chequeElectronico.getId().equals(""))
            chequeElectronico.setId(String.valueOf(new Date().getTime()));

        chequesElectronicos = intent.getParcelableArrayListExtra("cheques electronicos");
        if (chequesElectronicos == null)
            chequesElectronicos = new ArrayList<>();

        // The same id fill is applied to the list entry at selectedIndex. That is the first entry
        // here, because the selection loop below has not run yet and selectedIndex still holds 0.
        if (chequesElectronicos.size() > 0 && chequesElectronicos.get(selectedIndex) != null)
            if (chequesElectronicos.get(selectedIndex).getId().equals(""))
                chequesElectronicos.get(selectedIndex).setId(String.valueOf(new Date().getTime()));

        cheques = cheques != null ? cheques : new ArrayList<ChequeModel>();

        mercadoPagoCards = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoCards = mercadoPagoCards != null ? mercadoPagoCards : new ArrayList<MercadoPagoModelTarjeta>();

        mercadoPagoQr = intent.getParcelableArrayListExtra("mercadopago qr");
        mercadoPagoQr = mercadoPagoQr != null ? mercadoPagoQr : new ArrayList<MercadoPagoModelQr>();

        transferencias = transferencias != null ? transferencias : new ArrayList<TransferenciasModel>();

        // Cash, the internal comment and the observations default to an empty model or empty
        // strings when their extras are missing.
        efectivo = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();

        internalComment = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observations = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";

        descuentos = intent.getParcelableArrayListExtra("descuentos");

        editing = intent.hasExtra("editar");

        // Picks the first cheque flagged as selected. With none flagged, or with an empty list,
        // the index stays 0.
        selectedIndex = 0;
        for (int i = 0; i < chequesElectronicos.size(); i++) {
            if (chequesElectronicos.get(i).isSeleccionado()) {
                selectedIndex = i;
                break;
            }
        }

        cliente = intent.getParcelableExtra("cliente");
        fromScreen = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");
        homeScreen = intent.getIntExtra("home", 0);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cheque electrónico");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        // The back arrow leaves without saving the form and forwards every list as it was
        // received. From a scan it returns to the OCR screen with editar set. Otherwise it goes to
        // the cheque view when fromScreen is 1, or to the receipt screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChequeScan) {
                    Intent intentQr = new Intent(getApplicationContext(), OcrCaptureActivity.class);
                    // CLEAR_TOP brings back an existing instance of the target in the task and
                    // removes the activities above it; finish then closes this screen.
                    intentQr.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentQr.putParcelableArrayListExtra("cheques", cheques);
                    intentQr.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intentQr.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
                    intentQr.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
                    intentQr.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
                    intentQr.putParcelableArrayListExtra("transferencias", transferencias);
                    intentQr.putParcelableArrayListExtra("retenciones", retentions);
                    intentQr.putParcelableArrayListExtra("descuentos", descuentos);
                    intentQr.putExtra("efectivo", efectivo);
                    intentQr.putExtra("comentariointerno", internalComment);
                    intentQr.putExtra("observaciones", observations);
                    intentQr.putExtra("editar", true);
                    intentQr.putExtra("cliente", cliente);
                    intentQr.putExtra("usuario", usuario);
                    intentQr.putExtra("from", fromScreen);
                    intentQr.putExtra("recibo", recibo);
                    // When there is no receipt, enable is sent as an empty string.
                    intentQr.putExtra("enable", recibo != null ? recibo.getEnable() : "");

                    intentQr.putExtra("home", homeScreen);
                    intentQr.putExtra("tab", 1);

                    startActivity(intentQr);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), fromScreen == 1 ? ClienteEreciboMedioPagoChequeElectronicoVer.class : ClienteGeneracionReciboActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
                    intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
                    intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("descuentos", descuentos);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("comentariointerno", internalComment);
                    intent.putExtra("observaciones", observations);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", usuario);
                    intent.putParcelableArrayListExtra("retenciones", retentions);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("tab", 1);
                    intent.putExtra("from", fromScreen);
                    intent.putExtra("recibo", recibo);
                    intent.putExtra("enable", recibo != null ? recibo.getEnable() : "");
                    intent.putExtra("home", homeScreen);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Fields in the order the keyboard steps through them. Each optional field is added only
        // when its setting shows it.
        ArrayList<EditText> fields = new ArrayList<>();
        fields.add(numberInput);
        fields.add(bankInput);
        fields.add(postalCodeInput);
        fields.add(amountInput);


        // Each setting chooses hidden, optional or mandatory, and the asterisk in the hint marks a
        // mandatory field. A hidden field is left out of the keyboard order.
        switch (branchRequired) {
            case "1":
                fields.add(branchInput);
                branchLayout.setHint("Sucursal de la Entidad (Banco)");
                break;
            case "2":
                fields.add(branchInput);
                branchLayout.setHint("Sucursal de la Entidad (Banco) *");
                break;
            default:
                branchInput.setVisibility(View.GONE);
                branchLayout.setVisibility(View.GONE);
                break;
        }

        switch (drawerRequired) {
            case "1":
                fields.add(cuitInput);
                cuitLayout.setHint("Librador - CUIT");
                break;
            case "2":
                fields.add(cuitInput);
                cuitLayout.setHint("Librador - CUIT *");
                break;
            default:
                cuitLayout.setVisibility(View.GONE);
                break;
        }

        switch (postalCodeRequired) {
            case "1":
                fields.add(postalCodeInput);
                postalCodeLayout.setHint("Codigo Postal");
                break;
            case "2":
                fields.add(postalCodeInput);
                postalCodeLayout.setHint("Codigo Postal *");
                break;
            default:
                postalCodeInput.setVisibility(View.GONE);
                postalCodeLayout.setVisibility(View.GONE);
                break;
        }

        switch (businessNameRequired) {
            case "1":
                fields.add(businessNameInput);
                businessNameLayout.setHint("Enviado por - Razon Social");
                break;
            case "2":
                fields.add(businessNameInput);
                businessNameLayout.setHint("Enviado por - Razon Social *");
                break;
            default:
                businessNameLayout.setVisibility(View.GONE);
                break;
        }

        switch (accountRequired) {
            case "1":
                fields.add(accountInput);
                accountLayout.setHint("Número de cuenta");
                break;
            case "2":
                fields.add(accountInput);
                accountLayout.setHint("Número de cuenta *");
                break;
            default:
                accountLayout.setVisibility(View.GONE);
                break;
        }

        switch (beneficiaryRequired) {
            case "1":
                fields.add(beneficiaryInput);
                beneficiaryLayout.setHint("Beneficiario");
                break;
            case "2":
                fields.add(beneficiaryInput);
                beneficiaryLayout.setHint("Beneficiario *");
                break;
            default:
                beneficiaryLayout.setVisibility(View.GONE);
                break;
        }

        switch (conceptRequired) {
            case "1":
                fields.add(conceptInput);
                conceptLayout.setHint("Concepto");
                break;
            case "2":
                fields.add(conceptInput);
                conceptLayout.setHint("Concepto *");
                break;
            default:
                conceptLayout.setVisibility(View.GONE);
                break;
        }

        switch (commentRequired) {
            case "1":
                fields.add(commentInput);
                commentLayout.setHint("Descripción");
                break;
            case "2":
                fields.add(commentInput);
                commentLayout.setHint("Descripción *");
                break;
            default:
                commentLayout.setVisibility(View.GONE);
                break;
        }

        // Date permissions work differently: "0" hides the field, "1" makes it optional, and any
        // other value adds the asterisk. validateForm enforces a date only when its permission is
        // "2".
        switch (usuario.getPermisos().getChequeFechaVto()) {
            case "0":
                dueDateLayout.setVisibility(View.GONE);
                break;
            case "1":
                dueDateLayout.setHint("Fecha de Pago");
                break;
            default:
                dueDateLayout.setHint("Fecha de Pago *");
                break;
        }

        switch (usuario.getPermisos().getChequeFechaEmi()) {
            case "0":
                issueDateLayout.setVisibility(View.GONE);
                break;
            case "1":
                issueDateLayout.setHint("Fecha de Emisión");
                break;
            default:
                issueDateLayout.setHint("Fecha de Emisión *");
                break;
        }

        // The last field gets the Done action and every other field gets Next. For example, when
        // only branchRequired is set, the list ends with branchInput, so branchInput gets Done.
        for (int i = 0; i < fields.size(); i++) {
            if (i == fields.size() - 1)
                fields.get(i).setImeOptions(EditorInfo.IME_ACTION_DONE);
            else
                fields.get(i).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        // The same-day switch is shown only for the value "1".
        switch (dueDayRequired) {
            case "1":
                dueDaySwitch.setVisibility(View.VISIBLE);
                break;
            default:
                dueDaySwitch.setVisibility(View.GONE);
                break;
        }

        // The own-cheque switch is shown for "1" or "2".
        switch (ownRequired) {
            case "1":
            case "2":
                ownSwitch.setVisibility(View.VISIBLE);
                break;
            default:
                ownSwitch.setVisibility(View.GONE);
                break;
        }

        // Both date fields open the picker with paymentDays. The tag tells onFilterSelected which
        // field to fill.
        dueDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("edit_dia_vto", Integer.parseInt(paymentDays));
            }
        });

        issueDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker("edit_dia_emi", Integer.parseInt(paymentDays));
            }
        });

        // Edit prefill. The bank is looked up by its code and shown as its first two columns
        // joined by " - ", which is the separator fillChequeFromForm splits on to recover the
        // code.
        if (chequeElectronico != null && editing) {
            ChequeElectronicoModel checkElec = chequeElectronico;

            AppDatabase db = AppDatabase.getInstance(this);
            Cursor row = db.getBancos(checkElec.getCodigoEntidadBanco(), usuario.getPermisos().codigoempresa);
            // If no bank row exists for the code, the bank field stays empty and validation will
            // then ask for a bank.
            if (row.moveToFirst())
                bankInput.setText(row.getString(0) + " - " + row.getString(1));
            row.close();

            // Every '.' is removed from the formatted amount before display.
            // HelperApp.parseDouble reads the field back with the same editing flag on save.
            amountInput.setText(HelperApp.formatAmount(ClienteEreciboMediopagoChequeElectronico.this, checkElec.getImporte().doubleValue()).replaceAll("[.]+", ""));
            branchInput.setText(checkElec.getSucursalEntidadBanco());
            numberInput.setText(checkElec.getNumeroCheque());
            cuitInput.setText(checkElec.getLibrador());
            commentInput.setText(checkElec.getDescripcion());

            // Dates are stored with '-' and shown with '/'. Every '-' becomes '/' here, and
            // fillChequeFromForm does the reverse. A null or empty date leaves the field blank.
            if(checkElec.getFechaVencimiento() != null && !checkElec.getFechaVencimiento().equals("")) dueDateInput.setText(checkElec.getFechaVencimiento().replaceAll("-", "/"));
            if(checkElec.getFechaPago() != null && !checkElec.getFechaPago().equals("")) issueDateInput.setText(checkElec.getFechaPago().replaceAll("-", "/"));
            beneficiaryInput.setText(checkElec.getBeneficiario());
            conceptInput.setText(checkElec.getConcepto());
            businessNameInput.setText(checkElec.getEnviado());
            accountInput.setText(checkElec.getNroCuenta());
            postalCodeInput.setText(checkElec.getCodigoPostal());
            // These setChecked calls run before the switch listeners are attached below, so they
            // neither clear the CUIT nor lock the due date.
            dueDaySwitch.setChecked(checkElec.isFechaPagoEqualVencimiento());
            ownSwitch.setChecked(checkElec.isChequePropio());
            // The model's current image path seeds the attachment dialog, so an existing image
            // shows up there.
            imagePath = checkElec.imagenChequePath;
        }

        // A change in either direction clears the CUIT text and its error. While the switch is on,
        // the field is disabled, so the cheque is saved with an empty drawer.
        ownSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    cuitInput.setText("");
                    cuitLayout.setError(null);
                    cuitLayout.setEnabled(false);
                    cuitInput.setEnabled(false);
                    cuitLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                } else {
                    cuitInput.setText("");
                    cuitLayout.setError(null);
                    cuitLayout.setEnabled(true);
                    cuitInput.setEnabled(true);
                }
            }
        });

        // This switch has no effect while the own-cheque switch is on. Turning it on copies the
        // issue date into the due date and locks the due date. Turning it off only unlocks the
        // field and leaves the copied date in place.
        dueDaySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (ownSwitch.isChecked())
                    return;
                if (checked) {
                    dueDateInput.setText(issueDateInput.getText());
                    dueDateLayout.setEnabled(false);
                    dueDateInput.setEnabled(false);
                    dueDateLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                } else {
                    dueDateLayout.setEnabled(true);
                    dueDateInput.setEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        menu.findItem(R.id.action_scan).setVisible(false);
        menu.findItem(R.id.action_foto).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.action_adjuntar) {
            if (id == R.id.action_check && validateForm() == 0)
                saveCheque();
        } else {
            // The file name is the id of the cheque being edited, or of the new model.
            String filename = editing ? chequesElectronicos.get(selectedIndex).getId() : chequeElectronico.getId();

            attachmentDialog = new AttachPreviewDialog(imagePath, filename);
            attachmentDialog.show(getSupportFragmentManager(), "dialogo");
            // The listener is set after show and only records the user's choice. Neither the model
            // nor the file changes until saveCheque.
            attachmentDialog.listener = new AttachPreviewDialog.Callback() {
                @Override
                public void onImageSelected(AttachPreviewDialog dialog) {
                    imagePath = dialog.imagePath;
                    deleteImageOnSave = false;
                }

                @Override
                public void onImageCleared() {
                    // Clearing the image marks the old file for deletion on save.
                    imagePath = "";
                    deleteImageOnSave = true;
                }
            };
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after validation passes, or directly from ChequeOptionListener once the user accepts a
     * likely duplicate.
     */
    public final void saveCheque() {
        double amount = HelperApp.parseDouble(amountInput, editing);

        // The amount, rounded to two decimals by HelperApp.roundTo, must be positive. Otherwise a
        // toast is shown and nothing is saved and no navigation happens.
        if (HelperApp.roundTo(amount, 2) <= 0) {
            Toast.makeText(getApplicationContext(), "El importe es requerido", Toast.LENGTH_SHORT).show();
            return;
        }

        // When editing, the selected entry is updated in place. Otherwise the new model is filled
        // and appended to the list.
        if (editing) {
            fillChequeFromForm(chequesElectronicos.get(selectedIndex));
        } else {
            fillChequeFromForm(chequeElectronico);
            chequesElectronicos.add(chequeElectronico);
        }
        // The receipt, if there is one, gets a fresh array built from the updated list, so it
        // travels with the same content.
        if (recibo != null) {
            ChequeElectronicoModel[] chequesElectronicosEdit = new ChequeElectronicoModel[chequesElectronicos.size()];
            chequesElectronicosEdit = chequesElectronicos.toArray(chequesElectronicosEdit);
            recibo.chequeselectronicos = chequesElectronicosEdit;
        }

        // The file is deleted using the path still stored in the model, before that path is
        // replaced by imagePath, which is empty after a clear.
        if (editing) {
            if (deleteImageOnSave)
                new File(chequesElectronicos.get(selectedIndex).imagenChequePath).delete();

            chequesElectronicos.get(selectedIndex).imagenChequePath = imagePath;
        } else {
            if (deleteImageOnSave)
                new File(chequeElectronico.imagenChequePath).delete();

            chequeElectronico.imagenChequePath = imagePath;
        }

        // Navigation runs only after the list and the receipt are updated, because the next screen
        // receives them as extras.
        returnToRecibo();
    }

    /**
     * Opens the cheque view when editing and the receipt screen otherwise. It carries every list
     * plus ischequescan and then closes this screen.
     */
    public final void returnToRecibo() {
        Intent intent = new Intent(getApplicationContext(), editing ? ClienteEreciboMedioPagoChequeElectronicoVer.class : ClienteGeneracionReciboActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("cheques", cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
        intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
        intent.putParcelableArrayListExtra("transferencias", transferencias);
        intent.putParcelableArrayListExtra("descuentos", descuentos);
        intent.putExtra("efectivo", efectivo);
        intent.putExtra("comentariointerno", internalComment);
        intent.putExtra("observaciones", observations);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putParcelableArrayListExtra("retenciones", retentions);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putExtra("tab", 1);
        intent.putExtra("from", fromScreen);
        intent.putExtra("recibo", recibo);
        intent.putExtra("enable", recibo != null ? recibo.getEnable() : "");

        intent.putExtra("home", homeScreen);
        intent.putExtra("ischequescan", isChequeScan);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the form fields into the given model. The bank code is the text before the first " -
     * ": for "code - name" the stored value is "code", and text without the separator is stored
     * whole. In the dates, '/' is turned back into '-'. The image path is set by saveCheque, not
     * here.
     */
    public final void fillChequeFromForm(ChequeElectronicoModel chequeElectronico) {
        chequeElectronico.setCodigoEntidadBanco(bankInput.getText().toString().split(" - ")[0]);
        // The amount is parsed with the editing flag, the same one used when it was formatted for
        // display.
        chequeElectronico.setImporte(HelperApp.parseDouble(amountInput, editing));
        chequeElectronico.setSucursalEntidadBanco(branchInput.getText().toString());
        chequeElectronico.setNumeroCheque(numberInput.getText().toString());
        chequeElectronico.setLibrador(cuitInput.getText().toString());
        chequeElectronico.setDescripcion(commentInput.getText().toString());

        chequeElectronico.setFechaVencimiento(dueDateInput.getText().toString().replaceAll("/", "-"));
        chequeElectronico.setFechaPago(issueDateInput.getText().toString().replaceAll("/", "-"));

        chequeElectronico.setBeneficiario(beneficiaryInput.getText().toString());
        chequeElectronico.setConcepto(conceptInput.getText().toString());
        chequeElectronico.setEnviado(businessNameInput.getText().toString());
        chequeElectronico.setChequePropio(ownSwitch.isChecked());
        chequeElectronico.setNroCuenta(accountInput.getText().toString());
        chequeElectronico.setCodigoPostal(postalCodeInput.getText().toString());

    }

    /**
     * Returns 1 when any check fails or a duplicate dialog opens, and 0 otherwise. Every field's
     * error is set or cleared on each run, so errors left over from focus changes are replaced.
     */
    public final int validateForm() {
        int errors = 0;

        boolean showDialog = false;
        String mensaje = "";
        String titulo = "";
        TextView mensajeDialog;
        Typeface typeface;

        if (bankInput.getText().toString().length() == 0) {
            bankLayout.setError("Debe ingresar un banco");
            errors = 1;
        } else if (bankInput.getText().toString().length() != 0 && !bankNames.contains(bankInput.getText().toString())) {
            bankLayout.setError("Debe ingresar un banco válido");
            errors = 1;
        } else
            bankLayout.setError(null);

        if (UiHelpers.textLength(amountInput) == 0) {
            amountLayout.setError("Debe ingresar un importe");
            errors = 1;
        } else
            amountLayout.setError(null);

        if (UiHelpers.textLength(branchInput) == 0 && branchRequired.equals("2")) {
            branchLayout.setError("Debe ingresar la sucursal del banco");
            errors = 1;
        } else
            branchLayout.setError(null);

        if (UiHelpers.textLength(postalCodeInput) == 0 && postalCodeRequired.equals("2")) {
            postalCodeLayout.setError("Debe ingresar un código postal");
            errors = 1;
        } else
            postalCodeLayout.setError(null);

        if (UiHelpers.textLength(businessNameInput) == 0 && businessNameRequired.equals("2")) {
            businessNameLayout.setError("Debe ingresar una razon social");
            errors = 1;
        } else
            businessNameLayout.setError(null);

        if (UiHelpers.textLength(accountInput) == 0 && accountRequired.equals("2")) {
            accountLayout.setError("Debe ingresar un numero de cuenta");
            errors = 1;
        } else
            accountLayout.setError(null);

        // The same two number rules as the focus listener: the number must not be empty and must
        // be at least checkNumberLength characters.
        if (UiHelpers.textLength(numberInput) == 0) {
            numberLayout.setError("Debe ingresar el número de cheque");
            errors = 1;
        } else if (numberInput.length() < checkNumberLength) {
            numberLayout.setError("Debe ingresar un número mayor a " + checkNumberLength);
            errors = 1;
        } else
            numberLayout.setError(null);

        // A date is required only when the user's matching permission is "2".
        if (dueDateInput.length() == 0 && usuario.getPermisos().getChequeFechaVto().equals("2")) {
            dueDateLayout.setError("Debe ingresar una fecha de vencimiento");
            errors = 1;
        } else
            dueDateLayout.setError(null);

        if (issueDateInput.length() == 0 && usuario.getPermisos().getChequeFechaEmi().equals("2")) {
            issueDateLayout.setError("Debe ingresar una fecha de pago");
            errors = 1;
        } else
            issueDateLayout.setError(null);

        // A non-empty CUIT is validated only when the field is shown (setting "1" or "2") and is
        // ignored otherwise. An empty CUIT fails only when the setting is "2".
        if (UiHelpers.textLength(cuitInput) != 0) {
            if ((drawerRequired.equals("2") || drawerRequired.equals("1"))) {
                if (!HelperApp.isValidCuit(cuitInput.getText().toString())) {
                    cuitLayout.setError("Debe ingresar un CUIT valido");
                    errors = 1;
                } else
                    cuitLayout.setError(null);
            } else
                cuitLayout.setError(null);
        } else {
            if (drawerRequired.equals("2")) {
                cuitLayout.setError("Debe ingresar un CUIT valido");
                errors = 1;
            } else
                cuitLayout.setError(null);
        }

        if (UiHelpers.textLength(beneficiaryInput) == 0 && beneficiaryRequired.equals("2")) {
            beneficiaryLayout.setError("Debe ingresar el beneficiario");
            errors = 1;
        } else
            beneficiaryLayout.setError(null);

        if (UiHelpers.textLength(conceptInput) == 0 && conceptRequired.equals("2")) {
            conceptLayout.setError("Debe ingresar el concepto");
            errors = 1;
        } else
            conceptLayout.setError(null);

        if (UiHelpers.textLength(commentInput) == 0 && commentRequired.equals("2")) {
            commentLayout.setError("Debe ingresar el concepto");
            errors = 1;
        } else
            commentLayout.setError(null);

        if (dueDateInput.length() == 0 && usuario.getPermisos().getChequeFechaVto().equals("2")) {
            dueDateLayout.setError("Debe ingresar una fecha de vencimiento");
            errors = 1;
        } else
            dueDateLayout.setError(null);

        if (issueDateInput.length() == 0 && usuario.getPermisos().getChequeFechaEmi().equals("2")) {
            issueDateLayout.setError("Debe ingresar una fecha de pago");
            errors = 1;
        } else
            issueDateLayout.setError(null);



        // The defaults describe an exact duplicate: a single "Aceptar" button with
        // DialogActionListener code 5, and a message naming the number and the bank.
        DialogInterface.OnClickListener listener = new DialogActionListener(5);
        String negativo = "Aceptar";
        String positivo = "";
        mensaje = String.format("Ya se ha ingresado el cheque número %s del banco %s. El valor no podrá ingresarse nuevamente", numberInput.getText().toString(), bankInput.getText().toString());

        // Busca un cheque ya cargado del mismo banco con igual número o con los mismos últimos 4 dígitos
        if (!editing && errors != 1) {
            // The duplicate search runs only for new cheques whose other checks passed. It
            // compares against every cheque already in the list for the same bank code.
            String numero = numberInput.getText().toString();
            // Compares by the last four characters, or the whole number when it is shorter. For
            // example, "00012345" yields "2345".
            final String digitos = numero.substring(Math.max(0, numero.length() - 4));
            for (ChequeElectronicoModel cheque : chequesElectronicos) {
                String num = cheque.getNumeroCheque();
                // Banks are compared by code, with the form's code taken as the text before " - ".
                boolean bank = cheque.getCodigoEntidadBanco().equals(bankInput.getText().toString().split(" - ")[0]);
                // An exact number match sets the error flag and keeps the default one-button
                // dialog, so the cheque is not saved.
                if (num.equals(numero) && bank) {
                    showDialog = true;
                    errors = 1;
                    break;
                }else if (num.substring(Math.max(0, num.length() - 4)).equals(digitos) && bank) {
                    positivo = "SI";
                    negativo = "NO";
                    mensaje = String.format("Ya se ha ingresado el cheque finalizado en %s para el banco %s. ¿Continúa de todos modos con al carga?", digitos, bankInput.getText().toString());
                    listener = new ChequeOptionListener();
                    showDialog = true;
                    errors = 1;
                    break;
                }
            }
        }

        if (showDialog) {

            // The dialog cannot be cancelled, so it closes only through its buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_warning_black_24dp);
            titulo = getString(R.string.dialog_pago_tit);
            builder.setCustomTitle(HelperApp.createDialogTitle(this, titulo, false, false));
            builder.setMessage(mensaje);
            builder.setCancelable(false);
            // When no positive label is set, the negative label "Aceptar" becomes the only button.
            builder.setPositiveButton(positivo.equals("") ? negativo : positivo, listener);
            if(!positivo.equals("")){
                builder.setNegativeButton(negativo, new DialogActionListener(6));
            }
            Dialog dialog = builder.create();
            dialog.show();
            mensajeDialog = (TextView) dialog.findViewById(android.R.id.message);
            typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            // The message text uses the platform's default typeface.
            mensajeDialog.setTypeface(Typeface.DEFAULT);
        }

        return errors;
    }

    /**
     * Shows the date picker fragment through the platform FragmentManager, with the date flag, the
     * field tag under "filtro" and the day count under "dias". The tags used are the ones
     * onFilterSelected switches on.
     */
    public final void showDatePicker(String tag, int nroDias) {
        FragmentManager fm = getFragmentManager();
        FilterDateTimePickerFragment dtfg = new FilterDateTimePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("date", true);
        args.putString("filtro", tag);
        args.putInt("dias", nroDias);
        dtfg.setArguments(args);
        dtfg.show(fm, "");
    }


    //Custom Listeners
    private class ChequeOptionListener implements DialogInterface.OnClickListener {
        /**
         * Runs when the user confirms a cheque whose last four characters match one already
         * entered for the same bank. Each list entry with that bank and suffix is unselected, then
         * the cheque is saved without running validateForm again, since every other check had
         * already passed before the dialog opened.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Recomputed from the current field text, using the whole number when it has fewer
            // than four characters, so "123" compares as "123".
            final String digitos = numberInput.getText().toString().substring(Math.max(0, numberInput.getText().toString().length() - 4));
            for (ChequeElectronicoModel cheque : chequesElectronicos) {
                String num = cheque.getNumeroCheque();
                String digi = num.substring(Math.max(0, num.length() - 4));
                boolean bank = cheque.getCodigoEntidadBanco().equals(bankInput.getText().toString().split(" - ")[0]);
                if (digi.equals(digitos) && bank)
                    cheque.setSeleccionado(false);
            }
            saveCheque();
        }
    }
}
