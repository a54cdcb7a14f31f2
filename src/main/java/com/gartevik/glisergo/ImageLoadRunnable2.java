package com.gartevik.glisergo;

/**
 * Runnable that loads the owner's imageUrl into the task's target view through Glide.
 */
public final class ImageLoadRunnable2 implements Runnable {
    public final ImageHost.ImageLoaderTask task;

    public ImageLoadRunnable2(ImageHost.ImageLoaderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        com.bumptech.glide.Glide.with(this.task.owner).load(this.task.owner.imageUrl).into(this.task.target);
    }
}
