/*
 * Deferred Glide load that runs once a posted task executes; Glide requires into() on the main
 * thread, so it must be posted there.
 */
package adaptadores;

import com.bumptech.glide.Glide;

/**
 * Loads the adapter's urlimage into the holder's image with Glide.
 */
public final class ImageLoadRunnable implements Runnable {
    public final ProductAdapter2 adapter;
    public final viewholders.ProductDetailHolder holder;

    public ImageLoadRunnable(ProductAdapter2 adapter, viewholders.ProductDetailHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Glide.with(adapter.context)
                .load(adapter.urlimage)
                .into(holder.image);
    }
}
