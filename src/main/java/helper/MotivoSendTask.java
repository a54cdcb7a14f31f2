/*
 * Handles the server reply after a "no purchase reason" record is sent. onPostExecute reads res,
 * mje and numero from the JSON reply. It then picks a notification title, message and colour from
 * res, and for some outcomes stores the new state through HelperApp.updateMotivoNoCompraState.
 * Last, it broadcasts the outcome locally to two receivers and may post a notification.
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartevik.glisergo.R;

import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import modelos.MotivoNoCompraModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class MotivoSendTask extends HttpRequestTask {

    public final MotivoNoCompraModel motivo;
    public final Context ctx;
    /**
     * Only the value 1 makes a res "3" reply warn the user and store state "3".
     */
    public final int from;
    /**
     * The mode "Borrar" suppresses the failure toasts.
     */
    public final String mode;
    public final int onlyOne;
    public final String uIdentifier;
    public final String cEmpresa;

    public MotivoSendTask(final int from, final int onlyone, final Context ctx, final String mode, final String uIdentifier, final String cEmpresa, final MotivoNoCompraModel ormotivo) {
        motivo = ormotivo;
        this.ctx = ctx;
        this.from = from;
        this.mode = mode;
        this.onlyOne = onlyone;
        this.uIdentifier = uIdentifier;
        this.cEmpresa = cEmpresa;
    }

    @Override
    public void onPostExecute(final Object respObj) {
        final String resp = (String) respObj;
        // Each of these stays empty when the reply is null, empty or not JSON, or lacks the key.
        // An empty res falls to the default branch.
        String res = "";
        String msj = "";
        String numero = "";
        try {
            if (resp != null && !resp.isEmpty()) {
                final JSONObject jObj = new JSONObject(resp);

                if (jObj.has("res")) {
                    res = jObj.getString("res");
                }
                if (jObj.has("mje")) {
                    msj = jObj.getString("mje");
                }
                if (jObj.has("numero")) {
                    numero = jObj.getString("numero");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final StringBuilder log = new StringBuilder();
        log.append("Motivo No Compra");
        log.append(" ");
        UiHelpers.appendClient(motivo.clientemodel, log, " | ");
        // By default the title is the value returned by appendClientName, and the message is the
        // record's date plus "| Pendiente" in yellow.
        String title = StringViewUtils.appendClientName(motivo.clientemodel, log);
        String message = String.format("%s %s", motivo.getDate(), "| Pendiente");
        int color = R.color.noti_amarillo;
        // res "1" marks the record sent in green and stores state "1". res "2" shows a red
        // critical error naming the record id and stores no state. res "3" stays yellow and stores
        // state "3" only when from is 1. Any other value, including an empty one, stores state "3"
        // and rewrites res to "3", so both broadcasts carry it.
        switch (res) {
            case "1":
                message = "Enviada";
                color = R.color.noti_verde;
                HelperApp.updateMotivoNoCompraState("1", motivo, ctx, mode, uIdentifier, cEmpresa);
                break;
            case "2":
                message = String.format("El motivo de no compra número %s no será enviada. Deberá Sincronizar y gestionarla nuevamente.", motivo.getId());
                title = "Se ha producido un error crítico";
                color = R.color.noti_rojo;
                break;
            case "3":
                if (from == 1) {
                    // Outside "Borrar" mode the toast gives a generic failure when
                    // HelperApp.isOnline reports a connection, and the R.string.conexion text when
                    // it does not.
                    if (!mode.equals("Borrar")) {
                        final String mensaje;
                        if (HelperApp.isOnline(ctx, true)) {
                            mensaje = "No se pudo enviar el motivo de no compra.";
                        } else {
                            mensaje = ctx.getString(R.string.conexion);
                        }
                        Toast.makeText(ctx, mensaje, Toast.LENGTH_SHORT).show();
                    }
                    HelperApp.updateMotivoNoCompraState("3", motivo, ctx, mode, uIdentifier, cEmpresa);
                }
                color = R.color.noti_amarillo;
                break;
            default:
                if (!mode.equals("Borrar")) {
                    final String mensaje;
                    if (HelperApp.isOnline(ctx, true)) {
                        mensaje = "No se pudo enviar el motivo de no compra.";
                    } else {
                        mensaje = ctx.getString(R.string.conexion);
                    }
                    Toast.makeText(ctx, mensaje, Toast.LENGTH_SHORT).show();
                }
                res = "3";
                HelperApp.updateMotivoNoCompraState(res, motivo, ctx, mode, uIdentifier, cEmpresa);
                color = R.color.noti_amarillo;
                break;
        }
        // A non-empty mje from the server replaces whatever message the switch chose, including
        // "Enviada".
        if (!msj.equals("")) {
            message = msj;
        }
        // Both intents go through LocalBroadcastManager, so only receivers registered in this
        // app's process get them. Only the second one also carries numero.
        final Intent localIntent = new Intent("Actualizar Mis Actividades");
        localIntent.putExtra("msj", msj);
        localIntent.putExtra("res", res);
        final Intent localIntent2 = new Intent("Registros pendientes");
        localIntent2.putExtra("msj", msj);
        localIntent2.putExtra("res", res);
        localIntent2.putExtra("numero", numero);

        final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ctx);
        bm.sendBroadcast(localIntent);
        bm.sendBroadcast(localIntent2);
        // estado is read after the switch has run. The notification is skipped when estado is null
        // or "3".
        if (motivo.getEstado() != null && !motivo.getEstado().equals("3")) {
            HelperApp.showNotification(ctx, title, message, onlyOne, color, false, "", "motivo no compra", "", motivo.getEstado(), -1, "", "", motivo.getEstado(), null, "");
        }
    }
}
