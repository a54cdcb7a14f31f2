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
        // The send runs on its own thread; the intent is final so the thread can read its extras.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ClienteModel cliente = intent.getParcelableExtra("cliente");
                String data = intent.getStringExtra("data");
                String mode = intent.getStringExtra("mode");
                HelperApp.sendClienteData(getApplicationContext(), cliente, data, mode);
            }
        });
        thread.start();

        // Stops right after starting the thread; the thread goes on running after this.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
