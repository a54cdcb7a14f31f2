package adaptadores;

import com.bumptech.glide.Glide;

/**
 * Loads task.owner.imageUrl with Glide into task.captured.imageView, using the owner's context.
 */
public final class ImageLoadRunnable2 implements Runnable {
    public final ImageLoadTask task;

    public ImageLoadRunnable2(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Glide.with(
                task.owner.context
        ).load(
                task.owner.imageUrl
        ).into(
                task.captured.imageView
        );
    }
}
