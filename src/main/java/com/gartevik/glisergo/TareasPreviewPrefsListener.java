/*
 * Keeps the task-screen preview from showing again: on each preview step, finish or cancel, it
 * writes false under "pantalla_tareas_preview" in the given preferences.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents;

/**
 * Sets the "pantalla_tareas_preview" shared preference to false on each preview callback.
 */
public final class TareasPreviewPrefsListener implements PreviewEvents.PreferenceCallback {
    /**
     * All three callbacks write through this one preferences instance, so any of them turns the
     * preview flag off.
     */
    public final SharedPreferences preferences;

    public TareasPreviewPrefsListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_tareas_preview", false);
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_tareas_preview", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_tareas_preview", false);
    }
}
