/*
 * Hosts a FavoritesTreeFragment for the current user and builds a fresh one whenever a "recargar"
 * broadcast arrives while the activity is in the foreground. The receiver is registered in
 * onResume and unregistered in onPause, so the two calls stay paired.
 */
package com.gartevik.glisergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BaseActivity;
import ui.FavoritesTreeFragment;

public class TreeViewFavoritos extends BaseActivity {

	public final static int DEFAULT_REQUEST = 0;

	/**
	 * Each broadcast replaces the fragment on screen instead of asking the current one to reload.
	 */
	public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showFavoritesFragment();
		}
	};

	public void showFavoritesFragment() {
		Fragment fragment = new FavoritesTreeFragment();
		Bundle bundle = new Bundle();
		// Passes the usuario field from BaseActivity as the fragment's "usuario" argument.
		bundle.putParcelable("usuario", this.usuario);
		fragment.setArguments(bundle);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(
			R.id.frame_favoritos,
			fragment,
			null
		);
		// replace removes any fragment already in frame_favoritos, so repeated calls never stack
		// copies.
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treeviewfavoritos);

		if(!getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		showFavoritesFragment();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must match the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter refreshFilter = new IntentFilter("recargar");
		registerReceiver(refreshReceiver, refreshFilter);
	}
}
