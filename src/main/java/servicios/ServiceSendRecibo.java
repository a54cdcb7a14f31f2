package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import helper.HelperApp;

/**
 * Started-only service that runs HelperApp.sendRecibo on a worker thread and stops once it has
 * ended.
 */
public class ServiceSendRecibo extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {


        final Intent serviceIntent = intent;

        new Thread(new Runnable() {
            public void run() {

                int onlyOne = serviceIntent != null && serviceIntent.hasExtra("onlyone") ? serviceIntent.getIntExtra("onlyone", -1) : -1;
                // Absent extra means true; a present extra is used as given.
                boolean updateActividades = !(serviceIntent != null && serviceIntent.hasExtra("update actividades")) || serviceIntent.getBooleanExtra("update actividades", false);

                // Requires a non-null intent; "from" defaults to 0.
                int from = serviceIntent.getIntExtra("from", 0);
                String mode = serviceIntent.getStringExtra("mode");

                Context context = getApplicationContext();
                try {
                    HelperApp.sendRecibo(from, onlyOne, context, mode, updateActividades);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();

        // The worker thread stops the service once it finishes. Not restarted if killed: the
        // receipt it sends is CommonUtils.sharedTitle, which a new process does not hold.
        return START_NOT_STICKY;
    }
}
