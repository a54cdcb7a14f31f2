package adaptadores;

import android.graphics.drawable.Drawable;

import avatar.AvatarDrawable;
import imageloading.ImageLoadCallback;
import viewholders.ClientCardHolder;

/**
 * On failure, the holder's image shows the placeholder avatar. Success does nothing here.
 */
public final class DrawableTarget implements ImageLoadCallback<Drawable> {
    public final ClientCardHolder imageHolder;
    public final AvatarDrawable placeholder;

    @Override // imageloading.ImageLoadCallback
    public final void onResourceReady(Drawable drawable) {
    }

    @Override // imageloading.ImageLoadCallback
    public final void onLoadFailed() {
        this.imageHolder.image.setImageDrawable(this.placeholder);
    }

    public DrawableTarget(ClientCardHolder clientCardHolder, AvatarDrawable avatarDrawable) {
        this.imageHolder = clientCardHolder;
        this.placeholder = avatarDrawable;
    }
}
