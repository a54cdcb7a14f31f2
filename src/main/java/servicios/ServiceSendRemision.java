/*
 * Started-only service that reads a RemisionesModel from the "remisiones" extra and sends it
 * through HelperApp.sendRemision on a new thread. Along with it go the mode, the "from" group and
 * the onlyone and "update actividades" options. Once the call ends, normally or by exception, the
 * service is stopped with this start's id.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import helper.HelperApp;

import modelos.RemisionesModel;

public class ServiceSendRemision extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {


        final Intent serviceIntent = intent;


        new Thread(new Runnable() {
            public void run() {

                boolean updateActividades = !(serviceIntent != null && serviceIntent.hasExtra("update actividades")) || serviceIntent.getBooleanExtra("update actividades", false);
                // -1 when the extra is absent; updateActividades above is true unless the extra is
                // present and false.
                int onlyOne = serviceIntent != null && serviceIntent.hasExtra("onlyone") ? serviceIntent.getIntExtra("onlyone", -1) : -1;

                RemisionesModel remision = serviceIntent.getParcelableExtra("remisiones");

                Context context = getApplicationContext();
                String mode = serviceIntent.getStringExtra("mode");
                int appGroup = serviceIntent.getIntExtra("from", 0);

                try {
                    HelperApp.sendRemision(context, remision, mode, appGroup, updateActividades, onlyOne);
                } finally {
                    // In finally, so a failed send still stops this start.
                    stopSelf(startId);
                }
            }
        }).start();

        // Stops once the worker thread has finished sending; redelivered if killed before that.
        return START_REDELIVER_INTENT;
    }
}
