/*
 * Screen for entering the cash amount of a receipt being built. It prefills the amount field with
 * an earlier cash amount when one is above zero. Otherwise it uses what is still owed, the receipt
 * total minus the partial amount, never below zero. On the check action it refuses an empty field,
 * then stores the amount in the cash model and in the receipt if one came in. Then it returns to
 * receipt generation with every list it received, clearing the activities above it. The toolbar
 * arrow goes back without saving.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adaptadores.UiHelpers;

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

public class ClienteEreciboMediopagoEfectivo extends AppCompatActivity {

    //Variables
    public EditText importeField;
    /**
     * True when the incoming cash amount is above zero; it picks the prefill and is also passed to
     * HelperApp.parseDouble.
     */
    public Boolean hasImporte;
    public ArrayList<ChequeModel> cheques;
    public ArrayList<RetencionModel> retenciones;
    public ArrayList<ComprobanteModel> comprobantes;
    public ArrayList<TransferenciasModel> transferencias;
    public  ArrayList<DescuentoModel> descuentos;
    public  ArrayList<ChequeElectronicoModel> chequesElectronicos;
    public  ArrayList<MercadoPagoModelTarjeta> mercadoPagoTarjetas;
    public  ArrayList<MercadoPagoModelQr> mercadoPagoQr;
    public ClienteModel cliente;
    public EfectivoModel efectivo;
    public UsuarioModel usuario;
    public String comentarioInterno;
    public String observaciones;

    public ReciboModel recibo;
    /**
     * reciboTotal and reciboParcial come from the "recibo_total" and "recibo_parcial" extras, 0.0
     * when absent, and are used only for the prefill.
     */
    public Double reciboTotal;
    public Double reciboParcial;
    public int homeFlag;
    public int origen;

    //==============================================================================================
    // Methods
    //==============================================================================================

    @Override
    public final void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        this.setContentView ( R.layout.cliente_erecibo_mediopago_efectivo_act );

        // Phones are locked to portrait; when the isTablet resource is true, orientation is left
        // free.
        if ( ! this.getResources ().getBoolean ( R.bool.isTablet ) )
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // Recuparando datos de la intent
        Intent intent = this.getIntent ();
        this.retenciones = intent.getParcelableArrayListExtra ( "retenciones" );
        // Falls back to a new EfectivoModel, so hasImporte below can read an amount.
        this.efectivo = intent.hasExtra ( "efectivo" ) ? (EfectivoModel) intent.getExtras ().get ( "efectivo" ) : new EfectivoModel ( );
        this.comentarioInterno = intent.hasExtra ( "comentariointerno" ) ? (String) intent.getExtras ().get ( "comentariointerno" ) : "";
        this.observaciones = intent.hasExtra ( "observaciones" ) ? (String) intent.getExtras ().get ( "observaciones" ) : "";
        // descuentos, retenciones and comprobantes get no empty default and are passed back as
        // received, possibly null.
        this.descuentos = intent.getParcelableArrayListExtra ( "descuentos" );
        this.mercadoPagoTarjetas = intent.getParcelableArrayListExtra ( "mercadopago tarjeta" );
        this.mercadoPagoTarjetas = ( this.mercadoPagoTarjetas == null ) ? new ArrayList<MercadoPagoModelTarjeta> ( ) : this.mercadoPagoTarjetas;
        this.mercadoPagoQr = intent.getParcelableArrayListExtra ( "mercadopago qr" );
        this.mercadoPagoQr = ( this.mercadoPagoQr == null ) ? new ArrayList<MercadoPagoModelQr> ( ) : this.mercadoPagoQr;
        this.cheques = intent.getParcelableArrayListExtra ( "cheques" );
        this.chequesElectronicos = intent.getParcelableArrayListExtra ( "cheques electronicos" );
        this.chequesElectronicos = ( this.chequesElectronicos == null ) ? new ArrayList<ChequeElectronicoModel> ( ) : this.chequesElectronicos;
        this.comprobantes = intent.getParcelableArrayListExtra ( "comprobantes" );
        this.transferencias = intent.getParcelableArrayListExtra ( "transferencias" );
        this.cheques = ( this.cheques == null ) ? new ArrayList<ChequeModel> () : this.cheques;
        this.transferencias = ( this.transferencias == null ) ? new ArrayList<TransferenciasModel> () : this.transferencias;
        this.cliente = intent.getParcelableExtra ( "cliente" );
        this.usuario = intent.getParcelableExtra ( "usuario" );
        // Must come after efectivo is assigned above, since it reads that field's amount.
        this.hasImporte = this.efectivo.getImporte() > 0; // Verifica si efectivo fue completo anteriormente
        this.origen = intent.getIntExtra ( "from", 0 );
        this.recibo =  intent.getParcelableExtra ( "recibo" );
        this.reciboTotal =  intent.getDoubleExtra ( "recibo_total", 0.0 );
        this.reciboParcial =  intent.getDoubleExtra ( "recibo_parcial", 0.0 );
        this.homeFlag = intent.getIntExtra ( "home", 0 );

        //Cambiando el título por el importe en la moneda indicada por config.
        TextView text = this.findViewById ( R.id.textView);
        // The label shows the configured currency symbol inside the parentheses.
        text.setText ( "Importe (" + HelperApp.getCurrency ( this ).getSymbol ( ) + ")" );

        //Barra superior
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("Efectivo");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                // Going back this way leaves the field unsaved; the amount is stored only by the
                // check action.
                onBackPressed();
            }
        } );

        this.importeField = this.findViewById ( R.id.add_efectivo_importe );

        if ( this.efectivo != null && this.hasImporte ) {

            // Mostrando importe cargado anteriormente.
            this.importeField.setText ( String.format ( "%.2f", this.efectivo.getImporte ( ) ).replace ( ",", "." ) );
        }
        else {

            //Formateando a 2 decimales
            Double dif = this.reciboTotal - this.reciboParcial;
            dif = ( dif > 0 ) ? dif : 0;

            // Sin importe cargado
            this.importeField.setText ( String.format ( "%.2f", dif ).replace ( ",", "." ) );
        }

        // Destacando y enfocando texto
        this.importeField.selectAll ( );
        this.importeField.requestFocus ( );
    }

    @Override
    public final boolean onCreateOptionsMenu ( Menu menu )
    {
        this.getMenuInflater ().inflate ( R.menu.menu_add_comprobante, menu );

        //Ocultando acciones.
        MenuItem fotoItem = menu.findItem ( R.id.action_foto );
        MenuItem adjuntarItem = menu.findItem ( R.id.action_adjuntar );

        // The menu is shared with the voucher screen; its photo and attach actions have no use for
        // cash, so they are hidden.
        fotoItem.setVisible ( false );
        adjuntarItem.setVisible ( false );

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected ( MenuItem item )
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_check ) {
            // Bandera
            boolean valid = true;

            //Confirmaciones.
            if ( UiHelpers.textLength ( this.importeField ) == 0 ) {
                this.importeField.setError ( "Debe ingresar un importe" );
                valid = false;
            }

            // Valido?
            if ( valid ) {
                // Obtiene efectivo
                this.efectivo.setImporte ( HelperApp.parseDouble ( this.importeField, this.hasImporte ) );

                // Actualza recibo
                if ( this.recibo != null ) this.recibo.efectivo = this.efectivo;

                // Vuelve atrás con el efectivo.
                Intent up = new Intent ( this.getApplicationContext ( ), ClienteGeneracionReciboActivity.class );
                // CLEAR_TOP removes the activities above an existing receipt generation activity
                // in the task, and finish() below closes this one too.
                up.setFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                up.putExtra ( "efectivo", this.efectivo );
                up.putExtra ( "comentariointerno", this.comentarioInterno );
                up.putExtra ( "observaciones", this.observaciones );
                up.putExtra ( "descuentos", this.descuentos );
                up.putParcelableArrayListExtra ( "mercadopago tarjeta", this.mercadoPagoTarjetas );
                up.putParcelableArrayListExtra ( "mercadopago qr", this.mercadoPagoQr );
                up.putExtra ( "cliente", this.cliente );
                up.putExtra ( "cliente", this.cliente );
                up.putExtra ( "usuario", this.usuario );
                up.putParcelableArrayListExtra ( "cheques", this.cheques );
                up.putParcelableArrayListExtra ( "cheques electronicos", this.chequesElectronicos );
                up.putParcelableArrayListExtra ( "transferencias", this.transferencias );
                up.putParcelableArrayListExtra ( "retenciones", this.retenciones );
                up.putParcelableArrayListExtra ( "comprobantes", this.comprobantes );
                up.putExtra ( "from", this.origen );
                // tab 1 and the enable value (the receipt's getEnable() or an empty string) are
                // sent as the transfers screen sends them.
                up.putExtra ( "tab", 1 );
                up.putExtra ( "recibo", this.recibo );
                up.putExtra ( "enable", this.recibo != null ? this.recibo.getEnable() : "" );
                up.putExtra ( "home", this.homeFlag );
                this.startActivity (up);

                // Finalizar Actividad.
                this.finish ( );
            }
        }

        return super.onOptionsItemSelected ( item );
    }
}
