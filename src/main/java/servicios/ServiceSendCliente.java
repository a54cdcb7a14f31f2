/*
 * A started service that sends a cliente on its own worker thread: it takes the cliente, raw data
 * and mode from the start intent, hands them to HelperApp.sendClienteData, and stops itself for
 * that start id even if the send throws.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import helper.HelperApp;

import modelos.ClienteModel;

public class ServiceSendCliente extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ClienteModel cliente = intent.getParcelableExtra("cliente");
                String data = intent.getStringExtra("data");
                String mode = intent.getStringExtra("mode");
                try {
                    HelperApp.sendClienteData(getApplicationContext(), cliente, data, mode);
                } finally {
                    // stopSelf(startId) does nothing if a newer start request has arrived, so an
                    // overlapping send keeps the service running.
                    stopSelf(startId);
                }
            }
        });
        thread.start();

        // Stops once the thread has finished sending; redelivered if killed before that.
        return START_REDELIVER_INTENT;
    }
}
