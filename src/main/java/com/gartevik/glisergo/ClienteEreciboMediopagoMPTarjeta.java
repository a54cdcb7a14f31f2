/*
 * Edits a single card payment for a receipt and hands the updated payment lists back. onCreate
 * unpacks the receipt's payment lists and fields from the launching Intent. It then fills a
 * two-entry type spinner, builds an account spinner from rows read through AppDatabase, and
 * pre-fills the amount. Saving through the check menu item validates the form and writes it either
 * into the flagged list entry (when editing) or into a new card appended to the list. goToReceipt
 * then forwards the lists to the next screen, using the same extra keys under which they were
 * read.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ChequeElectronicoModel;
import modelos.ChequeModel;
import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.DescuentoModel;
import modelos.EfectivoModel;
import modelos.MPCuentaModel;
import modelos.MercadoPagoModelQr;
import modelos.MercadoPagoModelTarjeta;
import modelos.ReciboModel;
import modelos.RetencionModel;
import modelos.TransferenciasModel;
import modelos.UsuarioModel;

public class ClienteEreciboMediopagoMPTarjeta extends AppCompatActivity {
    /**
     * Card taken from the "mercadopago tarjeta model" extra, or a fresh model when absent; a new
     * payment is filled from it and appended, while editing writes into cards at selectedIndex
     * instead.
     */
    public MercadoPagoModelTarjeta card;
    /**
     * Fallback for the "from", "recibo_total" and "recibo_parcial" extras when they are absent.
     */
    public static final int DEFAULT_VALUE = 0;
    public Spinner accountSpinner;
    public ArrayList<ChequeModel> cheques;
    public ClienteModel client;
    public UsuarioModel user;
    /**
     * True whenever the launching Intent carries an "editar" extra, whatever its value. It decides
     * both which card is written and which screen goToReceipt opens.
     */
    public Boolean editing;
    public EditText amountField;
    public Spinner typeSpinner;
    public ReciboModel receipt;
    public Double total;
    public Double partial;
    public int origin;
    public int home;
    public TextView accountLabel;
    /**
     * Raw list of MPCuentaModel filled in the same order as the account spinner's labels, so one
     * spinner position indexes both.
     */
    public ArrayList accounts;
    public ArrayList<ComprobanteModel> vouchers;
    public EfectivoModel cash;
    public ArrayList<TransferenciasModel> transfers;
    public ArrayList<ChequeElectronicoModel> electronicCheques;
    public ArrayList<DescuentoModel> discounts;
    public String internalComment;
    public String observations;
    public ArrayList<RetencionModel> retentions;
    /**
     * The receipt's card payments; never null after onCreate, and the list passed back on exit.
     */
    public ArrayList<MercadoPagoModelTarjeta> cards;
    public ArrayList<MercadoPagoModelQr> qrPayments;
    /**
     * Index in cards of the entry being edited. onCreate resets it to 0 and then moves it to the
     * first entry flagged isSeleccionado, so with no flagged entry the first card is the one
     * edited.
     */
    public int selectedIndex = -1;

    public AppDatabase dbHelper;

    /**
     * Goes back to the card list screen when editing, otherwise to the receipt screen, passing the
     * payment lists and receipt fields back and finishing this activity; form input that was not
     * saved is not carried.
     */
    public final void goToReceipt() {
        Intent intent;
        if (editing) {
            intent = new Intent(getApplicationContext(), ClienteEreciboMediopagoMPTarjetasVer.class);
        } else {
            intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        }
        // CLEAR_TOP drops the activities above an existing instance of the target in the task
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra("cheques", cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", electronicCheques);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", cards);
        intent.putParcelableArrayListExtra("mercadopago qr", qrPayments);
        intent.putParcelableArrayListExtra("transferencias", transfers);
        intent.putParcelableArrayListExtra("descuentos", discounts);
        intent.putParcelableArrayListExtra("retenciones", retentions);
        intent.putParcelableArrayListExtra("comprobantes", vouchers);
        intent.putExtra("efectivo", cash);
        intent.putExtra("comentariointerno", internalComment);
        intent.putExtra("observaciones", observations);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putExtra("tab", 1);
        intent.putExtra("from", origin);
        intent.putExtra("recibo", receipt);
        // A missing receipt is sent as an empty enable string rather than left out.
        String enable = receipt != null ? receipt.getEnable() : "";
        intent.putExtra("enable", enable);
        intent.putExtra("home", home);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the form into the given card. Type position 0 (POINT, per the order listaTipos is
     * filled) sets point true, and position 1 (MANUAL) sets it false. The account id and public
     * key come from the accounts entry at the spinner's position, which relies on accounts and the
     * spinner labels sharing one order.
     */
    public final void fillCardFromForm(MercadoPagoModelTarjeta tarjeta) {
        if (typeSpinner.getSelectedItemPosition() == 0) {
            tarjeta.setPoint(true);
        } else {
            tarjeta.setPoint(false);
        }
        tarjeta.setImporte(HelperApp.parseDouble(amountField, editing));
        tarjeta.setCuenta(((MPCuentaModel) accounts.get(accountSpinner.getSelectedItemPosition())).getId());
        tarjeta.setPublicKey(((MPCuentaModel) accounts.get(accountSpinner.getSelectedItemPosition())).getPublickey());
    }

    /**
     * The Intent is unpacked before the form is built, because the spinner selections and the
     * amount pre-fill depend on card, editing and the totals.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_mercadopago_tarjeta_act);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Set portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        dbHelper = AppDatabase.getInstance(this);

        Intent intent = getIntent();
        // efectivo, the two texts and card fall back to new or empty values when absent. Lists are
        // replaced with empty ones only where checked below, so retenciones, descuentos and
        // comprobantes stay null if missing.
        retentions = intent.getParcelableArrayListExtra("retenciones");
        cash = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        internalComment = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observations = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        discounts = intent.getParcelableArrayListExtra("descuentos");
        card = intent.hasExtra("mercadopago tarjeta model") ? (MercadoPagoModelTarjeta) intent.getExtras().get("mercadopago tarjeta model") : new MercadoPagoModelTarjeta();
        cards = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        cards = cards == null ? new ArrayList<>() : cards;
        qrPayments = intent.getParcelableArrayListExtra("mercadopago qr");
        qrPayments = qrPayments == null ? new ArrayList<>() : qrPayments;
        cheques = intent.getParcelableArrayListExtra("cheques");
        electronicCheques = intent.getParcelableArrayListExtra("cheques electronicos");
        electronicCheques = electronicCheques == null ? new ArrayList<>() : electronicCheques;
        vouchers = intent.getParcelableArrayListExtra("comprobantes");
        transfers = intent.getParcelableArrayListExtra("transferencias");
        cheques = cheques == null ? new ArrayList<>() : cheques;
        transfers = transfers == null ? new ArrayList<>() : transfers;
        client = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");

        //De la lista obtener el seleccionado
        selectedIndex = 0;
        // Example: with cards flagged [false, true, true] the loop stops at index 1; with none
        // flagged selectedIndex stays 0.
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get((i)).isSeleccionado()) {
                selectedIndex = i;
                break;
            }
        }

        editing = intent.hasExtra("editar");
        origin = intent.getIntExtra("from", DEFAULT_VALUE);
        receipt = intent.getParcelableExtra("recibo");
        // Both totals default to 0, so a new payment launched without them pre-fills 0.00.
        total = intent.getDoubleExtra("recibo_total", DEFAULT_VALUE);
        partial = intent.getDoubleExtra("recibo_parcial", DEFAULT_VALUE);
        home = intent.getIntExtra("home", 0);
        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText("Importe (" + helper.HelperApp.getCurrency(this).getSymbol() + ")");
        //inicializa formulario
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mercado Pago | Tarjeta");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new adaptadores.NavigationClickListener(3, this));


        amountField = (EditText) findViewById(R.id.add_mercadopago_importe);
        accountLabel = (TextView) findViewById(R.id.tvCuenta);
        accountSpinner = (Spinner) findViewById(R.id.spCuenta);
        TextView typeLabel = (TextView) findViewById(R.id.tvTipo);
        typeSpinner = (Spinner) findViewById(R.id.spTipo);

        // The order here fixes the mapping used by fillCardFromForm: index 0 is POINT and index 1
        // is MANUAL.
        ArrayList<String> listaTipos = new ArrayList<>();
        ArrayList<String> listaCuentas = new ArrayList<>();
        accounts = new ArrayList();

        listaTipos.add("POINT");
        listaTipos.add("MANUAL");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listaTipos);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(dataAdapter);
        if (card.isPoint()) {
            typeSpinner.setSelection(0);
        } else {
            typeSpinner.setSelection(1);
        }

        // Each cursor row becomes an MPCuentaModel from columns 0 to 7. Column 4 is the spinner
        // label, and column 0 is the id compared with card.getCuenta() to preselect an account.
        // With no match the first account stays selected, and if several rows match, the last one
        // wins.
        Cursor mercadoPagoAccounts = dbHelper.getMercadoPagoAccounts(user);
        int position = 0;
        if (mercadoPagoAccounts != null && mercadoPagoAccounts.moveToFirst()) {
            do {
                MPCuentaModel cuenta = new MPCuentaModel(mercadoPagoAccounts.getString(0), mercadoPagoAccounts.getString(1), mercadoPagoAccounts.getString(2), mercadoPagoAccounts.getString(3), mercadoPagoAccounts.getString(4), mercadoPagoAccounts.getString(5), mercadoPagoAccounts.getString(6), mercadoPagoAccounts.getString(7));
                accounts.add(cuenta);
                listaCuentas.add(mercadoPagoAccounts.getString(4));
                if (mercadoPagoAccounts.getString(0).equals(card.getCuenta())) {
                    position = listaCuentas.size() - 1;
                }

            } while (mercadoPagoAccounts.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (mercadoPagoAccounts != null) {
            mercadoPagoAccounts.close();
        }

        // With exactly one account the chooser is hidden, but it still holds that account as its
        // selection, so fillCardFromForm reads it.
        if (listaCuentas.size() == 1) {
            accountLabel.setVisibility(View.GONE);
            accountSpinner.setVisibility(View.GONE);
        } else {
            accountLabel.setVisibility(View.VISIBLE);
            accountSpinner.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> dataAdapterCuentas = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listaCuentas);
        dataAdapterCuentas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(dataAdapterCuentas);

        if (listaCuentas.size() > 0) {
            //Seleccionar la cuenta enviada
            accountSpinner.setSelection(position);
        } else {
            // With no accounts the user is warned and offered a Configurar button. Saving stays
            // blocked by the null-selection check in onOptionsItemSelected.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("ATENCI\u00d3N");
            alert.setMessage("No se encuentra una cuenta de Mercadopago.\nPuede configurarla desde el bot\u00f3n \"Configurar\", o desde el men\u00fa de la aplicaci\u00f3n, opci\u00f3n Medios de cobro electr\u00f3nicos.");
            alert.setNegativeButton("Cerrar", new SilentClickListener());
            alert.setPositiveButton("Configurar", new MercadoPagoAccountsClickListener(this));
            alert.show();
        }

        // When editing, the stored amount is shown; otherwise the amount still owed. String.format
        // uses the default locale, so a comma decimal is swapped for a dot, e.g. "1234,50" becomes
        // "1234.50".
        if (card != null && editing) {
            amountField.setText(String.format("%.2f", card.getImporte()).replace(",", "."));
        } else {//total
            // Example: total 1500 and partial 1200.5 give 299.5, shown as 299.50. When partial
            // reaches or exceeds total, the field shows 0.00 instead of a negative amount.
            Double porPagar = total - partial;//resta por pagar
            amountField.setText(String.format("%.2f", porPagar > 0 ? porPagar : 0).replace(",", "."));
        }
        // Selecting the whole text lets typing replace the suggested amount.
        amountField.selectAll();

        // A card that already carries a non-empty payment id keeps its amount field locked.
        if(!card.getPaymentId().equals("")){
            amountField.setEnabled(false);
        }

    }

    /**
     * Reuses the add-voucher menu, hiding its photo and attach items for card payments.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        // Do not show camera and add file menu items fro card
        MenuItem item = menu.findItem(R.id.action_foto);
        item.setVisible(false);
        item = menu.findItem(R.id.action_adjuntar);
        item.setVisible(false);
        return true;
    }

    /**
     * Only the check item is handled here; every item, handled or not, still goes to the
     * superclass, whose result is returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_check) {
            boolean cancel = false;

            //validaciones
            if (adaptadores.UiHelpers.textLength(amountField) == 0) {
                amountField.setError("Debe ingresar un importe");
                cancel = true;
            }

            if (!cancel) {

                // The parsed amount is rounded to two decimals before the zero check; a
                // non-positive value only shows a toast and nothing is saved.
                double importe = HelperApp.roundTo(helper.HelperApp.parseDouble(amountField, editing),2);
                if (importe <= 0) {
                    Toast.makeText(getApplicationContext(), "El importe es requerido", Toast.LENGTH_SHORT).show();
                } else if(accountSpinner.getSelectedItem()==null){
                    Toast.makeText(this, "Debe seleccionar una cuenta", Toast.LENGTH_SHORT).show();
                }else {

                    // Editing overwrites the list entry at selectedIndex in place; a new card is
                    // filled and then appended to cards.
                    if (editing) {
                        fillCardFromForm(cards.get(selectedIndex));
                    } else {
                        fillCardFromForm(card);
                        cards.add(card);
                    }

                    // The receipt's array is rebuilt from the list so that the receipt passed
                    // onward matches cards.
                    if (receipt != null) {
                        receipt.mercadoPagoTarjetas = cards.toArray(new MercadoPagoModelTarjeta[cards.size()]);
                    }
                    goToReceipt();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back leaves without saving: the lists go out as they arrived, and a new card is not
     * appended.
     */
    @Override
    public final void onBackPressed() {
        goToReceipt();
    }

}
