/*
 * Glide listener that puts a generated avatar into an ImageView when a remote image fails to load.
 * On success it returns false, so Glide displays the image itself. On failure it sets the avatar
 * and returns true, so Glide's target does not apply its own failure handling over the avatar.
 */
package com.gartevik.glisergo;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import drawables.AvatarDrawable;

public final class ImageLoadCallback implements RequestListener<Drawable> {
    public final AvatarDrawable fallback;
    public final ImageView imageView;

    public ImageLoadCallback(ImageView imageView, AvatarDrawable avatarDrawable) {
        this.imageView = imageView;
        this.fallback = avatarDrawable;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide pass the resource to the target, which displays it.
        return false;
    }

    // Shows the generated avatar instead of the remote image
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        imageView.setImageDrawable(this.fallback);
        // Returning true marks the failure as handled, so Glide does not call the target's
        // onLoadFailed, which could replace the avatar.
        return true;
    }
}
