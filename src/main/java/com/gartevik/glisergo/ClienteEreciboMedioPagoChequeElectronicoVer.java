/*
 * Lists the electronic cheques of a receipt being built, lets the user delete or edit the selected
 * one, and returns to the receipt screen. onCreate unpacks the whole receipt state from Intent
 * extras into the fields, and goToReceipt and the edit action pack the same state into the next
 * Intent, so payment data passes through this screen. Only chequesElectronicos, and recibo's copy
 * of it, change here. The toolbar arrow and the back key both leave through goToReceipt, and the
 * floating button opens the usage help.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.app.AlertDialog;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adaptadores.ChequeAdapter2;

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

public class ClienteEreciboMedioPagoChequeElectronicoVer extends AppCompatActivity {

    /**
     * Each list field holds an Intent extra and is passed back out unchanged, except
     * chequesElectronicos.
     */
    public ArrayList<ChequeModel> cheques;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQr;
    public ArrayList<TransferenciasModel> transferencias;
    public ArrayList<RetencionModel> retenciones;
    public RecyclerView recyclerView;
    public EfectivoModel efectivo;
    public String comentarioInterno;
    public String observaciones;
    public ArrayList<DescuentoModel> descuentos;
    public ArrayList<ComprobanteModel> comprobantes;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public ReciboModel recibo;
    public MenuItem firstMenuItem;
    public android.view.MenuItem secondMenuItem;
    /**
     * fromSource and homeSource come from the "from" and "home" extras, default to 0, and are only
     * forwarded.
     */
    public int fromSource;
    public int homeSource;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.cliente_erecibo_mediopago_cheque_ver_act);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Lista de Cheques E.");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToReceipt();
            }
        });
        Intent intent = getIntent();
        retenciones = intent.getParcelableArrayListExtra("retenciones");
        // These six lists fall back to empty lists; comprobantes, descuentos, cliente, usuario and
        // recibo stay null when their extras are missing.
        retenciones = retenciones == null ? new ArrayList<RetencionModel>() : retenciones;
        cheques = intent.getParcelableArrayListExtra("cheques");
        cheques = cheques == null ? new ArrayList<ChequeModel>() : cheques;
        chequesElectronicos = intent.getParcelableArrayListExtra("cheques electronicos");
        chequesElectronicos = chequesElectronicos == null ? new ArrayList<ChequeElectronicoModel>() : chequesElectronicos;
        mercadoPagoTarjetas = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        mercadoPagoTarjetas = mercadoPagoTarjetas == null ? new ArrayList<MercadoPagoModelTarjeta>() : mercadoPagoTarjetas;
        mercadoPagoQr = intent.getParcelableArrayListExtra("mercadopago qr");
        mercadoPagoQr = mercadoPagoQr == null ? new ArrayList<MercadoPagoModelQr>() : mercadoPagoQr;
        transferencias = intent.getParcelableArrayListExtra("transferencias");
        transferencias = transferencias == null ? new ArrayList<TransferenciasModel>() : transferencias;
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        // Cash defaults to a new EfectivoModel and both texts to empty strings when their extras
        // are absent.
        efectivo = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        comentarioInterno = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observaciones = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        descuentos = intent.getParcelableArrayListExtra("descuentos");
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        fromSource = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");
        homeSource = intent.getIntExtra("home", 0);
        // Runs after chequesElectronicos is read, since the adapter is built from it.
        initRecyclerView();
        FloatingActionButton fabAdd= (FloatingActionButton)findViewById(R.id.fab);
        // The floating button shows the usage help through ActivityClickListener.
        fabAdd.setOnClickListener(new ActivityClickListener(this));
    }

    /**
     * Builds a new ChequeAdapter2 on each call; deletion calls it again to show the changed list.
     */
    public final void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        LinearLayoutManager layoutManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(layoutManager);
        ChequeAdapter2 adapter = new ChequeAdapter2(ClienteEreciboMedioPagoChequeElectronicoVer.this, chequesElectronicos);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Sends the full receipt state back to ClienteGeneracionReciboActivity on tab 1; enable comes
     * from recibo, or is an empty string without one.
     */
    public final void goToReceipt() {
        Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        intent.putParcelableArrayListExtra("cheques", cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoTarjetas);
        intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
        intent.putParcelableArrayListExtra("retenciones", retenciones);
        intent.putParcelableArrayListExtra("transferencias", transferencias);
        intent.putParcelableArrayListExtra("comprobantes", comprobantes);
        intent.putParcelableArrayListExtra("descuentos", descuentos);
        intent.putExtra("cliente", cliente);
        intent.putExtra("usuario", usuario);
        intent.putExtra("efectivo", efectivo);
        intent.putExtra("comentariointerno", comentarioInterno);
        intent.putExtra("observaciones", observaciones);
        intent.putExtra("tab", 1);
        intent.putExtra("from", fromSource);
        intent.putExtra("recibo", recibo);
        intent.putExtra("enable", recibo != null ? recibo.getEnable() : "");
        intent.putExtra("home", homeSource);
        startActivity(intent);
        // Finishing the static instance can throw, for example when it is null; the error is
        // printed and this screen still finishes.
        try {
            ClienteGeneracionReciboActivity.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        //registro el contenido de layout sobre el menu de la barra superior
        getMenuInflater().inflate(R.menu.menu_cheque_acciones, menu);
        // The menu resource must have at least two items, or getItem throws.
        firstMenuItem = menu.getItem(0);
        secondMenuItem = menu.getItem(1);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through goToReceipt, which finishes this screen; the event is still passed
        // to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToReceipt();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Cuando se toca en un item del menu
        int id = item.getItemId();
        // ce is the first cheque flagged by isSeleccionado; both actions do nothing when none is
        // flagged.
        ChequeElectronicoModel ce = null;
        for (int ii = 0; ii < chequesElectronicos.size(); ii++) {
            if (chequesElectronicos.get(ii).isSeleccionado()) {
                ce = chequesElectronicos.get(ii);
                break;
            }
        }
        if (id == R.id.action_borrar) {
            if (ce != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_warning_black_24dp);
                TextView title = HelperApp.createDialogTitle(this,"Confirmación", false, false);
                builder.setCustomTitle(title);
                builder.setMessage("¿Está seguro que desea borrar el cheque electrónico?");
                // The dialog cannot be dismissed by back or an outside touch, only by its buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The selected position is searched again when the user confirms; pos
                        // stays 0 if no cheque is selected at that moment.
                        int pos=0;
                        for (int ii = 0; ii < chequesElectronicos.size(); ii++) {
                            if (chequesElectronicos.get(ii).isSeleccionado()) {
                                pos = ii;
                                break;
                            }
                        }

                        AppDatabase db = AppDatabase.getInstance(ClienteEreciboMedioPagoChequeElectronicoVer.this);
                        // The stored record is deleted by the cheque's id before the in-memory
                        // entry is removed.
                        db.deleteRecord(chequesElectronicos.get(pos).getId(), "image", "");
                        chequesElectronicos.remove(pos);
                        // recibo keeps an array copy of the list, rebuilt after each removal so
                        // the two match.
                        if (recibo != null) {
                            recibo.chequeselectronicos = chequesElectronicos.toArray(new ChequeElectronicoModel[chequesElectronicos.size()]);
                        }
                        initRecyclerView();
                    }
                });
                builder.setNegativeButton("Cancelar", new NoOpDialogListener());
                AlertDialog alert = builder.create();
                alert.show();
                // The message view exists only once the dialog is shown, so its typeface is set
                // after show().
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
            }
        } else if (id == R.id.action_editar) {
            if (ce != null) {
                // Editing hands the same state plus the selected cheque, editar true and
                // ischequescan false to the edit form, then closes this list.
                Intent intent = new Intent(this, ClienteEreciboMediopagoChequeElectronico.class);
                intent.putParcelableArrayListExtra("cheques", cheques);
                intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
                intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoTarjetas);
                intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
                intent.putParcelableArrayListExtra("retenciones", retenciones);
                intent.putParcelableArrayListExtra("transferencias", transferencias);
                intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                intent.putExtra("cheque electronico", ce);
                intent.putExtra("editar", true);
                intent.putExtra("efectivo", efectivo);
                intent.putExtra("comentariointerno", comentarioInterno);
                intent.putExtra("observaciones", observaciones);
                intent.putExtra("descuentos", descuentos);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("from", fromSource);
                intent.putExtra("recibo", recibo);
                intent.putExtra("home", homeSource);
                intent.putExtra("ischequescan", false);
                startActivity(intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
