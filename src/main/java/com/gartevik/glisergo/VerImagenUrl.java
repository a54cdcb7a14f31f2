/*
 * Full-screen viewer that loads one image with Glide into an ImageView and adds pinch zoom and
 * pan. The source is chosen in order: the "urlImagen" URL, then the "base64" string, then the
 * "path" file. Each request hides the progress bar when it succeeds or fails.
 */
package com.gartevik.glisergo;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import config.CommonUtils;

import java.io.File;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class VerImagenUrl extends AppCompatActivity {
	
	public ImageView imageView;
	public ProgressBar progressBar;
	public String imagePath, imageUrl, base64Image;
	public Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_imagen_act);
		if (!getResources().getBoolean(R.bool.isTablet))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				imageView = findViewById(R.id.img);
		progressBar=findViewById(R.id.progressBar);
		imageUrl = getIntent().getStringExtra("urlImagen");
		base64Image = getIntent().getStringExtra("base64");
		// A "1" in the base64 extra means the actual string is taken from the static
		// CommonUtils.sharedValue.
		if (base64Image!= null && base64Image.equals("1"))base64Image=(String) CommonUtils.sharedValue;
		imagePath = getIntent().getStringExtra("path");
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.app_name2));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Empty strings count as absent so the next source is tried; when no source is given
		// nothing is loaded and the progress bar stays visible.
		if (imageUrl != null && !imageUrl.equals("")) {
			com.bumptech.glide.RequestBuilder<Drawable> load = com.bumptech.glide.Glide.with(VerImagenUrl.this)
					.load(imageUrl);
			load.listener(new RequestListener<Drawable>(){
				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					// Returning false lets Glide go on to set the image or its failure handling in
					// the target view.
					return false;
				}
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			});
			load.into(imageView);
		}
		else if(base64Image!=null && !base64Image.equals("")) {
			// Base64.decode throws IllegalArgumentException on malformed input, which would happen
			// here in onCreate.
			final byte[] decodedString = Base64.decode(base64Image,Base64.DEFAULT);
			com.bumptech.glide.RequestBuilder<Drawable> load = com.bumptech.glide.Glide.with(this).
					load(decodedString);
			load.listener(new RequestListener<Drawable>(){
				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			});
			load.into(imageView);
		}
		else if (imagePath != null && !imagePath.equals(""))
		{
			com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(VerImagenUrl.this);
			File file= new File(imagePath);
			com.bumptech.glide.RequestBuilder load = requestManager.asDrawable();
			// the file is set directly as the request's model
			load.load(file);
			load.listener(new RequestListener<Drawable>(){
				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			});
			load.into(imageView);
		}

		// Attach pan and zoom handling and refresh it for the current image
		new PhotoViewAttacher(imageView).update();
	}
}
