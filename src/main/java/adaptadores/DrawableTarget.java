/*
 * Glide request listener for a client card's image that puts a prepared AvatarDrawable into the
 * holder's image view when loading fails.
 */
package adaptadores;

import android.graphics.drawable.Drawable;

import drawables.AvatarDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import viewholders.ClientCardHolder;

public final class DrawableTarget implements RequestListener<Drawable> {
    public final ClientCardHolder imageHolder;
    public final AvatarDrawable placeholder;

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false leaves setting the loaded drawable on the target to Glide.
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The placeholder is set directly on the holder's view. Returning false below still lets
        // Glide run its own failure handling on the target afterwards.
        this.imageHolder.image.setImageDrawable(this.placeholder);
        return false;
    }

    public DrawableTarget(ClientCardHolder clientCardHolder, AvatarDrawable avatarDrawable) {
        this.imageHolder = clientCardHolder;
        this.placeholder = avatarDrawable;
    }
}
