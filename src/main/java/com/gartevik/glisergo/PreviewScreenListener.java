/*
 * Each of the three callbacks writes false under "pantalla_preview" in the given preferences. The
 * flag is therefore cleared at the first step, even if the tour is later abandoned.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents.PreferenceCallback;

/**
 * PreferenceCallback for the preview showcase.
 * All three callbacks simply prevent the showcase from appearing again.
 */
public final class PreviewScreenListener implements PreferenceCallback {

    /**
     * Store that the showcase flag is written to.
     */
    public final SharedPreferences preferences;

    public PreviewScreenListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
