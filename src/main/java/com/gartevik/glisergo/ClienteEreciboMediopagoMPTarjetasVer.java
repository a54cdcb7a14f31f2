/*
 * Lists the receipt's card payments and lets the user edit or remove the one whose isSeleccionado
 * flag is set. onCreate unpacks the receipt's payment lists from the Intent, replacing missing
 * lists with empty ones where checked, and setupList shows cards through PaymentCardAdapter. The
 * delete and edit menu items both act on getSelectedCard. They only remove the card locally or
 * open the form when its pago value is "0"; for other values delete shows a cancel-with-refund
 * confirmation instead. Leaving through the back key or the toolbar arrow runs goToReceipt, which
 * carries every list back to the receipt screen.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.PaymentCardAdapter;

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

public class ClienteEreciboMediopagoMPTarjetasVer extends AppCompatActivity {
    public ArrayList<ChequeModel> cheques;
    public UsuarioModel user;
    public ClienteModel client;
    public RecyclerView recyclerView;
    public MenuItem deleteMenuItem;
    public MenuItem editMenuItem;
    public int origin;
    public int home;
    public static final int DEFAULT_VALUE = 0;


    public ArrayList<ComprobanteModel> vouchers;
    public EfectivoModel cash;
    public ArrayList<RetencionModel> retentions;
    public ArrayList<DescuentoModel> discounts;
    public ArrayList<TransferenciasModel> transfers;
    public ArrayList<ChequeElectronicoModel> electronicCheques;
    /**
     * The card payments shown in the list. getSelectedCard and the delete action read and change
     * this same list, which goToReceipt passes back.
     */
    public ArrayList<MercadoPagoModelTarjeta> cards;
    public ArrayList<MercadoPagoModelQr> qrPayments;
    public String internalComment;
    public String observations;
    public ReciboModel receipt;


    /**
     * Linear scan returning the first card with isSeleccionado set, or null when none is; if
     * several are flagged, only the first counts.
     */
    public final MercadoPagoModelTarjeta getSelectedCard(){
        //Obtener el seleccionado
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get((i)).isSeleccionado()) {
                return cards.get((i));
            }
        }

        return null;
    }

    /**
     * Finds the RecyclerView and gives it a new layout manager and a new PaymentCardAdapter over
     * cards. It is called again after a removal so the view is rebuilt from the current list.
     */
    public final void setupList() {

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        LinearLayoutManager lm = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(lm);
        PaymentCardAdapter adapter = new PaymentCardAdapter(this, cards);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the cheque list layout, which has to provide the toolbar and the reciclador
        // RecyclerView looked up below.
        setContentView(R.layout.cliente_erecibo_mediopago_cheque_ver_act);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Set portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //inicializa formulario
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mercado Pago | Tarjetas");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The toolbar arrow leaves the same way as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                goToReceipt();
            }
        });

        Intent intent = getIntent();
        // Unlike the form screen, this one replaces a missing retentions list with an empty one;
        // comprobantes and descuentos still stay null if absent.
        retentions = intent.getParcelableArrayListExtra("retenciones");
        retentions = retentions == null ? new ArrayList<>() : retentions;

        cheques = intent.getParcelableArrayListExtra("cheques");
        cheques = cheques == null ? new ArrayList<>() : cheques;
        electronicCheques = intent.getParcelableArrayListExtra("cheques electronicos");
        electronicCheques = electronicCheques == null ? new ArrayList<>() : electronicCheques;
        cards = intent.getParcelableArrayListExtra("mercadopago tarjeta");
        cards = cards == null ? new ArrayList<>() : cards;
        qrPayments = intent.getParcelableArrayListExtra("mercadopago qr");
        qrPayments = qrPayments == null ? new ArrayList<>() : qrPayments;
        transfers = intent.getParcelableArrayListExtra("transferencias");
        transfers = transfers == null ? new ArrayList<>() : transfers;
        vouchers = intent.getParcelableArrayListExtra("comprobantes");
        cash = intent.hasExtra("efectivo") ? (EfectivoModel) intent.getExtras().get("efectivo") : new EfectivoModel();
        internalComment = intent.hasExtra("comentariointerno") ? (String) intent.getExtras().get("comentariointerno") : "";
        observations = intent.hasExtra("observaciones") ? (String) intent.getExtras().get("observaciones") : "";
        discounts = intent.getParcelableArrayListExtra("descuentos");
        client = intent.getParcelableExtra("cliente");
        user = intent.getParcelableExtra("usuario");

        origin = intent.getIntExtra("from", DEFAULT_VALUE);
        receipt = intent.getParcelableExtra("recibo");
        home = intent.getIntExtra("home", 0);


        // The list is built only after cards has been read from the Intent.
        setupList();

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cheque_acciones, menu);
        // Items are taken by position, so the order in menu_cheque_acciones decides which one is
        // held as edit and which as delete.
        editMenuItem = menu.getItem(0);
        deleteMenuItem = menu.getItem(1);
        return true;
    }

    /**
     * Back leaves via goToReceipt, and the key event is still passed to the superclass afterwards;
     * other keys only reach the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToReceipt();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a new receipt screen with the payment lists and receipt fields, then finishes whatever
     * activity ClienteGeneracionReciboActivity.instance holds, and finally this screen.
     */
    public final void goToReceipt() {
        Intent intent = new Intent(getApplicationContext(), ClienteGeneracionReciboActivity.class);
        intent.putParcelableArrayListExtra("cheques", cheques);
        intent.putParcelableArrayListExtra("cheques electronicos", electronicCheques);
        intent.putParcelableArrayListExtra("mercadopago tarjeta", cards);
        intent.putParcelableArrayListExtra("mercadopago qr", qrPayments);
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
        // A missing receipt is sent as an empty enable string.
        String enable = receipt != null ? receipt.getEnable() : "";
        intent.putExtra("enable", enable);
        intent.putExtra("home", home);
        startActivity(intent);
        // Any exception from that finish, including one from a null instance, is printed and
        // otherwise ignored, so this screen still finishes.
        try {
            ClienteGeneracionReciboActivity.instance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The target is resolved once per menu click; when no card is flagged, both actions do
        // nothing.
        MercadoPagoModelTarjeta card = getSelectedCard();

        if (id == R.id.action_borrar) {
            if (card != null) {
                // Pago "0" lets the card be removed locally after confirmation; any other value
                // goes to the cancel-with-refund confirmation handled by
                // CancelPaymentClickListener.
                if (card.getPago().equals("0")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                    alertDialogBuilder.setCustomTitle(helper.HelperApp.createDialogTitle(this, "Confirmaci\u00f3n", false, false));
                    alertDialogBuilder.setMessage("\u00bfEst\u00e1 seguro que desea borrar el pago con tarjeta?");

                    // Neither tapping outside nor the back key closes the dialog; the user has to
                    // pick a button.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            // The flagged card is looked up again at confirmation time. It is then
                            // removed from cards, the receipt's array is rebuilt to match, and the
                            // list view is recreated.
                            MercadoPagoModelTarjeta mercadoPagoModelTarjeta = getSelectedCard();
                            cards.remove(mercadoPagoModelTarjeta);
                            if (receipt != null) {
                                receipt.mercadoPagoTarjetas = cards.toArray(new MercadoPagoModelTarjeta[cards.size()]);
                            }
                            setupList();

                        }
                    });
                    // Cancelar only closes the dialog.
                    alertDialogBuilder.setNegativeButton("Cancelar", new NoOpClickListener());


                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // The message view can only be found once the dialog has been shown, so the
                    // typeface is applied after show().
                    TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    messageText.setTypeface(typeface.DEFAULT);
                } else {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setIcon(R.mipmap.ic_warning_black_24dp);
                    alertDialogBuilder.setCustomTitle(helper.HelperApp.createDialogTitle(this, "Confirmaci\u00f3n", false, false));
                    alertDialogBuilder.setMessage("\u00bfEst\u00e1 seguro que desea cancelar el pago con tarjeta?\n\nSe va a realizar la devoluci\u00f3n del importe correspondiente.");

                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Confirmar", new CancelPaymentClickListener(this));
                    alertDialogBuilder.setNegativeButton("Cancelar", new SilentClickListener());

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                    messageText.setTypeface(typeface.DEFAULT);

                }
            }
        } else if (id == R.id.action_editar) {
            // Only cards with pago "0" open the form, with the card as the model and the editar
            // extra set. In that mode the form's goToReceipt comes back to this list screen.
            if (card != null) {
                if (card.getPago().equals("0")) {
                    Intent intent = new Intent(this, ClienteEreciboMediopagoMPTarjeta.class);
                    intent.putParcelableArrayListExtra("cheques", cheques);
                    intent.putParcelableArrayListExtra("cheques electronicos", electronicCheques);
                    intent.putParcelableArrayListExtra("mercadopago tarjeta", cards);
                    intent.putParcelableArrayListExtra("mercadopago qr", qrPayments);
                    intent.putParcelableArrayListExtra("retenciones", retentions);
                    intent.putParcelableArrayListExtra("transferencias", transfers);
                    intent.putParcelableArrayListExtra("comprobantes", vouchers);
                    intent.putParcelableArrayListExtra("descuentos", discounts);
                    intent.putExtra("mercadopago tarjeta model", card);
                    intent.putExtra("editar", true);
                    intent.putExtra("efectivo", cash);
                    intent.putExtra("comentariointerno", internalComment);
                    intent.putExtra("observaciones", observations);
                    intent.putExtra("from", origin);
                    intent.putExtra("usuario", user);
                    intent.putExtra("cliente", client);
                    intent.putExtra("recibo", receipt);
                    intent.putExtra("home", home);
                    startActivity(intent);
                    // This screen finishes, since the form opens a new list screen when it is
                    // done.
                    finish();
                } else {
                    Toast.makeText(this, "No se pueden editar pagos ya realizados.\nPara cambiar el importe del pago, debe eliminar el pago actual y realizar uno nuevo.", Toast.LENGTH_LONG).show();
                }
            }
        }
        // All items still reach the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

}
