/*
 * Glide target that passes the result of an image load to ImageSaver, so the Media record is
 * stored whether or not the load worked. On success it marks the media as having an image and
 * passes the bitmap along. On failure it marks the media as having no image and passes null, so
 * saveImage only writes the record to the database.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import modelos.Media;

public final class MediaImageTarget extends CustomTarget<Drawable> {

    public final ImageSaver helper;
    public final Media media;
    public final Context context;
    public final File directory;
    public final String fileName;

    public MediaImageTarget(final ImageSaver helper, final Media media, final Context context, final File directory, final String fileName) {
        this.helper = helper;
        this.media = media;
        this.context = context;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resourceDrawable, @Nullable Transition<? super Drawable> transition) {
        // Assumes Glide delivered a BitmapDrawable; any other Drawable type makes this cast throw
        // ClassCastException.
        final Bitmap bitmap = ((BitmapDrawable) resourceDrawable).getBitmap();
        media.setImage(true);
        helper.saveImage(context, media, bitmap, directory, fileName);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
// Nothing here...
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        media.setImage(false);
        helper.saveImage(context, media, null, directory, fileName);
    }

}
