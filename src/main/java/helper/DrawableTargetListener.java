package helper;

import android.graphics.drawable.Drawable;

import images.ImageLoadCallback;

/**
 * Both callbacks do nothing with the drawable or the clear event.
 */
public final class DrawableTargetListener implements ImageLoadCallback<Drawable> {
    public DrawableTargetListener() {}

    @Override
    public void onLoaded(Drawable resource) {
    }

    @Override
    public void onCleared() {
    }
}
