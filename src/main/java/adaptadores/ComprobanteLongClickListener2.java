/*
 * Forwards a long press to the adapter listener's onComprobanteAction, passing the
 * Comprobante2Model taken from the pressed view's tag.
 */
package adaptadores;

import android.view.View;

import modelos.Comprobante2Model;

public final class ComprobanteLongClickListener2 implements View.OnLongClickListener {
    public final ComprobanteAdapter adapter;

    @Override
    public final boolean onLongClick(View view) {
        ComprobanteAdapter comprobanteAdapter = this.adapter;
        comprobanteAdapter.listener.onComprobanteAction((Comprobante2Model) view.getTag());
        // Returning false leaves the long press unconsumed, so the view's normal long-click
        // handling can still follow.
        return false;
    }

    public ComprobanteLongClickListener2(ComprobanteAdapter comprobanteAdapter) {
        this.adapter = comprobanteAdapter;
    }
}
