package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;
import events.PreviewEvents;

/**
 * All three preview callbacks set "pantalla_preview" to false, so any way the preview ends leaves
 * it false.
 */
public final class PreviewVisibilityListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public PreviewVisibilityListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onStep() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onCanceled() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
