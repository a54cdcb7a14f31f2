/*
 * Started-only service that hands one quote send to HelperApp.sendPresupuesto on a new thread. It
 * passes along the intent's mode, from group, id, fromPreview flag and the onlyone and "update
 * actividades" options. Once that call returns or throws, it stops the service with this start's
 * id.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import helper.HelperApp;

public class ServiceSendPresupuesto extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        final Intent serviceIntent = intent;

        new Thread(new Runnable() {
            public void run() {

                // onlyOne defaults to -1; updateActividades is true unless the extra is present
                // and false.
                int onlyOne = serviceIntent != null && serviceIntent.hasExtra("onlyone") ? serviceIntent.getIntExtra("onlyone", -1) : -1;
                boolean updateActividades = !(serviceIntent != null && serviceIntent.hasExtra("update actividades")) || serviceIntent.getBooleanExtra("update actividades", false);

                String mode  = serviceIntent.getStringExtra("mode");
                int from = serviceIntent.getIntExtra("from", 0);
                String id = serviceIntent.getStringExtra("id");
                boolean fromPreview = serviceIntent.getBooleanExtra("fromPreview", false);

                try {
                    HelperApp.sendPresupuesto(getApplicationContext(), mode, from, onlyOne, updateActividades, id, fromPreview);
                } finally {
                    // In finally, so the service is stopped even when sendPresupuesto throws.
                    stopSelf(startId);
                }
            }
        }).start();

        // The worker thread stops the service once it finishes; the intent is redelivered if the
        // process is killed before that (the quotes it sends are read from the queue).
        return START_REDELIVER_INTENT;
    }
}
