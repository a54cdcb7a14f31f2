/*
 * Opens DetalleNotificacion for the clicked notification, started from the adapter's activity. It
 * passes the adapter's user, the notification, and an esCliente flag that is always true.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;

import com.gartevik.glisergo.DetalleNotificacion;

import modelos.NotificacionModel;

public final class NotificacionClickListener implements View.OnClickListener {
    public final NotificacionAdapter adapter;
    public final NotificacionModel notificacion;

    @Override
    public final void onClick(final View view) {
        // Both objects go through Intent.putExtra, so UsuarioModel and NotificacionModel must be
        // Parcelable or Serializable for these calls to compile.
        Intent intent = new Intent(this.adapter.activity, DetalleNotificacion.class);
        intent.putExtra("usuario", adapter.usuario);
        intent.putExtra("notificacionModel", notificacion);
        intent.putExtra("esCliente", true);
        adapter.activity.startActivity(intent);
    }

    public NotificacionClickListener(NotificacionAdapter adapter, NotificacionModel notificacion) {
        this.adapter = adapter;
        this.notificacion = notificacion;
    }
}
