package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents;

/**
 * Listener of the favourites screen's guide: however it ends, "pantalla_favoritos" is set to
 * false so the guide is shown once.
 */
public final class FavoritosShowcaseListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public FavoritosShowcaseListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_favoritos", false);
    }

    @Override
    public final void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_favoritos", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_favoritos", false);
    }
}
