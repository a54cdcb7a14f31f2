package com.gartevik.glisergo;

/**
 * Runnable that loads the owner's imageUrl into the target view through Glide.
 */
public final class ImageLoadRunnable2 implements Runnable {
    public final ProductListActivity owner;
    public final android.widget.ImageView target;

    public ImageLoadRunnable2(ProductListActivity owner, android.widget.ImageView target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        com.bumptech.glide.Glide.with(this.owner).load(this.owner.imageUrl).into(this.target);
    }
}
