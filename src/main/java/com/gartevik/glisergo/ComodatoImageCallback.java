package com.gartevik.glisergo;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image load callback of the comodato wizard.
 */
public final class ComodatoImageCallback implements RequestListener<Drawable>
{
	public final Wizard_order_3_det_comodato wizard;
	public final ImageView imageView;

	public ComodatoImageCallback(Wizard_order_3_det_comodato wizard, ImageView imageView) {
		this.wizard = wizard;
		this.imageView = imageView;
	}

	@Override
	public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
		// nothing to do when the image loads
		return false;
	}

	@Override
	public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
		// Acts only while the view has no drawable, so an image already shown is left in place.
		if (imageView.getDrawable() == null)
		{
			// Falls back to the company's "no image" picture, loaded on the view's thread.
			imageView.post(() -> com.bumptech.glide.Glide.with(wizard).load(wizard.defaultImageUrl).into(imageView));
		}
		return false;
	}
}
