/*
 * Forwards a click to the adapter's listener, passing the clicked view's tag, which must be a
 * Comprobante2Model or the cast throws ClassCastException.
 */
package adaptadores;

import android.view.View;

import modelos.Comprobante2Model;

public final class Comprobante2ClickListener implements View.OnClickListener {
    public final ComprobanteAdapter holder;

    @Override
    public final void onClick(final View v) {
        holder.listener.onComprobanteAction((Comprobante2Model)v.getTag());
    }

    public Comprobante2ClickListener(ComprobanteAdapter holder) {
        this.holder = holder;
    }
}
