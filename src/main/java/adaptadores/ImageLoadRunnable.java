package adaptadores;

import com.bumptech.glide.Glide;

/**
 * Loads the adapter's imageUrl into the holder's imageView with Glide.
 */
public final class ImageLoadRunnable implements Runnable {
    public final ImageLoadTask task;

    public ImageLoadRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Glide.with(task.adapter.context)
                .load(task.adapter.imageUrl)
                .into(task.holder.imageView);
    }
}
