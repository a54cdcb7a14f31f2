/*
 * Handles the server's reply to a receipt payment request. When the JSON body has "res" equal to
 * "1" and "numero" not equal to the text "null", it resets pago to "0" and clears paymentId on one
 * QR or card entry. It then saves the receipt as JSON in the local database and may open the next
 * screen through BaseActivity.abrirPantallaSegunOpcion. Any other reply shows the server's "mje"
 * text, and any exception shows a generic error toast.
 */
package base;

import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;

import modelos.ClienteModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONObject;

import com.android.volley.Response;

public final class ReciboResponseListener implements Response.Listener {
    public final ProgressWaitDialog loadingDialog;
    public final boolean qrPayment;
    public final ReciboModel recibo;
    public final int position;
    public final AppCompatActivity activity;
    public final String reciboNumber;
    public final int requestType;
    public final int expectedType;
    public final int paymentType;
    public final boolean finishOnSuccess;
    public final ClienteModel client;
    public final boolean forceReload;
    public final int mode;
    public final UsuarioModel user;


    @Override public void onResponse(Object o) {
        // The cast needs a String body. Any other type throws ClassCastException, which the catch
        // below reports to the user.
        String response = (String) o;
        // Dismissed before parsing, so the dialog closes on every reply, malformed ones included.
        loadingDialog.dismiss();

        try {
            JSONObject respuesta = new JSONObject(response);
            Log.e("respuesta", respuesta.toString());

            // A missing "res" or any value other than "1" shows "mje". If "mje" is also missing,
            // getString throws and the catch shows the generic message instead.
            if (respuesta.has("res") && respuesta.getString("res").equals("1")) {
                // A missing "numero" key makes getString throw, which lands in the catch.
                if (!respuesta.getString("numero").equals("null")) {
                    if (qrPayment) {
                        // position must index into the chosen array; an out-of-range index throws
                        // and ends in the generic error toast before anything is saved.
                        recibo.mercadoPagoQrs[position].setPago("0");
                        recibo.mercadoPagoQrs[position].setPaymentId("");
                    } else {
                        recibo.mercadoPagoTarjetas[position].setPago("0");
                        recibo.mercadoPagoTarjetas[position].setPaymentId("");
                    }
                    Gson gson = new Gson();
                    String reciboJson = gson.toJson(recibo);
                    AppDatabase db = AppDatabase.getInstance(activity);
                    // The record is keyed by the receipt number, the client and user identifiers
                    // and the company code from the user's permissions.
                    db.saveReciboReporte(reciboJson, reciboNumber, recibo.cliente.getIdentificador(), recibo.usuario.getIdentificador(), recibo.usuario.getPermisos().codigoempresa);
                    // The save happens either way; navigation needs an exact match, e.g.
                    // requestType 2 with expectedType 2 opens the screen, while 2 with 3 only
                    // saves.
                    if (requestType == expectedType) {
                        BaseActivity.abrirPantallaSegunOpcion(paymentType, new Gson().toJson(recibo), reciboNumber, finishOnSuccess, client, forceReload, mode, this.activity, user, this.recibo);
                    }
                } else
                    Toast.makeText(activity, respuesta.getString("mje"), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(activity, respuesta.getString("mje"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error al procesar la respuesta del servidor", Toast.LENGTH_SHORT).show();
        }
    }

	public ReciboResponseListener(final ProgressWaitDialog loadingDialog, final boolean qrPayment, final ReciboModel recibo, final int position, final AppCompatActivity activity, final String reciboNumber, final int requestType, final  int expectedType, final int paymentType, final ClienteModel client, final boolean forceReload, final int mode, final UsuarioModel user) {
		// Fixed to true; no constructor argument sets finishOnSuccess.
		finishOnSuccess = true;
		this.loadingDialog = loadingDialog;
		this.qrPayment = qrPayment;
		this.recibo = recibo;
		this.position = position;
		this.activity = activity;
		this.reciboNumber = reciboNumber;
		this.requestType = requestType;
		this.expectedType = expectedType;
		this.paymentType = paymentType;
		this.client = client;
		this.forceReload = forceReload;
		this.mode = mode;
		this.user = user;
	}
}
