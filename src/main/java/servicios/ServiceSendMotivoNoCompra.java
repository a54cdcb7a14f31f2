/*
 * Sends one "reason for no purchase" record with HelperApp.sendMotivoNoCompra directly inside
 * onStartCommand, on the main thread, and then stops the service.
 */
package servicios;

import android.app.Service;
import android.content.Context;

import helper.HelperApp;

import modelos.MotivoNoCompraModel;

public class ServiceSendMotivoNoCompra extends Service {
    @java.lang.Override
    public final int onStartCommand(android.content.Intent intent, int flags, int startId) {
        Context ctx = getApplicationContext();

        MotivoNoCompraModel motivoNoCompra = intent.getParcelableExtra("motivo no compra");
        // "reenvio" defaults to 0 when absent. The user identifier, company code and mode are null
        // when their extras are missing.
        int reenvio = intent.getIntExtra("reenvio", 0);
        String usuarioidentificador = intent.getStringExtra("usuarioidentificador");
        String codempresa = intent.getStringExtra("codempresa");
        String mode = intent.getStringExtra("mode");
        int onlyone = intent.getIntExtra("onlyone", -1);

        // The send finishes before the service stops, because the call runs synchronously here.
        HelperApp.sendMotivoNoCompra(reenvio, ctx, usuarioidentificador, codempresa, mode, motivoNoCompra);

        // The plain stopSelf() ends the service even if other start requests are pending.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @java.lang.Override
    public final android.os.IBinder onBind(android.content.Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new java.lang.UnsupportedOperationException("Not yet implemented");
    }
}
