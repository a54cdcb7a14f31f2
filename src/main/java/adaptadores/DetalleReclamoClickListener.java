/*
 * Opens the DetalleReclamo screen for one claim when clicked, launching it from the adapter's
 * activity. The intent carries the adapter's usuario, the claim model, and the adapter's isManager
 * flag stored under the "esCliente" key. The receiving screen therefore reads the manager flag by
 * that key name.
 */
package adaptadores;

import android.content.Intent;
import android.view.View;

import com.gartevik.glisergo.DetalleReclamo;

import modelos.ReclamoModel;

public final class DetalleReclamoClickListener implements View.OnClickListener {
    public final ReclamoAdapter adapter;
    public final ReclamoModel reclamo;

    public DetalleReclamoClickListener(ReclamoAdapter reclamoAdapter, ReclamoModel reclamoModel) {
        this.adapter = reclamoAdapter;
        this.reclamo = reclamoModel;
    }

    @Override
    public final void onClick(View view) {
        ReclamoAdapter reclamoAdapter = this.adapter;
        Intent intent = new Intent(reclamoAdapter.activity, DetalleReclamo.class);
        intent.putExtra("usuario", reclamoAdapter.usuario);
        intent.putExtra("reclamoModel", this.reclamo);
        intent.putExtra("esCliente", reclamoAdapter.isManager);
        reclamoAdapter.activity.startActivity(intent);
    }
}
