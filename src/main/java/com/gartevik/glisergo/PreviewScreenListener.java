package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

import showcase.PreviewEvents.PreferenceCallback;

/**
 * PreferenceCallback for the preview showcase.
 * All three callbacks simply prevent the showcase from appearing again.
 */
public final class PreviewScreenListener implements PreferenceCallback {

    public final SharedPreferences preferences;

    public PreviewScreenListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onTargetClick() {
        // Every outcome stores the same false flag, so the showcase appears once at most.
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onTargetCancel() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onTargetDismiss() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
