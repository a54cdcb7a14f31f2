/*
 * Defers a Glide load so it can be posted to run later. owner.urlimage is read when run executes,
 * not when the runnable is built, so it loads whatever URL the adapter holds at that moment.
 */
package adaptadores;

import com.bumptech.glide.Glide;

/**
 * Loads owner.urlimage with Glide into captured.image, using the owner's context.
 */
public final class ImageLoadRunnable2 implements Runnable {
    public final ProductAdapter5 owner;
    public final viewholders.ProductDetailHolder captured;

    public ImageLoadRunnable2(ProductAdapter5 owner, viewholders.ProductDetailHolder captured) {
        this.owner = owner;
        this.captured = captured;
    }

    @Override
    public final void run() {
        Glide.with(
                owner.context
        ).load(
                owner.urlimage
        ).into(
                captured.image
        );
    }
}
