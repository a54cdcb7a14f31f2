package adaptadores;

import android.view.View;

import modelos.ProductPickingModel;

/**
 * Taps on a picking product row (ProductPickingAdapter). Mode 3, the options button, opens the
 * product's options; mode 2, the quantity, opens the quantity dialog as a manual change.
 */
public final class ProductItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ProductPickingAdapter adapter;
    public final ProductPickingModel product;

    public ProductItemClickListener(int mode, ProductPickingAdapter adapter, ProductPickingModel product) {
        this.mode = mode;
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        if (mode == 3) {
            adapter.listener.onProductClicked(product);
        } else {
            adapter.listener.onProductAction(product, false, false, true);
        }
    }
}
