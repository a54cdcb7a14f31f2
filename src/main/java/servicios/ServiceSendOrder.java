package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import helper.HelperApp;

import modelos.PedidoModel;

/**
 * Passes one order from the start intent to HelperApp.sendOrder on a worker thread, together with
 * its mode, origin, activity-update flag and "onlyone" value. It stops the service by its start id
 * when that call ends.
 */
public class ServiceSendOrder extends Service {
    @java.lang.Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // "onlyone" defaults to -1 when absent. Without the "update actividades" extra the
                // activity update defaults to true.
                int onlyone = -1; if (intent != null && intent.hasExtra("onlyone")) { onlyone = intent.getIntExtra("onlyone", -1); }

                boolean actualizar_actividad = true; if (intent != null && intent.hasExtra("update actividades")) { actualizar_actividad = intent.getBooleanExtra("update actividades", false); }

                PedidoModel pedido = intent.getParcelableExtra("pedido");
                String mode = intent.getStringExtra("mode");
                Context ctx = getApplicationContext();
                // A missing "from" extra is passed on as 0.
                int from = intent.getIntExtra("from", 0);

                try {
                    HelperApp.sendOrder(pedido, mode, ctx, from, actualizar_actividad, onlyone);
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
