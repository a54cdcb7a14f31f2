package com.gartevik.glisergo;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import imageloader.ImageLoadCallback;

/**
 * Image load callback of the comodato wizard.
 */
public final class ComodatoImageCallback implements ImageLoadCallback<Drawable>
{
	public final Wizard_order_3_det_comodato wizard;
	public final ImageView imageView;

	public ComodatoImageCallback(Wizard_order_3_det_comodato wizard, ImageView imageView) {
		this.wizard = wizard;
		this.imageView = imageView;
	}

	@Override
	public final void onSuccess(Drawable drawable)
	{
		// nothing to do when the image loads
	}

	@Override
	public final void onError()
	{
		// Acts only while the view has no drawable, so an image already shown is left in place.
		if (imageView.getDrawable() == null)
		{
			new Thread(new ImageLoadRunnable(this));
		}
	}
}
