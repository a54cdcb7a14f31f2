/*
 * Passes the Comprobante2Model held in the clicked view's tag to the adapter listener's
 * onComprobanteSelected. The tag must hold that type, or the cast fails.
 */
package adaptadores;

import android.view.View;

import modelos.Comprobante2Model;

public final class ComprobanteClickListener implements View.OnClickListener {
    public final ComprobanteAdapter adapter;

    @Override
    public final void onClick(View view) {
        ComprobanteAdapter comprobanteAdapter = this.adapter;
        comprobanteAdapter.listener.onComprobanteSelected((Comprobante2Model) view.getTag());
    }

    public ComprobanteClickListener(ComprobanteAdapter comprobanteAdapter) {
        this.adapter = comprobanteAdapter;
    }
}
