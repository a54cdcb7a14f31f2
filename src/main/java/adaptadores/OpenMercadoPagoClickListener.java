/*
 * Click handler that opens the LocalesMercadoPago screen for one MercadoPago account. It passes
 * the adapter's user under "usuario" and the account model under "mpCuentaModel" as intent extras.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;

import com.gartevik.glisergo.LocalesMercadoPago;

import modelos.MPCuentaModel;

public final class OpenMercadoPagoClickListener implements View.OnClickListener {

    public final MPCuentaModel cuenta;
    public final MpAccountAdapter adapter;

    public OpenMercadoPagoClickListener(MpAccountAdapter mpAccountAdapter, MPCuentaModel mPCuentaModel) {
        this.adapter = mpAccountAdapter;
        this.cuenta = mPCuentaModel;
    }

    @Override
    public final void onClick(View view) {
        MpAccountAdapter mpAccountAdapter = this.adapter;
        // The adapter's activity is both the context of the intent and the one that starts it.
        // Both extras must be types putExtra accepts, such as Serializable or Parcelable.
        Intent intent = new Intent(mpAccountAdapter.activity, (Class<?>) LocalesMercadoPago.class);
        intent.putExtra("usuario", mpAccountAdapter.user);
        intent.putExtra("mpCuentaModel", this.cuenta);
        mpAccountAdapter.activity.startActivity(intent);
    }
}
