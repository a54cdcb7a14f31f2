/*
 * Decides what happens when a receipt or an order dialog is confirmed. If tipo is anything other
 * than "recibo", it goes straight to BaseActivity.abrirPantallaSegunOpcion. For a receipt, it
 * parses json into a ReciboModel and counts the QR and card payments whose payment id is not
 * empty. If there are any, a non-cancelable dialog asks whether to cancel them. Accepting calls
 * BaseActivity.cancelarPago once for each such payment. If there are none, it opens the screen
 * just like the non-receipt path.
 */
package base;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

public final class ReciboPaymentListener implements DialogInterface.OnClickListener {
    public final String tipo;
    public final String json;
    public final AppCompatActivity activity;
    public final int code;
    public final String empresa;
    public final ClienteModel cliente;
    public final boolean flag;
    public final int opcion;
    public final UsuarioModel usuario;
    public final Object pedido;

    public ReciboPaymentListener(int code2, int opcion2, AppCompatActivity activity2, PedidoModel pedidoModel, String tipo2, String json2, String empresa2, ClienteModel cliente2, UsuarioModel usuarioModel, boolean flag2) {
        this.tipo = tipo2;
        this.json = json2;
        this.activity = activity2;
        this.code = code2;
        this.empresa = empresa2;
        this.cliente = cliente2;
        this.flag = flag2;
        this.opcion = opcion2;
        this.usuario = usuarioModel;
        this.pedido = pedidoModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int countPagos;
        boolean hayPagos;
        // The comparison is case-sensitive, and tipo must not be null because equals is called on
        // it.
        if (!this.tipo.equals("recibo")) {
            BaseActivity.abrirPantallaSegunOpcion(this.code, this.json, this.empresa, true, this.cliente, this.flag, this.opcion, this.activity, this.usuario, this.pedido);
            return;
        }
        // json must describe a ReciboModel. Either payment array may be missing and parse as null,
        // which the checks below allow for.
        final ReciboModel recibo = new Gson().fromJson(this.json, ReciboModel.class);
        hayPagos = false;
        countPagos = 0;
        // Example: QR ids "a" and "" plus one card id "b" give countPagos 2. Each getPaymentId
        // must return a non-null value.
        if (recibo.mercadoPagoQrs != null) {
            for (int i = 0; i < recibo.mercadoPagoQrs.length; i++) {
                if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                    countPagos++;
                    hayPagos = true;
                }
            }
        }
        if (recibo.mercadoPagoTarjetas != null) {
            for (int i2 = 0; i2 < recibo.mercadoPagoTarjetas.length; i2++) {
                if (!recibo.mercadoPagoTarjetas[i2].getPaymentId().equals("")) {
                    countPagos++;
                    hayPagos = true;
                }
            }
        }
        if (hayPagos) {
            AlertDialog.Builder myConfirmPedido = new AlertDialog.Builder(this.activity);
            myConfirmPedido.setMessage("Hay " + countPagos + " pagos realizados en Mercado Pago, desea cancelarlos?");
            myConfirmPedido.setIcon(R.mipmap.ic_info_outline_black_24dp);
            myConfirmPedido.setCustomTitle(HelperApp.createDialogTitle(this.activity, "ATENCIÓN", false, false));
            myConfirmPedido.setCancelable(false);
            // A final copy is needed so the anonymous listener below can capture the count.
            final int finalCountPagos = countPagos;
            myConfirmPedido.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // numPago keeps counting across both loops. If QR index 0 and card index 2 are
                    // paid, the calls are cancelarPago(..., 0, true, 2, 1) and then (..., 2,
                    // false, 2, 2).
                    int numPago = 0;
                    // The null check in the loop condition skips the loop when the receipt has no
                    // QR array.
                    for (int i = 0; recibo.mercadoPagoQrs != null && i < recibo.mercadoPagoQrs.length; i++) {
                        if (!recibo.mercadoPagoQrs[i].getPaymentId().equals("")) {
                            numPago++;
                            new Gson().toJson(recibo);
                            // true marks index i as a QR payment.
                            BaseActivity.cancelarPago(ReciboPaymentListener.this.code, ReciboPaymentListener.this.empresa, ReciboPaymentListener.this.cliente, ReciboPaymentListener.this.flag, ReciboPaymentListener.this.opcion, ReciboPaymentListener.this.activity, ReciboPaymentListener.this.usuario, recibo, i, true, finalCountPagos, numPago);
                        }
                    }
                    for (int i2 = 0; recibo.mercadoPagoTarjetas != null && i2 < recibo.mercadoPagoTarjetas.length; i2++) {
                        if (!recibo.mercadoPagoTarjetas[i2].getPaymentId().equals("")) {
                            numPago++;
                            new Gson().toJson(recibo);
                            // false marks index i2 as a card payment. Card numbering continues
                            // after the QRs.
                            BaseActivity.cancelarPago(ReciboPaymentListener.this.code, ReciboPaymentListener.this.empresa, ReciboPaymentListener.this.cliente, ReciboPaymentListener.this.flag, ReciboPaymentListener.this.opcion, ReciboPaymentListener.this.activity, ReciboPaymentListener.this.usuario, recibo, i2, false, finalCountPagos, numPago);
                        }
                    }
                }
            });
            // If the user declines, nothing else runs: no payment is cancelled and no screen is
            // opened from here.
            myConfirmPedido.setNegativeButton("Cancelar", new ReciboCancelListener());
            myConfirmPedido.show();
            return;
        }
        // This is reached only for a receipt with no QR or card payment id set.
        BaseActivity.abrirPantallaSegunOpcion(this.code, this.json, this.empresa, true, this.cliente, this.flag, this.opcion, this.activity, this.usuario, this.pedido);
    }
}
