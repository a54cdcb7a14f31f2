/*
 * Handles a tap on an authorization notification row. When online, it deletes the authorization's
 * row from the local "autorizaciones" table, broadcasts "recargar", cancels the matching system
 * notification and opens PedidosAutorizacion with the user, order id, number and internal id as
 * extras. When offline, it only shows a short toast.
 */
package adaptadores;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gartevik.glisergo.PedidosAutorizacion;
import com.gartevik.glisergo.R;

import helper.AppDatabase;
import helper.HelperApp;

import modelos.AutorizacionModel;

public final class AutorizacionClickListener implements View.OnClickListener {

    public final PushNotificationAdapter adapter;
    public final AutorizacionModel autorizacion;

    @Override
    public final void onClick(View view) {
        boolean connected = HelperApp.isOnline(this.adapter.activity, true);
        Context context = this.adapter.activity;
        if (connected) {
            // The local row is deleted before the broadcast is sent, so a receiver that reloads
            // from the table on "recargar" no longer finds this authorization.
            AppDatabase.getInstance(context).getWritableDatabase().delete("autorizaciones", "autorizacionID=? ", new String[]{this.autorizacion.getAutorizacionID()});
            context.sendBroadcast(new Intent("recargar"));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(this.autorizacion.getNotificacionId()));
            Intent intent = new Intent(context, PedidosAutorizacion.class);
            intent.putExtra("usuario", this.adapter.usuario);
            intent.putExtra("idpedido", this.autorizacion.getIdpedido());
            intent.putExtra("numero", this.autorizacion.getNumero());
            intent.putExtra("idinterno", this.autorizacion.getIdinterno());
            context.startActivity(intent);
            return;
        }
        Toast.makeText(context, context.getString(R.string.conexion2), Toast.LENGTH_SHORT).show();
    }

    public AutorizacionClickListener(PushNotificationAdapter adapter, AutorizacionModel autorizacionModel) {
        this.adapter = adapter;
        this.autorizacion = autorizacionModel;
    }


}
