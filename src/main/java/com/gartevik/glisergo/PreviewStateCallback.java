package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

/**
 * Dismiss, cancel and complete are treated alike: each one clears the "pantalla_preview" flag.
 */
public final class PreviewStateCallback implements showcase.PreviewEvents.PreferenceCallback {
    public final SharedPreferences prefs;

    public PreviewStateCallback(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onPreviewDismissed() {
        AdapterUtils.putBooleanPref(prefs, "pantalla_preview", false);
    }

    @Override
    public void onPreviewCancelled() {
        AdapterUtils.putBooleanPref(prefs, "pantalla_preview", false);
    }

    @Override
    public void onPreviewCompleted() {
        AdapterUtils.putBooleanPref(prefs, "pantalla_preview", false);
    }
}
