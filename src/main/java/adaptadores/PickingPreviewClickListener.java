/*
 * Forwards a click to the adapter's listener with the clicked view's tag, which must be a
 * PickingPreviewModel or the cast throws ClassCastException.
 */
package adaptadores;

import android.view.View;

import modelos.PickingPreviewModel;

public final class PickingPreviewClickListener implements View.OnClickListener {
    public final PickingPreviewAdapter holder;

    @Override
    public final void onClick(final View v) {
        holder.listener.onPickingSelected((PickingPreviewModel)v.getTag());
    }

    public PickingPreviewClickListener(PickingPreviewAdapter holder) {
        this.holder = holder;
    }
}
