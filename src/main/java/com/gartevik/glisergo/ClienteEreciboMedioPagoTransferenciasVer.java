/*
 * Shows the transfers already added to a receipt being built and lets the user delete or edit the
 * one currently selected. onCreate reads every payment list, the customer, the user, the receipt
 * and the navigation flags from the starting intent into fields. Those fields are then handed on
 * whenever the screen is left, so the lists travel between screens with the intent. The toolbar
 * arrow and the back key both go through openReceiptGeneration. Editing starts the transfer form
 * instead. Deleting changes the stored record, the shared transfers list, the receipt's array and
 * the recycler in that order.
 */
package com.gartevik.glisergo;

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

import adaptadores.TransferenciasAdapter;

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

public class ClienteEreciboMedioPagoTransferenciasVer extends AppCompatActivity {

    /**
     * Variables
     */
    public RecyclerView recycler;
    /**
     * Payment lists are carried through this screen and put back into every outgoing intent; only
     * transferencias is changed here.
     */
    public ArrayList<ChequeModel> cheques;
    public ArrayList<RetencionModel> retenciones;
    public  ArrayList<ComprobanteModel> comprobantes;
    public  ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public  ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public  ArrayList<MercadoPagoModelQr> mercadoPagoQr;
    public  ArrayList<TransferenciasModel> transferencias;
    public  ArrayList<DescuentoModel> descuentos;
    public ClienteModel cliente;
    public EfectivoModel efectivo;
    public UsuarioModel usuario;
    public String comentarioInterno;
    public String observaciones;
    /**
     * Value of the "from" extra (0 when absent), passed on unchanged to whichever screen opens
     * next.
     */
    public int origen;
    public ReciboModel recibo;
    /**
     * Value of the "home" extra (0 when absent), passed on unchanged like origen.
     */
    public int homeFlag;

    // Menú
    public MenuItem firstMenuItem;
    /**
     * Set in onCreateOptionsMenu to the menu's items at positions 0 and 1.
     */
    public MenuItem secondMenuItem;

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate ( savedInstanceState );

        // Phones are locked to portrait; when the isTablet resource is true, orientation is left
        // free.
        if ( ! this.getResources ().getBoolean ( R.bool.isTablet ) )
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        this.setContentView ( R.layout.cliente_erecibo_mediopago_cheque_ver_act );

