/*
 * Shows the discounts of a receipt under construction as a list and lets the user edit or delete
 * the discount marked as selected. onCreate copies the whole receipt state from the launching
 * Intent into fields. The toolbar arrow, back key and edit action each pack those fields into a
 * new Intent and finish this screen. Discounts come in two kinds: a general one, whose
 * isSinComprobante() is true, and individual ones tied to a comprobante. While a general one is
 * loaded, individual ones can be neither edited nor deleted. Deleting also updates the receipt
 * through HelperApp before setupRecyclerView rebuilds the list view.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.annotation.SuppressLint;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adaptadores.DiscountAdapter;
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

public class ClienteEreciboMedioPagoDescuentoVer extends AppCompatActivity
{
    /**
     * Receipt state carried across screens. onCreate reads each of these from an extra, and
     * goToReceipt and the edit action write them back under the same keys, so a field added here
     * must be handled in all three places or it is lost on the next screen.
     */
    public EfectivoModel efectivo;
    public String comentarioInterno, observaciones;
    public ArrayList<ComprobanteModel> comprobantes;
    public ArrayList<DescuentoModel> descuentos;
    public ArrayList <TransferenciasModel> transferencias;

    /**
     * In onCreate, these lists and transferencias are replaced by an empty list when their extra
     * is missing. descuentos and comprobantes are not.
     */
    public ArrayList<ChequeModel> cheques;
    public ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public ArrayList<MercadoPagoModelQr> mercadoPagoQr;
    public ArrayList<RetencionModel> retenciones;

    /**
     * Looked up again on every setupRecyclerView call.
     */
    public RecyclerView reciclador;

    public UsuarioModel usuario;
    public ClienteModel cliente;
    public ReciboModel recibo;
    /**
     * Taken by position in onCreateOptionsMenu: editarItem is item 0 and borrarItem is item 1.
     */
    public MenuItem editarItem, borrarItem;
    /**
     * Read from the "from" and "home" extras with 0 as the default, and passed on unchanged to the
     * next screen.
     */
    public int origen;
    public int home;

    /**
     * Inicializacion del layout. Puebla las variables desde los intent extras, llama al metodo
     * setupRecyclerView() para la elaboracion de la lista de descuentos y tambien incluye el click
     * listener para el FAB (Floating Action Button).
     *
     * @param savedInstanceState Instancia guardada
     */
    @SuppressWarnings ("ConstantConditions")
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Devices where the isTablet resource is false are fixed to portrait.
        if (!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Uses the same layout as the cheque list; only the toolbar title and the adapter set
        // below differ.
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_ver_act);

        //Toolbar

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Lista de Descuentos");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        //Floating Action Button

        FloatingActionButton fab = findViewById(R.id.fab);
        // The toolbar arrow leaves through goToReceipt, the same route as the hardware back key.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToReceipt();
                    }
                });

        //Popular variables
        Intent intent = getIntent();
        retenciones = intent.getParcelableArrayListExtra("retenciones");
        // A missing list extra becomes an empty list so it can be iterated and passed on without a
        // null check.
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
        efectivo = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        comentarioInterno = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observaciones = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        // descuentos has no empty-list fallback, so the launching screen has to supply it:
        // onOptionsItemSelected calls descuentos.size() directly.
        descuentos = intent.getParcelableArrayListExtra("descuentos");
        cliente = intent.getParcelableExtra("cliente");
        usuario = intent.getParcelableExtra("usuario");
        origen = intent.getIntExtra("from", 0);
        recibo = intent.getParcelableExtra("recibo");
        home = intent.getIntExtra("home", 0);

        // Runs after descuentos is filled, because the adapter is built on that list. The FAB
        // listener attached next only shows the AppDialogs usage help.
        setupRecyclerView();

        //Listener FloatingActionButton
        fab.setOnClickListener(new DescuentoAddClickListener(this));

    }

    /**
     * Inicializacion del menu de acciones en la lista de descuentos.
     *
     * @param menu Menu de acciones (editar/borrar).
     *
     * @return Menu inicializado.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Reuses the cheque action menu. Items are taken by index, so that menu's order decides
        // which item is editarItem and which is borrarItem.
        getMenuInflater().inflate(R.menu.menu_cheque_acciones, menu);
        editarItem = menu.getItem(0);
        borrarItem = menu.getItem(1);
        return true;
    }

    /**
     * Listener para eventos de teclado.
     *
     * @param keyCode codigo del evento en el teclado
     * @param event   evento
     * @return Estado devuelto por su metodo overriden.
     */
    @Override
    public final boolean onKeyDown (int keyCode, KeyEvent event){
        // Back goes through goToReceipt, which starts the receipt screen and finishes this one,
        // before the event reaches the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            goToReceipt();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Listener de las acciones editar/borrar. Dependiendo de la accion podra editar/borrar un
     * descuento seleccionado.
     *
     * @param item Item del menu del cual se quiere ejecutar la accion
     *
     * @return Estado devuelto por su metodo overriden.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the first discount whose isSeleccionado() is true is used; with none flagged,
        // descuento stays null and neither action does anything.
        DescuentoModel descuento = null;
        for(int i = 0; i < descuentos.size(); i++){
            if(descuentos.get(i).isSeleccionado()){
                descuento = descuentos.get(i);
                break;
            }
        }

        if (id == R.id.action_editar)
        {
            // The check blocks only individual discounts. With a general and an individual
            // discount loaded, selecting the individual one shows the message and opens nothing.
            // Selecting the general one passes, because its isSinComprobante() is true.
            if(descuento != null) {
                // Con un descuento general cargado no se puede editar un descuento individual.
                if(HelperApp.hasDescuentoGeneral(descuentos) && !descuento.isSinComprobante()){
                    HelperApp.createMessageDialog(this, "Para editar un descuento individual primero debe borrar el descuento general.", "Entendido", "").show();
                }
                else{
                    // Opens ClienteEreciboMediopagoDescuento with editar true, the selected
                    // discount and the full receipt state, then finishes this screen so the list
                    // is not left on the back stack.
                    Intent intent = new Intent(this, ClienteEreciboMediopagoDescuento.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
                    intent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoTarjetas);
                    intent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
                    intent.putParcelableArrayListExtra("retenciones", retenciones);
                    intent.putParcelableArrayListExtra("transferencias", transferencias);
                    intent.putParcelableArrayListExtra("descuentos", descuentos);
                    intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                    intent.putExtra("editar", true);
                    intent.putExtra("descuento", descuento);
                    intent.putExtra("efectivo", efectivo);
                    intent.putExtra("comentariointerno", comentarioInterno);
                    intent.putExtra("observaciones", observaciones);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("from", origen);
                    intent.putExtra("recibo", recibo);
                    intent.putExtra("home", home);
                    intent.putExtra("ischequescan", false);
                    startActivity(intent);
                    finish();
                }

            }
        }

        if (id == R.id.action_borrar)
        {
            // Same rule as editing: while a general discount exists, an individual one cannot be
            // deleted. In that case only the message dialog is shown and no confirmation dialog is
            // built.
            if(descuento != null) {
                // Con un descuento general cargado no se puede borrar un descuento individual.
                if(HelperApp.hasDescuentoGeneral(descuentos) && !descuento.isSinComprobante()){
                    HelperApp.createMessageDialog(this, "Para borrar un descuento individual primero debe borrar el descuento general.", "Entendido", "").show();
                }
                else{
                    // Because of setCancelable(false), only Confirmar or Cancelar close the
                    // dialog, and Cancelar's DescuentoCancelListener does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, "Confirmación", false, false));
                    builder.setMessage("¿Está seguro que desea borrar el descuento?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The selected discount is looked up again when Confirmar is pressed;
                            // index stays 0 if none is flagged at that moment.
                            int index = 0;
                            for (int i = 0; i < descuentos.size(); i++) {
                                if (descuentos.get(i).isSeleccionado()) {
                                    index = i;
                                    break;
                                }
                            }
                            // The stored record is deleted by the discount's id while index still
                            // points to it; after remove, later entries shift down.
                            AppDatabase.getInstance(ClienteEreciboMedioPagoDescuentoVer.this).deleteRecord(descuentos.get(index).getId(), "image", "");

                            // The kind of the discount picks the receipt cleanup: the general one
                            // goes to removeDescuentoGeneral together with the whole list, and an
                            // individual one to removeDescuentoIndividual. Both run before the
                            // entry leaves descuentos and are skipped when there is no receipt.
                            if(descuentos.get(index).isSinComprobante()) {
                                //Se borra el descuento general.
                                if (recibo != null) HelperApp.removeDescuentoGeneral(recibo, descuentos);
                            }
                            else{
                                //Se borra un descuento individual correspondiente a un comprobante.
                                String nroComp = descuentos.get(index).getNroComprobante();
                                // The individual discount is identified on the receipt by its
                                // importe and comprobante number, both read from the entry before
                                // it is removed.
                                if (recibo != null) HelperApp.removeDescuentoIndividual(descuentos.get(index).getImporte(), nroComp, recibo);
                            }
                            // Removed only after the receipt cleanup above, which reads this
                            // entry.
                            descuentos.remove(index);

                            // The receipt keeps its own array of discounts, rebuilt here from the
                            // shortened list. Without a receipt, only the list changes.
                            if(recibo != null)
                                recibo.descuentos = descuentos.toArray(new DescuentoModel[descuentos.size()]);

                            // Rebuilds the adapter on the shortened list so the view matches it.
                            setupRecyclerView();
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DescuentoCancelListener());
                    Dialog alert = builder.create();
                    alert.show();
                    // The message view exists only after show() has built the dialog, and is then
                    // set to the default typeface.
                    TextView textView = alert.findViewById(android.R.id.message);
                    Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        }
        // Both handled actions also fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Elabora la lista de descuentos con el adapter y setea su layout manager.
     *
     * Este metodo es utilizado ademas por el listener del alert dialog de borrado, para
     * reinicializar la lista de descuentos luego de un cambio en los items.
     */
    public final void setupRecyclerView()
    {
        // Each call builds a new layout manager and a new DiscountAdapter on the current
        // descuentos list, replacing the previous ones; the delete dialog relies on this after a
        // removal.
        reciclador = findViewById(R.id.reciclador);
        LinearLayoutManager llm = UiHelpers.createLayoutManager(reciclador, true, 1);
        reciclador.setLayoutManager(llm);

        DiscountAdapter adapter = new DiscountAdapter(this, descuentos);
        reciclador.setAdapter(adapter);
    }

    /**
     * Starts ClienteGeneracionReciboActivity with every list and field this screen holds, so
     * deletions made here reach the receipt screen. The "enable" extra is recibo.getEnable(), or
     * an empty string without a receipt.
     */
    public final void goToReceipt(){
        Intent myIntent; //navigating tabs with intents
        myIntent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        //definir intent con los items del recibo

        myIntent.putParcelableArrayListExtra("cheques", cheques);
        myIntent.putParcelableArrayListExtra("cheques electronicos", chequesElectronicos);
        myIntent.putParcelableArrayListExtra("mercadopago tarjeta", mercadoPagoTarjetas);
        myIntent.putParcelableArrayListExtra("mercadopago qr", mercadoPagoQr);
        myIntent.putParcelableArrayListExtra("retenciones", retenciones);
        myIntent.putParcelableArrayListExtra("transferencias", transferencias);
        myIntent.putParcelableArrayListExtra("comprobantes", comprobantes);
        myIntent.putParcelableArrayListExtra("descuentos", descuentos);
        myIntent.putExtra("cliente", cliente);
        myIntent.putExtra("usuario", usuario);
        myIntent.putExtra("efectivo", efectivo);
        myIntent.putExtra("comentariointerno", comentarioInterno);
        myIntent.putExtra("observaciones", observaciones);
        myIntent.putExtra("tab", 1);
        myIntent.putExtra("from", origen);
        myIntent.putExtra("recibo", recibo);
        myIntent.putExtra("enable", recibo != null ? recibo.getEnable() : "");
        myIntent.putExtra("home", home);
        startActivity(myIntent);
        // Finishes the receipt screen instance held in the static field after the new one is
        // started. A null field or a failing finish is only printed, and this screen still closes.
        try{
            ClienteGeneracionReciboActivity.instance.finish();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Only delegates to the superclass; no state is saved or released here.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
