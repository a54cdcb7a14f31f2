/*
 * Click handler for a promotion item: it passes the PromocionModel stored as the clicked view's
 * tag, with the holder's image view, to the adapter listener's onPromocionClick.
 */
package adaptadores;

import android.view.View;

import modelos.PromocionModel;
import viewholders.ImageViewHolder;

public final class PromocionClickListener implements View.OnClickListener {
    public final PromocionAdapter adapter;
    public final ImageViewHolder promocion;

    public PromocionClickListener(PromocionAdapter adapter, ImageViewHolder promocion) {
        this.adapter = adapter;
        this.promocion = promocion;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view's tag must be a PromocionModel, or this cast throws.
        PromocionModel promocionModel = (PromocionModel) view.getTag();
        adapter.listener.onPromocionClick(promocionModel,promocion.image);
    }
}