        // Barra superior
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("Lista de Transferencias");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                // The arrow returns to receipt generation with all lists instead of just closing
                // this screen, so the receipt gets the current transfers.
                openReceiptGeneration ( );
            }
        } );

        // Recuparando datos de la intent
        Intent intent = this.getIntent ();
        this.retenciones = intent.getParcelableArrayListExtra ( "retenciones" );
        // Missing lists become empty ones, so the size loops and the adapter below never see null.
        this.retenciones = ( retenciones == null ) ? new ArrayList<RetencionModel> () : retenciones;
        this.cheques = intent.getParcelableArrayListExtra ( "cheques" );
        this.cheques = ( cheques == null ) ? new ArrayList<ChequeModel> () : cheques;
        this.chequesElectronicos = intent.getParcelableArrayListExtra ( "cheques electronicos" );
        this.chequesElectronicos = ( chequesElectronicos == null ) ? new ArrayList<ChequeElectronicoModel> () : chequesElectronicos;
        this.mercadoPagoTarjetas = intent.getParcelableArrayListExtra ( "mercadopago tarjeta" );
        this.mercadoPagoTarjetas = ( mercadoPagoTarjetas == null ) ? new ArrayList<MercadoPagoModelTarjeta> () : mercadoPagoTarjetas;
        this.mercadoPagoQr = intent.getParcelableArrayListExtra ( "mercadopago qr" );
        this.mercadoPagoQr = ( mercadoPagoQr == null ) ? new ArrayList<MercadoPagoModelQr> () : mercadoPagoQr;
        this.transferencias = intent.getParcelableArrayListExtra ( "transferencias" );
        this.transferencias = ( this.transferencias == null ) ? new ArrayList<TransferenciasModel> () : this.transferencias;
        // comprobantes and descuentos get no empty default and are passed on as they arrive,
        // possibly null.
        this.comprobantes = intent.getParcelableArrayListExtra ( "comprobantes" );
        // With no "efectivo" extra, an empty EfectivoModel is used so it can still be put into
        // outgoing intents.
        this.efectivo = intent.hasExtra ( "efectivo" ) ? (EfectivoModel) intent.getExtras ().get ( "efectivo" ) : new EfectivoModel();
        this.comentarioInterno = intent.hasExtra ( "comentariointerno" ) ? (String) intent.getExtras ().get ( "comentariointerno" ) : "";
        this.observaciones = intent.hasExtra ( "observaciones" ) ? (String) intent.getExtras ().get ( "observaciones" ) : "";
        this.descuentos = intent.getParcelableArrayListExtra ( "descuentos" );
        this.cliente = intent.getParcelableExtra ( "cliente" );
        this.usuario = intent.getParcelableExtra ( "usuario" );
        this.origen = intent.getIntExtra ( "from", 0 );
        this.recibo =  intent.getParcelableExtra ( "recibo" );
        this.homeFlag = intent.getIntExtra ( "home", 0 );

        // Configura el recycler
        this.setupRecycler ( );

        // Botón flotante para ayuda
        FloatingActionButton fab = findViewById ( R.id.fab );
        // The floating button opens a dialog explaining how to select, edit and delete transfers.
        fab.setOnClickListener ( new HelpClickListener ( this ) );
    }

    @Override
    public final boolean onCreateOptionsMenu ( Menu menu )
    {
        this.getMenuInflater ().inflate ( R.menu.menu_cheque_acciones, menu );

        // Obteniendo ítems del menu
        this.firstMenuItem = menu.getItem ( 0 );
        this.secondMenuItem = menu.getItem ( 1 );

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public final boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Accion cuando se presiona atrás
        if ( keyCode == KeyEvent.KEYCODE_BACK )
            this.openReceiptGeneration ( );

        return super.onKeyDown ( keyCode, event );
    }

    @Override
    public final boolean onOptionsItemSelected ( final MenuItem item )
    {
        // Buscando la transferencia seleccionada
        TransferenciasModel transferencia = null;
        // Takes the first transfer marked selected; if none is, transferencia stays null and both
        // actions below do nothing.
        for ( int i = 0; i < this.transferencias.size ( ); i++ )
            if ( this.transferencias.get(i).isSelected ( ) ) {
                transferencia = this.transferencias.get(i);
                break;
            }

        int id = item.getItemId ();
        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_borrar ) {
            if ( transferencia != null ) {

                // Creando dialogo de confirmación
                AlertDialog.Builder builder = new AlertDialog.Builder ( this );
                builder.setIcon ( R.mipmap.ic_warning_black_24dp );
                builder.setCustomTitle ( HelperApp.createDialogTitle ( this, "Confirmación", false, false ) );
                builder.setMessage ( "¿Está seguro que desea borrar la transferencia?" );
                builder.setCancelable ( false );
                builder.setPositiveButton ( "Confirmar", new DialogInterface.OnClickListener ( )
                {
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // Buscando el índice del item seleccionado (el primero si no hay ninguno)
                        int index = 0;
                        for ( int i = 0; i < ClienteEreciboMedioPagoTransferenciasVer.this.transferencias.size ( ); i++ ) {
                            if ( ClienteEreciboMedioPagoTransferenciasVer.this.transferencias.get ( i ).isSelected ( ) ) {
                            index = i;
                            break;
                            }
                        }

                        // Eliminando de SQL
                        AppDatabase.getInstance ( ClienteEreciboMedioPagoTransferenciasVer.this ).deleteRecord ( ClienteEreciboMedioPagoTransferenciasVer.this.transferencias.get ( index ).getId ( ), "image", "" );

                        // Eliminando de la lista
                        ClienteEreciboMedioPagoTransferenciasVer.this.transferencias.remove ( index );

                        // Actualizando recibo
                        if ( ClienteEreciboMedioPagoTransferenciasVer.this.recibo != null ) ClienteEreciboMedioPagoTransferenciasVer.this.recibo.transferencias = ClienteEreciboMedioPagoTransferenciasVer.this.transferencias.toArray ( new TransferenciasModel[ClienteEreciboMedioPagoTransferenciasVer.this.transferencias.size ( )] );

                        // Actualizando lista
                        ClienteEreciboMedioPagoTransferenciasVer.this.setupRecycler ( );
                    }
                } );
                // Cancel dismisses the dialog and leaves the list unchanged.
                builder.setNegativeButton ( "Cancelar" , new CancelClickListener ( ) );

                //Dialogo de alerta
                Dialog dialog = builder.create ( );
                dialog.show( );

                // Cambiando fuente de mensaje.
                TextView messageText = (TextView) dialog.findViewById ( android.R.id.message );
                final Typeface myCustomFont = Typeface.createFromAsset(this.getAssets(), "fonts/coolvetica_rg.ttf");
                messageText.setTypeface(Typeface.DEFAULT);
            }
        }
        else if ( id == R.id.action_editar ) {
            if ( transferencia != null ) {
                // Intent a actividad de transferencias
                Intent intent = new Intent (this, ClienteEreciboMediopagoTransferencias.class );
                intent.putParcelableArrayListExtra ( "cheques", this.cheques );
                intent.putParcelableArrayListExtra ( "cheques electronicos", this.chequesElectronicos );
                intent.putParcelableArrayListExtra ( "mercadopago tarjeta", this.mercadoPagoTarjetas );
                intent.putParcelableArrayListExtra ( "mercadopago qr", this.mercadoPagoQr );
                intent.putParcelableArrayListExtra ( "retenciones", this.retenciones );
                // The full list is sent along with the chosen transfer, which is still inside it.
                intent.putParcelableArrayListExtra ( "transferencias", this.transferencias );
                intent.putParcelableArrayListExtra ( "comprobantes", this.comprobantes );
                intent.putParcelableArrayListExtra ( "descuentos", this.descuentos );
                intent.putExtra ( "transferencia", transferencia );
                intent.putExtra ( "editar", true );
                intent.putExtra ( "efectivo", this.efectivo );
                intent.putExtra ( "comentariointerno", this.comentarioInterno );
                intent.putExtra ( "observaciones", this.observaciones );
                intent.putExtra ( "cliente", this.cliente );
                intent.putExtra ( "usuario", this.usuario );
                intent.putExtra ( "from", this.origen );
                intent.putExtra ( "recibo", this.recibo );

                intent.putExtra ( "home", this.homeFlag );

                // Actividad
                this.startActivity ( intent );
                this.finish ( );
            }
        }

        // The call falls through to super for every item, including the two handled above.
        return super.onOptionsItemSelected ( item );
    }

    /**
     * Configura recycler.
     */
    public final void setupRecycler ( )
    {
        //Obteniendo el recycler
        this.recycler = this.findViewById ( R.id.reciclador );
        this.recycler.setHasFixedSize ( true );

        // Creando layoutmanager
        LinearLayoutManager manager = new LinearLayoutManager ( this, LinearLayoutManager.VERTICAL,  false );
        this.recycler.setLayoutManager ( manager );

        // Creando y asignando adaptador
        TransferenciasAdapter adapter = new TransferenciasAdapter ( this, this.transferencias );
        this.recycler.setAdapter ( adapter );
    }

    public final void openReceiptGeneration (  )
    {
        // Intent a actividad de generación de recibo
        Intent up = new Intent ( this.getApplicationContext ( ), ClienteGeneracionReciboActivity.class );
        up.putParcelableArrayListExtra ( "cheques", this.cheques );
        up.putParcelableArrayListExtra ( "cheques electronicos", this.chequesElectronicos );
        up.putParcelableArrayListExtra ( "mercadopago tarjeta", this.mercadoPagoTarjetas );
        up.putParcelableArrayListExtra ( "mercadopago qr", this.mercadoPagoQr );
        up.putParcelableArrayListExtra ( "retenciones", this.retenciones );
        up.putParcelableArrayListExtra ( "transferencias", this.transferencias );
        up.putParcelableArrayListExtra ( "descuentos", this.descuentos );
        up.putParcelableArrayListExtra ( "comprobantes", this.comprobantes );
        up.putExtra ( "cliente", this.cliente );
        up.putExtra ( "usuario", this.usuario );
        up.putExtra ( "efectivo", this.efectivo );
        up.putExtra ( "comentariointerno", this.comentarioInterno );
        up.putExtra ( "observaciones", this.observaciones );
        // tab is 1, and enable is the receipt's getEnable() or an empty string when there is no
        // receipt.
        up.putExtra ( "tab", 1 );
        up.putExtra ( "from", this.origen );
        up.putExtra ( "recibo", this.recibo );
        up.putExtra ( "enable", this.recibo != null ? this.recibo.getEnable() : "" );
        up.putExtra ( "home", this.homeFlag );

        this.startActivity (up);

        // Intenta cerrar actividad anterior
        try {
            // Finishes the receipt generation activity held in its static field; any exception,
            // such as that field being null, is printed and ignored so this screen still closes.
            ClienteGeneracionReciboActivity.instance.finish ( );
        } catch ( Exception e ) {
            e.printStackTrace ( );
        }

        ClienteEreciboMedioPagoTransferenciasVer.this.finish ( );
    }
}
