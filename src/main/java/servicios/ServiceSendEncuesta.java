/*
 * Sends one survey with HelperApp.sendEncuesta directly inside onStartCommand, which runs on the
 * main thread. When the caller asks for it, it then broadcasts a refresh of the activity list and
 * stops.
 */
package servicios;

import android.app.Service;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import helper.HelperApp;

import modelos.EncuestaModel;

public class ServiceSendEncuesta extends Service {
    @java.lang.Override
    public final int onStartCommand(android.content.Intent intent, int flags, int startId) {
        Context ctx = getApplicationContext();

        EncuestaModel encuesta = intent.getParcelableExtra("encuesta");
        // "reenvio" and "from" default to 0 when absent and are passed straight to sendEncuesta.
        int reenvio = intent.getIntExtra("reenvio", 0);
        String usuarioidentificador = intent.getStringExtra("usuarioidentificador");
        String codempresa = intent.getStringExtra("codempresa");
        String mode = intent.getStringExtra("mode");
        int onlyone = intent.getIntExtra("onlyone", -1);
        int from = intent.getIntExtra("from", 0);

        HelperApp.sendEncuesta(ctx, encuesta, reenvio, usuarioidentificador, codempresa, mode, from);
        // The last item of a "mis actividades" send asks for that list to reload.
        if (intent.getBooleanExtra("update actividades", false)) {
            // The broadcast is sent only after sendEncuesta returns.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new android.content.Intent("Actualizar Mis Actividades"));
        }

        // The plain stopSelf() stops the service regardless of any other pending start requests.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @java.lang.Override
    public final android.os.IBinder onBind(android.content.Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new java.lang.UnsupportedOperationException("Not yet implemented");
    }
}
