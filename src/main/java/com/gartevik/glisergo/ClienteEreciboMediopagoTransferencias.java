/*
 * Lets the user add or edit one bank-transfer payment of a receipt, then passes every payment list
 * back to the receipt screen. onCreate reads the payment lists, receipt, client and user from the
 * Intent. It also loads the control-number rule from appconfig, fills the account dropdown from
 * the company's cuentasc rows and, when editing, restores the chosen transfer into the fields.
 * Dates come from a two-step picker whose results arrive in onValueSelected. The check action
 * validates, copies the fields into a model with fillTransfer and calls openReceiptScreen, which
 * the back button also calls without saving.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adaptadores.ClickDispatcher;
import adaptadores.UiHelpers;

import dialogs.AttachPreviewDialog;
import dialogs.DateTimePickerFragment;


import helper.AppDatabase;
import helper.HelperApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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
 * Add/edit bank transfer payment.
 *
 * Handles parsing a pipe-separated bank account string, account lookup,
 * date/time picker, and control number validation.
 */
public class ClienteEreciboMediopagoTransferencias extends AppCompatActivity
        implements DateTimePickerFragment.DateTimeListener {

    public static final int NONE = 0;

    public AutoCompleteTextView accountField;
    public EditText accountEditField;
    public EditText amountField;
    public EditText conceptField;
    public EditText referenceField;
    public EditText controlNumberField;
    public EditText dateField;
    public TextView controlNumberLabel;

    public AttachPreviewDialog dialog;

    /**
     * Payment lists and values received in the Intent; apart from transfers, this screen only
     * carries them through to openReceiptScreen.
     */
    public ArrayList<ChequeModel> checks;
    public EfectivoModel cash;
    public ArrayList<TransferenciasModel> transfers;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoCards;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQrs;
    public ArrayList<ComprobanteModel> vouchers;
    public ArrayList<RetencionModel> retentions;
    public ArrayList<DescuentoModel> discounts;
    public ArrayList<ChequeElectronicoModel> electronicChecks;

    /**
     * The new transfer built when not editing; when editing, the saved changes go into transfers
     * at selectedIndex instead.
     */
    public TransferenciasModel transfer;

    public UsuarioModel user;
    public ClienteModel client;
    public ReciboModel receipt;

    public String internalComment;
    public String observations;
    public String photoPath = "";
    /**
     * Value of the TRANSNROCONTROLOBLIG config entry: "1" shows an optional control number, "2"
     * makes it required, and anything else, including this empty default when no entry matches,
     * hides the field.
     */
    public String controlNumberRequirement = "";

    /**
     * Read only when saving: if true, the file at the model's previous photo path is deleted
     * before photoPath replaces it.
     */
    public boolean deleteOldFile;
    /**
     * Index of the first transfer flagged selected in the incoming list, or 0 when none is
     * flagged.
     */
    public int selectedIndex;
    public int homeScreen;
    public int fromScreen;
    /**
     * True whenever the Intent carries an "editar" extra, whatever its value.
     */
    public Boolean editing;

    /** Removes leading spaces and trailing whitespace, then uppercases */
    public static String normalizeText(String input) {
        // Finds the first non-space character and cuts everything before it; an all-space input
        // never breaks out, stays whole, and the trailing trim below reduces it to "". Example: "
        // ab c  " becomes "AB C".
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) != ' ') {
                input = input.substring(i);
                break;
            }
        }
        // The possessive \s++$ removes any trailing whitespace, including tabs, while the loop
        // above only skipped plain spaces.
        return input.toUpperCase().replaceFirst("\\s++$", "");
    }

    public void showDatePicker(boolean dateMode) {
        // The flags are passed to the picker fragment as arguments; dateMode true starts the date
        // step, and onValueSelected then opens the time step with false.
        Bundle args = new Bundle();
        args.putBoolean("date", dateMode);
        args.putBoolean("validate", false);
        args.putBoolean("anterior", true);
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        fragment.setArguments(args);
        // Uses the platform fragment manager, unlike the attach dialog, which uses the support
        // manager.
        fragment.show(getFragmentManager(), "Fecha");
    }

    public void openReceiptScreen() {
        // Editing returns to the transfer viewing screen; a new payment goes to the receipt
        // generation screen.
        Intent nextScreen = new Intent(getApplicationContext(),
                editing
                    ? ClienteEreciboMedioPagoTransferenciasVer.class
                    : ClienteGeneracionReciboActivity.class);

        // CLEAR_TOP brings back an existing instance of the target screen instead of stacking a
        // new one, and finish() below removes this screen.
        nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra keys must match the ones onCreate reads, because the target screen can send
        // them back here on the next visit.
        nextScreen.putParcelableArrayListExtra("cheques",             checks);
        nextScreen.putParcelableArrayListExtra("cheques electronicos", electronicChecks);
        nextScreen.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
        nextScreen.putParcelableArrayListExtra("mercadopago qr",      mercadoPagoQrs);
        nextScreen.putParcelableArrayListExtra("transferencias",      transfers);
        nextScreen.putParcelableArrayListExtra("descuentos",          discounts);
        nextScreen.putExtra("efectivo",          cash);
        nextScreen.putExtra("comentariointerno", internalComment);
        nextScreen.putExtra("observaciones",     observations);
        nextScreen.putExtra("cliente",           client);
        nextScreen.putExtra("usuario",           user);
        nextScreen.putParcelableArrayListExtra("retenciones",         retentions);
        nextScreen.putParcelableArrayListExtra("comprobantes",        vouchers);
        nextScreen.putExtra("tab",               1);
        nextScreen.putExtra("from",              fromScreen);
        nextScreen.putExtra("recibo",            receipt);
        // Falls back to an empty string when there is no receipt yet.
        nextScreen.putExtra("enable",            receipt != null ? receipt.getEnable() : "");
        nextScreen.putExtra("home",              homeScreen);

        startActivity(nextScreen);
        finish();
    }

    /** Populates the given model from the current field values */
    public void fillTransfer(TransferenciasModel model) {
        // Reads every field as-is; validation is done by onOptionsItemSelected before this method
        // is called.
        model.setConcept(conceptField.getText().toString());

        String accountId   = "";
        String accountCode = "";
        String bankName    = "";
        String accountRef  = "";
        try {
            String fullAccount = accountField.getText().toString();
            // Reverses the "name | number | holder" display text built in onCreate. With fewer
            // than three parts the index error is caught and logged, the parts already read are
            // kept, and the rest stay "".
            String[] parts = fullAccount.split(" \\| ");
            accountCode = parts[0];
            bankName    = parts[1];
            accountRef  = parts[2];
        } catch (Exception e) {
            Log.e("HelperApp", "No se pudieron obtener los campos de la cuenta");
        }
        ArrayList<String> domicilios = new ArrayList<>();
        // Linear scan for a row whose columns 1 to 3 equal the three parts; column 0 becomes the
        // id. If no row matches, including after a failed split, the model gets an empty account
        // id.
        Cursor cuentasc = AppDatabase.getInstance(this).getTableRows("cuentasc");
        if (cuentasc != null && cuentasc.moveToNext()) {
            do {
                if (accountCode.equals(cuentasc.getString(1))
                        && bankName.equals(cuentasc.getString(2))
                        && accountRef.equals(cuentasc.getString(3))) {
                    accountId = cuentasc.getString(0);
                    break;
                }
            } while (cuentasc.moveToNext());
        }
        if (cuentasc != null) cuentasc.close();
        model.setAccountId(accountId);
        model.setImporte(HelperApp.parseDouble(amountField, editing));
        model.setReference(referenceField.getText().toString());
        model.setControlNumber(controlNumberField.getText().toString());
        String rawDate = dateField.getText().toString();
        // The time step of the picker may never run, leaving only a date, so midnight is appended
        // to fit the pattern with time.
        String dateWithTime = rawDate.contains(" ") ? rawDate : rawDate + " 00:00:00";
        // Stored with dashes; onCreate converts this same dashed form back to slashes when
        // editing.
        model.setDate(HelperApp.convertDate(dateWithTime, "dd/MM/yyyy HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
    }

    @Override
    public void onValueSelected(String selectedValue, boolean isDate) {
        // The date step replaces the whole field with the slash-formatted date and then opens the
        // time step right away.
        if (isDate) {
            dateField.setText(
                    HelperApp.convertDate(selectedValue, "dd-MM-yyyy", "dd/MM/yyyy"));
            showDatePicker(false);
        } else {
            // The time step appends the picked time to whatever date is already in the field and
            // normalises it to the full slash pattern.
            dateField.setText(
                    HelperApp.convertDate(dateField.getText().toString() + " " + selectedValue,
                            "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_transferencias);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait; tablets may rotate.
        if (!isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent incomingIntent = getIntent();
        retentions = incomingIntent.getParcelableArrayListExtra("retenciones");
        // Fetch previous screen bundle (full transfers list)
        transfers    = incomingIntent.getParcelableArrayListExtra("transferencias");
        vouchers     = incomingIntent.getParcelableArrayListExtra("comprobantes");

        if (incomingIntent.hasExtra("transferencia")) {
            Bundle extras = incomingIntent.getExtras();
            transfer = (TransferenciasModel) extras.get("transferencia");
        } else {
            transfer = new TransferenciasModel();
        }
        // Give a transfer without id a timestamp-based one
        if (transfer != null && transfer.getId().equals("")) {
            transfer.setId(String.valueOf(new Date().getTime()));
        }

        // Find the index of the selected transfer
        for (int i = 0; transfers != null && i < transfers.size(); i++) {
            if (transfers.get(i).isSelected()) {
                selectedIndex = i;
                break;
            }
        }
        // Fall back to an empty list when none was passed
        if (transfers == null) transfers = new ArrayList<>();
        // Gives the selected list entry the same timestamp id when it has none, because editing
        // uses that entry's id as the attachment key.
        if (transfers.size() > 0 && !(null == transfers.get(selectedIndex)) && transfers.get(selectedIndex).getId().equals("")) {
            transfers.get(selectedIndex).setId(String.valueOf(new Date().getTime()));
        }
        checks = incomingIntent.getParcelableArrayListExtra("cheques");
        if (checks == null) checks = new ArrayList<>();

        electronicChecks = incomingIntent.getParcelableArrayListExtra("cheques electronicos");
        if (electronicChecks == null) electronicChecks = new ArrayList<>();

        mercadoPagoCards = incomingIntent.getParcelableArrayListExtra("mercadopago tarjeta");
        if (mercadoPagoCards == null) mercadoPagoCards = new ArrayList<>();

        mercadoPagoQrs = incomingIntent.getParcelableArrayListExtra("mercadopago qr");
        if (mercadoPagoQrs == null) mercadoPagoQrs = new ArrayList<>();

        cash = incomingIntent.hasExtra("efectivo")
            ? (EfectivoModel) incomingIntent.getExtras().get("efectivo")
            : new EfectivoModel();

        internalComment = incomingIntent.hasExtra("comentariointerno")
            ? (String) incomingIntent.getExtras().get("comentariointerno")
            : "";

        observations = incomingIntent.hasExtra("observaciones")
            ? (String) incomingIntent.getExtras().get("observaciones")
            : "";

        discounts = incomingIntent.getParcelableArrayListExtra("descuentos");
        // Only the presence of the key is checked, not its value.
        editing   = incomingIntent.hasExtra("editar");
        client    = incomingIntent.getParcelableExtra("cliente");
        user      = incomingIntent.getParcelableExtra("usuario");
        fromScreen  = incomingIntent.getIntExtra("from", 0);
        receipt     = incomingIntent.getParcelableExtra("recibo");

        homeScreen = incomingIntent.getIntExtra("home", 0);
        AppDatabase dbHelper = AppDatabase.getInstance(this);
        // When the config is shared, entries from any company are accepted below.
        final boolean configShared = dbHelper.isConfigShared(user.getPermisos().codigoempresa);
        // Load the control number validation requirement from the app config
        Cursor configRows = dbHelper.getTableRows("appconfig");
        if (configRows != null && configRows.moveToFirst()) {
            do {
                try {
                    // Column 1 of each appconfig row holds one JSON entry. Rows that fail to parse
                    // are logged and skipped, and a later matching entry overwrites an earlier
                    // one, so the last match wins.
                    JSONObject entry = new JSONObject(configRows.getString(1));
                    // Only use TRANSNROCONTROLOBLIG entries of this company, or any when the config is shared
                    boolean isOwnEntry = entry.getString("campo").equals("TRANSNROCONTROLOBLIG")
                            && (configShared || entry.getString("empresa")
                                                       .equals(user.getPermisos().codigoempresa));
                    if (isOwnEntry) {
                        controlNumberRequirement = entry.getString("valor");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } while (configRows.moveToNext());
        }
        if (configRows != null) configRows.close();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Transferencias");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ClickDispatcher(4, this));

        // Wire up the UI references
        accountField           = (AutoCompleteTextView) findViewById(R.id.add_transferencias_entidad_cuentas);
        accountEditField       = (EditText) findViewById(R.id.add_transferencias_entidad_cuentas_edit);
        amountField            = (EditText) findViewById(R.id.add_transferencias_importe);
        conceptField           = (EditText) findViewById(R.id.add_transferencias_concepto);
        referenceField         = (EditText) findViewById(R.id.add_transferencias_referencia);
        controlNumberField     = (EditText) findViewById(R.id.add_transferencias_nrocontrol);
        dateField              = (EditText) findViewById(R.id.add_transferencias_fecha);
        controlNumberLabel     = (TextView) findViewById(R.id.textViewNroControl);

        TextView amountLabel = (TextView) findViewById(R.id.textView4);
        // The asterisk marks the field as required, using the currency symbol HelperApp reports
        // for this context.
        amountLabel.setText("IMPORTE (" + HelperApp.getCurrency(this).getSymbol() + ")*");
        // Configure control number field based on the validation requirement
        switch (controlNumberRequirement) {
            case "1":
                controlNumberLabel.setText("NUMERO DE CONTROL");
                break;
            case "2":
                controlNumberLabel.setText("NUMERO DE CONTROL *");
                break;
            default:
                controlNumberLabel.setVisibility(View.GONE);
                controlNumberField.setVisibility(View.GONE);
                break;
        }
        // Validate account field on selection from the dropdown
        accountField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting from the dropdown clears the error that the dismiss listener or the
                // save check may have set.
                if (accountField.getText().toString().length() == 0) {
                    accountField.setError("Debe ingresar una cuenta");
                } else {
                    accountField.setError(null);
                }
            }
        });
        // Checked when the field loses focus, so the error shows as soon as the user leaves an
        // empty amount.
        amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (UiHelpers.textLength(amountField) == 0) {
                        amountField.setError("Debe ingresar un importe");
                    } else {
                        amountField.setError(null);
                    }
                }
            }
        });
        // The reference and concept fields are normalised on losing focus, so saved values are
        // already uppercase and trimmed.
        referenceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    referenceField.setText(
                            normalizeText(referenceField.getText().toString()));
                }
            }
        });
        conceptField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    conceptField.setText(
                            normalizeText(conceptField.getText().toString()));
                }
            }
        });
        controlNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only rule "2" makes an empty control number an error; otherwise any error
                    // left on the field is cleared.
                    boolean controlRequired = controlNumberRequirement.equals("2");
                    if (UiHelpers.textLength(controlNumberField) == 0 && controlRequired) {
                        controlNumberField.setError("Debe ingresar un número de control");
                    } else {
                        controlNumberField.setError(null);
                    }
                }
            }
        });
        // Defaults to the current date and time; when editing, the stored date replaces it further
        // down.
        dateField.setText(
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(
                        Calendar.getInstance().getTime()));
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true);
            }
        });
        // The field is filled only through the picker, so the soft keyboard stays hidden when it
        // gains focus.
        dateField.setShowSoftInputOnFocus(false);
        // If updating an existing payment, populate the transfer fields
        if (transfer != null && editing) {
            // The hidden-style edit field receives the raw account id, while accountField gets the
            // readable text.
            accountEditField.setText(transfer.getAccountId());

            // Resolve the account field display string from the DB
            String accountId   = transfer.getAccountId();
            String accountDisplay = "";
            // Rebuilds the same "name | number | holder" text that fillTransfer splits. If no row
            // has that id, the account field is left empty and the save check will flag it.
            Cursor cuentasRow = AppDatabase.getInstance(this)
                    .getTableRowById(accountId, "cuentasc");
            if (cuentasRow != null && cuentasRow.moveToNext()) {
                accountDisplay = cuentasRow.getString(1)
                        + " | " + cuentasRow.getString(2)
                        + " | " + cuentasRow.getString(3);
            }
            if (cuentasRow != null) cuentasRow.close();
            accountField.setText(accountDisplay);

            conceptField.setText(transfer.getConcept());
            referenceField.setText(transfer.getReference());
            controlNumberField.setText(transfer.getControlNumber());
            // The stored amount is shown formatted by HelperApp, and parseDouble reads it back
            // using the editing flag.
            amountField.setText(HelperApp.formatAmount(this, transfer.getImporte().doubleValue()));

            // Every branch applies the same date conversion
            try {
                Integer month = Integer.valueOf(transfer.getDate().split("-")[1]);
                if (month > 12) {
                    dateField.setText(
                            HelperApp.convertDate(transfer.getDate(),
                                    "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
                } else {
                    dateField.setText(
                            HelperApp.convertDate(transfer.getDate(),
                                    "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
                }
            } catch (Exception ignored) {
                dateField.setText(
                        HelperApp.convertDate(transfer.getDate(),
                                "dd-MM-yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
            }

            // Keeps the existing attachment, so the attach dialog previews it and saving without a
            // new one writes it back unchanged.
            photoPath = transfer.getPhotoPath();
        }
        // Build the account list from the local DB
        String empresa    = user.getPermisos().codigoempresa;
        // Lists only this company's accounts, ordered by name. Columns 1 to 3 are name, number and
        // holder, joined with " | " to match the split in fillTransfer.
        Cursor cuentasRows = AppDatabase.getInstance(this).getReadableDatabase()
                .rawQuery("SELECT Id as _id, nombre as nombre, numero as numero, titular as titular"
                        + " from cuentasc WHERE empresa=? ORDER BY nombre ASC",
                        new String[]{empresa});
        ArrayList<String> accountDisplays = new ArrayList<>();
        if (cuentasRows != null && cuentasRows.moveToNext()) {
            do {
                accountDisplays.add(
                        cuentasRows.getString(1)
                        + " | " + cuentasRows.getString(2)
                        + " | " + cuentasRows.getString(3));
            } while (cuentasRows.moveToNext());
        }
        if (cuentasRows != null) cuentasRows.close();
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, accountDisplays);
        accountField.setAdapter(accountAdapter);

        // Auto-fill if there is only one account returned
        if (accountDisplays.size() == 1) {
            accountField.setText(accountDisplays.get(0));
        }

        accountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden so the dropdown list is not covered while choosing an
                // account.
                HelperApp.hideKeyboard(ClienteEreciboMediopagoTransferencias.this);
                accountField.showDropDown();
            }
        });

        accountField.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the dropdown with nothing chosen flags the field right away instead of
                // waiting for the save check.
                if (accountField.getText().toString().length() == 0) {
                    accountField.setError("Debe ingresar una cuenta");
                } else {
                    accountField.setError(null);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu toolbarMenu) {
        getMenuInflater().inflate(R.menu.menu_add_comprobante, toolbarMenu);
        // The photo action is hidden; attaching goes through action_adjuntar.
        toolbarMenu.findItem(R.id.action_foto).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        if (menuId == R.id.action_adjuntar) {
            // The key is the id that onCreate guaranteed for the list entry (editing) or for the
            // new transfer. Because editing reads transfers at selectedIndex, an empty list would
            // make this fail.
            String attachmentKey = editing
                    ? transfers.get(selectedIndex).getId()
                    : transfer.getId();
            dialog = new AttachPreviewDialog(photoPath, attachmentKey);
            dialog.show(getSupportFragmentManager(), "dialogo");
            // The listener is assigned after show(); it is given this activity and is what hands
            // the dialog's result back here.
            dialog.listener = new TransferenciasSelectionListener(this);
        } else if (menuId == R.id.action_check) {
            // Every check runs before deciding, so all empty required fields show their errors at
            // once instead of only the first.
            boolean hasErrors = false;

            if (accountField.getText().toString().length() == 0) {
                accountField.setError("Debe ingresar una cuenta");
                hasErrors = true;
            }
            if (UiHelpers.textLength(amountField) == 0) {
                amountField.setError("Debe ingresar un importe");
                hasErrors = true;
            }
            if (dateField.length() == 0) {
                dateField.setError("Debe ingresar una fecha");
                hasErrors = true;
            }
            boolean controlRequired = controlNumberRequirement.equals("2");
            if (UiHelpers.textLength(controlNumberField) == 0 && controlRequired) {
                controlNumberField.setError("Debe ingresar un número de control");
                hasErrors = true;
            } else {
                controlNumberField.setError(null);
            }

            if (!hasErrors) {
                double amountValue = HelperApp.parseDouble(amountField, editing);
                // Non-empty text can still parse to zero or a negative value, so the amount is
                // checked again after rounding to two places.
                if (HelperApp.roundTo(amountValue, 2) <= 0) {
                    Toast.makeText(getApplicationContext(),
                            "El importe es requerido", Toast.LENGTH_SHORT).show();
                } else {
                    // Populate and save the transfer model
                    if (editing) {
                        // Editing changes the list entry in place; a new transfer is filled and
                        // then appended, so it becomes the last element.
                        fillTransfer(transfers.get(selectedIndex));
                    } else {
                        fillTransfer(transfer);
                        transfers.add(transfer);
                    }
                    // Sync the receipt's transfer array
                    if (receipt != null) {
                        // toArray copies references to the same model objects, so the photo path
                        // set below is also visible through the receipt's array.
                        TransferenciasModel[] arr = new TransferenciasModel[transfers.size()];
                        receipt.transferencias = transfers.toArray(arr);
                    }
                    if (editing) {
                        // The old file must be deleted before setPhotoPath, because afterwards the
                        // model no longer holds the old path.
                        if (deleteOldFile) {
                            new File(transfers.get(selectedIndex).getPhotoPath()).delete();
                        }
                        transfers.get(selectedIndex).setPhotoPath(photoPath);
                    } else {
                        if (deleteOldFile) {
                            new File(transfer.getPhotoPath()).delete();
                        }
                        transfer.setPhotoPath(photoPath);
                    }
                    // Navigation happens only on a successful save; on a validation failure or a
                    // zero amount, the screen stays open with the errors shown.
                    openReceiptScreen();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Goes back without calling fillTransfer, so field changes are dropped and the lists go
        // back exactly as received.
        openReceiptScreen();
    }
}
