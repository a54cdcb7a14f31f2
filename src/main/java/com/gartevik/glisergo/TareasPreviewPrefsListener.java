package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

import preview.PreviewEvents;

/**
 * Sets the "pantalla_tareas_preview" shared preference to false on each preview callback.
 */
public final class TareasPreviewPrefsListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public TareasPreviewPrefsListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Start, stop and abort all clear the same flag, so it ends up false however the preview
     * finishes.
     */
    @Override
    public void onStartReset() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_tareas_preview", false);
    }

    @Override
    public void onStopReset() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_tareas_preview", false);
    }

    @Override
    public void onAbortReset() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_tareas_preview", false);
    }
}
