package helper;

import android.graphics.drawable.Drawable;

import images.ImageLoadCallback;

/**
 * Both callbacks do nothing with the drawable or the clear event.
 */
public final class DrawableTargetListenerB implements ImageLoadCallback<Drawable> {

    public DrawableTargetListenerB() {}

    @Override
    public void onLoaded(Drawable resource) {
    }

    @Override
    public void onCleared() {
    }
}
