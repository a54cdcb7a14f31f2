/*
 * Showcase callback in which finishing, stepping and cancelling each store false under the
 * "pantalla_preview" key via UiHelpers.putBooleanPref.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class PreviewVisibilityListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public PreviewVisibilityListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Since all three write the same value, the flag ends false however the walkthrough stops.
     */
    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
