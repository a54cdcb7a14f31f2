package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

import eventos.PreviewEvents;

/**
 * Accepting and rejecting both store false under "pantalla_reclamos". Ignoring leaves the stored
 * value untouched.
 */
public final class PreferencesSyncListener implements PreviewEvents.PreferenceCallback {
    public PreferencesSyncListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final SharedPreferences preferences;

    @Override
    public final void onIgnore() {
    }

    @Override
    public final void onReject() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_reclamos", false);
    }

    @Override
    public final void onAccept() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_reclamos", false);
    }
}
