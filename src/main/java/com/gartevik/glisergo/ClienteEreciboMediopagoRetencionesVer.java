/*
 * Shows the retentions attached to a receipt that is being built, and lets the user delete or edit
 * the one marked as selected. onCreate unpacks the whole in-progress receipt state from the
 * launching intent into fields. Those fields, with any retention changes, are then handed on to
 * either the retention edit screen or the receipt generation screen. Both exits finish this
 * activity, so the fields work as a bundle of state carried from one screen to the next.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.RetentionAdapter;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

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

public class ClienteEreciboMediopagoRetencionesVer extends AppCompatActivity {
    /**
     * Used as the loop start and as the default for the integer intent extras.
     */
    public static final int ZERO = 0;
    public RecyclerView recycler;
    public ArrayList<DescuentoModel> discounts;
    public ArrayList<RetencionModel> retentions;
    public ArrayList<ComprobanteModel> vouchers;
    public ArrayList<ChequeModel> checks;
    public ArrayList<ChequeElectronicoModel> electronicChecks;
    public ArrayList<TransferenciasModel> transfers;
    public EfectivoModel cash;
    public String internalComment;
    public String observations;
    public ClienteModel client;
    public UsuarioModel user;
    /**
     * Value of the "from" extra, 0 when absent; it is never read here, only forwarded to the next
     * screen.
     */
    public int origin;
    public ReciboModel receipt;
    /**
     * Value of the "home" extra, 0 when absent; like origin, it is only passed along.
     */
    public int homeTab;
    /**
     * Set by position in onCreateOptionsMenu, together with deleteMenuItem.
     */
    public MenuItem editMenuItem;
    public MenuItem deleteMenuItem;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoCards;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQrs;

    /**
     * Linear scan that returns the first retention whose selected flag is set, or null when none
     * is. If indices 1 and 3 are both flagged, index 1 wins because the loop breaks on the first
     * hit.
     */
    public final RetencionModel getSelectedRetention() {
        RetencionModel selectedRetention = null;
        for (int i = ZERO; i < retentions.size(); i++) {
            if (retentions.get(i).isSeleccionado()) {
                selectedRetention = retentions.get(i);
                break;
            }
        }

        return selectedRetention;
    }

    /**
     * Builds a fresh adapter over the current retentions list on each call, which is how the list
     * is redrawn after a deletion. retentions must already be non-null when this runs.
     */
    public final void setupRecycler() {
        recycler = findViewById(R.id.reciclador);
        LinearLayoutManager manager = UiHelpers.createLayoutManager(recycler, true, 1);
        recycler.setLayoutManager(manager);
        RetentionAdapter adapter = new RetentionAdapter(this, retentions);
        recycler.setAdapter(adapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_ver_act);
        // Phones are locked to portrait; tablets, as reported by the isTablet resource, keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Lista de Retenciones");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The toolbar back arrow takes the same path as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                returnToReceipt();
            }
        });

        Intent intent = getIntent();
        retentions = intent.getParcelableArrayListExtra("retenciones");
        // A missing extra becomes an empty list, so the later size, remove and toArray calls never
        // meet null. The same pattern repeats for each payment list below.
        retentions = (retentions == null) ? new ArrayList<RetencionModel>() : retentions;

        // get checks
        checks = intent.getParcelableArrayListExtra("cheques");
        checks = (checks == null) ? new ArrayList<ChequeModel>() : checks;

        // get electronic checks
        electronicChecks = intent.getParcelableArrayListExtra("cheques electronicos");
        electronicChecks = (electronicChecks == null) ? new ArrayList<ChequeElectronicoModel>() : electronicChecks;

        // get mercadopagocardlist
        mercadoPagoCards = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoCards = (mercadoPagoCards == null) ? new ArrayList<MercadoPagoModelTarjeta>() : mercadoPagoCards;

        // get mercadopago qr list
        mercadoPagoQrs = intent.getParcelableArrayListExtra("mercadopago qr");
        mercadoPagoQrs = (mercadoPagoQrs == null) ? new ArrayList<MercadoPagoModelQr>() : mercadoPagoQrs;

        // get transfers
        transfers = intent.getParcelableArrayListExtra("transferencias");
        transfers = (transfers == null) ? new ArrayList<TransferenciasModel>() : transfers;

        // get vouchers
        vouchers = intent.getParcelableArrayListExtra("comprobantes");

        // get cash
        cash = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();

        // get the internal comment
        internalComment = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";

        // get the observations
        observations = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";

        // get discounts field
        discounts = intent.getParcelableArrayListExtra("descuentos");

        // get client in order to return to generation receipt
        client = intent.getParcelableExtra("cliente");

        // get user in order to return to generation receipt
        user = intent.getParcelableExtra("usuario");

        // get the activity where this activity has been created from
        origin = intent.getIntExtra("from", ZERO);

        // get receipt model
        receipt = intent.getParcelableExtra("recibo");

        // get the home tab
        homeTab = intent.getIntExtra("home", ZERO);

        // setup recycler
        setupRecycler();
    }

    /**
     * Items are taken by index, so this relies on delete being first and edit second in the menu
     * resource. Returning true makes the menu show.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // inflates menu
        getMenuInflater().inflate(R.menu.menu_cheque_acciones, menu);

        // get delete button
        deleteMenuItem = menu.getItem(0);

        // get edit button
        editMenuItem = menu.getItem(1);

        return true;
    }

    /**
     * Starts a fresh receipt generation screen carrying every field, including the possibly
     * changed retentions list, and asks it to open tab 1.
     */
    public final void returnToReceipt() {
        Intent intent;
        intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        intent.putParcelableArrayListExtra("cheques", checks);
        intent.putParcelableArrayListExtra("cheques electronicos", electronicChecks);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);
        intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQrs);
        intent.putParcelableArrayListExtra("retenciones", retentions);
        intent.putParcelableArrayListExtra("transferencias", transfers);
        intent.putExtra("cliente", client);
        intent.putExtra("usuario", user);
        intent.putParcelableArrayListExtra("comprobantes", vouchers);
        intent.putExtra("efectivo", cash);
        intent.putExtra("comentariointerno", internalComment);
        intent.putExtra("observaciones", observations);
        intent.putExtra("descuentos", discounts);
        intent.putExtra("tab", 1);
        intent.putExtra("from", origin);
        intent.putExtra("recibo", receipt);
        // Takes enable from the receipt when one exists; for a null receipt an empty string is
        // sent.
        intent.putExtra("enable", (receipt != null) ? receipt.getEnable() : "");
        intent.putExtra("home", homeTab);
        startActivity(intent);

        // try to finish the previous receipt activity instance
        try {
            // Closes the earlier receipt screen through its static instance, so only the newly
            // started one remains. Any exception here, for instance from a null reference, is
            // printed and ignored so this screen still finishes.
            ClienteGeneracionReciboActivity.instance.finish();
        }

        // catch error on trying to finish activity
        catch (Exception e) {
            e.printStackTrace();
        }

        // This viewer closes last, after its replacement has been started.
        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // simulate back press for action bar icon and back press button
        // reopen activity in order to refresh data on activity where the button back has been pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the back key through returnToReceipt, which finishes this activity; the event
            // is still passed to the superclass afterwards.
            returnToReceipt();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // get selected item id
        int itemId = item.getItemId();

        // get selected
        RetencionModel selectedRetention = getSelectedRetention();

        // When no retention is selected, both actions do nothing beyond the superclass call.
        if (itemId == R.id.action_borrar) {
            // retention found
            if (selectedRetention != null) {
                // set custom dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(ClienteEreciboMediopagoRetencionesVer.this);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
                builder.setMessage("¿Está seguro que desea borrar la retención?");
                // Not cancelable, so the dialog only closes when Confirmar or Cancelar is pressed.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Confirmar",
                        new DialogInterface.OnClickListener() {
                            // Runs after confirmation. It reads the selection again at click time,
                            // deletes the stored image record keyed by that retention's id,
                            // removes the retention from the list, copies the list into the
                            // receipt when one exists, and rebuilds the recycler so the row
                            // disappears.
                            @Override
                            public final void onClick(DialogInterface dialog, int id) {
                                // get opcion selected
                                RetencionModel selectedRetention = getSelectedRetention();

                                // delete stored image of the retention
                                AppDatabase.getInstance(ClienteEreciboMediopagoRetencionesVer.this).deleteRecord(selectedRetention.getId(), "image", "");

                                // remove retention from retentions
                                retentions.remove(selectedRetention);

                                // set all retentions to receipt
                                if (receipt != null) {
                                    // Creates an array sized to the list, so three remaining
                                    // retentions give a three-element array that replaces the
                                    // receipt's previous one.
                                    receipt.retenciones = retentions.toArray(new RetencionModel[retentions.size()]);
                                }

                                // setup recycler
                                setupRecycler();
                            }
                        }
                );
                // Cancel runs no code of its own; the dialog closes and the list stays as it was.
                builder.setNegativeButton("Cancelar", new CancelClickListener());

                // assign dialog to alert
                Dialog alert = builder.create();
                // Shown before the message view is looked up, because that view only exists once
                // the dialog has been created.
                alert.show();

                // style elements of dialog
                TextView messageHolder = alert.findViewById(android.R.id.message);
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageHolder.setTypeface(Typeface.DEFAULT);
            }
        }

        // edit retention selected
        else if (itemId == R.id.action_editar) {
            // retention found
            if (selectedRetention != null) {
                // create new intent to call retention edit activity
                Intent intent = new Intent(this, ClienteEreciboMediopagoRetenciones.class);

                // add checks to intent
                intent.putParcelableArrayListExtra("cheques", checks);

                // add electronic checks to intent
                intent.putParcelableArrayListExtra("cheques electronicos", electronicChecks);

                // add mercadopago to intent
                intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoCards);

                // add mercadopago to intent
                intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQrs);

                // add retentions to intent
                intent.putParcelableArrayListExtra("retenciones", retentions);

                // add transfers to intent
                intent.putParcelableArrayListExtra("transferencias", transfers);

                // add vouchers to intent
                intent.putParcelableArrayListExtra("comprobantes", vouchers);

                // add retention to intent
                intent.putExtra("retencion", selectedRetention);

                // add edit option
                intent.putExtra("editar", true);

                // add cash
                intent.putExtra("efectivo", cash);

                // add comment
                intent.putExtra("comentariointerno", internalComment);

                // add observations
                intent.putExtra("observaciones", observations);

                // add discounts
                intent.putExtra("descuentos", discounts);

                // add origin
                intent.putExtra("from", origin);

                // add user
                intent.putExtra("usuario", user);

                // add client
                intent.putExtra("cliente", client);

                // add receipt
                intent.putExtra("recibo", receipt);

                // add home tab
                intent.putExtra("home", homeTab);

                // start activity
                startActivity(intent);
                // Closes this viewer after launching the editor. The editor receives every carried
                // field plus the selected retention and the editar flag set to true.
                finish();
            }
        }

        // Returned for every item, whether or not an action ran.
        return super.onOptionsItemSelected(item);
    }
}
