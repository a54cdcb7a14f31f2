/*
 * Showcase callback whose step, finish and cancel events each store false under
 * "pantalla_multimap" via UiHelpers.putBooleanPref.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class MultimapVisibilityListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public MultimapVisibilityListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Because all three events write the same value, the flag ends false however the walkthrough
     * stops.
     */
    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_multimap", false);
    }

    @Override
    public final void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_multimap", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_multimap", false);
    }
}
