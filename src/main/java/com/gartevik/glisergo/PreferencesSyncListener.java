/*
 * Preview-sequence callback that stores false under "pantalla_reclamos" in the given shared
 * preferences whether the sequence is canceled or finished; individual steps change nothing.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents;

public final class PreferencesSyncListener implements PreviewEvents.PreferenceCallback {
    public PreferencesSyncListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final SharedPreferences preferences;

    @Override
    public final void onStep() {
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_reclamos", false);
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_reclamos", false);
    }
}
