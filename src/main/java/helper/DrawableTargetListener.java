/*
 * Glide target whose ready and cleared callbacks are empty, so a drawable loaded into it is
 * received and then dropped without being shown.
 */
package helper;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class DrawableTargetListener extends CustomTarget<Drawable> {
    public DrawableTargetListener() {}

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
