/*
 * Opens the Mercado Pago QR creation screen for one local when the device is online. The user, the
 * local model and the adapter's account are passed as intent extras. When offline, it only shows a
 * short toast and starts nothing.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gartevik.glisergo.CrearQrMercadoPago;

import helper.HelperApp;

import modelos.MPLocalModel;

public final class MercadoPagoQrClickListener implements View.OnClickListener {
    public final MercadoPagoLocalAdapter adapter;
    public final MPLocalModel model;

    public MercadoPagoQrClickListener(MercadoPagoLocalAdapter adapterVar, MPLocalModel mpLocalModel) {
        adapter = adapterVar;
        model = mpLocalModel;
    }

    @Override
    public final void onClick(View v) {
        if (HelperApp.isOnline(adapter.activity, true)) {
            Intent i = new Intent(adapter.activity, CrearQrMercadoPago.class);
            i.putExtra("usuario", adapter.usuario);
            // putExtra accepts these models only because they are Serializable or Parcelable, so
            // the receiving screen reads them back under the same keys.
            i.putExtra("mpLocalModel", model);
            i.putExtra("mpCuentaModel", adapter.cuenta);
            adapter.activity.startActivity(i);
            return;
        }
        Toast.makeText(this.adapter.activity, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
    }
}
