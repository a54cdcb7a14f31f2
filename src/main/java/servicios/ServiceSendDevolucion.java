/*
 * Hands one return record from the start intent to HelperApp.sendDevolucion on a worker thread and
 * stops the service by its start id when that call ends.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import helper.HelperApp;

import modelos.DevolucionesModel;

public class ServiceSendDevolucion extends Service {
    @java.lang.Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without the "update actividades" extra the activity list is updated by default.
                // "onlyone" defaults to -1 when absent.
                boolean actualizar_actividad = true; if (intent != null && intent.hasExtra("update actividades")) { actualizar_actividad = intent.getBooleanExtra("update actividades", false); }

                int onlyone = -1; if (intent != null && intent.hasExtra("onlyone")) { onlyone = intent.getIntExtra("onlyone", -1); }

                DevolucionesModel devolucion = intent.getParcelableExtra("devoluciones");
                String mode = intent.getStringExtra("mode");
                // A missing "from" extra is passed on as 0.
                int from = intent.getIntExtra("from", 0);

                Context ctx = getApplicationContext();

                try {
                    HelperApp.sendDevolucion(ctx, devolucion, mode, from, actualizar_actividad, onlyone);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();

        // The worker thread stops the service once it finishes; the intent is redelivered if the
        // process is killed before that.
        return START_REDELIVER_INTENT;
    }

    @java.lang.Override
    public final android.os.IBinder onBind(android.content.Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new java.lang.UnsupportedOperationException("Not yet implemented");
    }
}
