package com.gartevik.glisergo;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import drawables.AvatarDrawable;

public final class ImageLoadCallback implements s2.d<Drawable> {
    public final AvatarDrawable fallback;
    public final ImageView imageView;

    public ImageLoadCallback(ImageView imageView, AvatarDrawable avatarDrawable) {
        this.imageView = imageView;
        this.fallback = avatarDrawable;
    }

    @Override
    public final void c(Object resource) {
    }

    // Shows the generated avatar instead of the remote image
    @Override
    public final void d() {
        imageView.setImageDrawable(this.fallback);
    }
}
