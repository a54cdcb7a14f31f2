package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import helper.HelperApp;

import modelos.ExpenseModel;

/**
 * Started service that passes an ExpenseModel to HelperApp.sendExpense on a worker thread.
 */
public class ServiceSendExpense extends Service {
    @java.lang.Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to true when absent. The false fallback is never used.
                boolean actualizar_actividad = true; if (intent != null && intent.hasExtra("update actividades")) { actualizar_actividad = intent.getBooleanExtra("update actividades", false); }

                ExpenseModel gasto = intent.getParcelableExtra("gasto");
                // This passes the base context, where the other services pass the application
                // context.
                Context ctx = getBaseContext();
                String mode = intent.getStringExtra("mode");

                try {
                    HelperApp.sendExpense(gasto, ctx, mode, actualizar_actividad);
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
