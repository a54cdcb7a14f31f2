/*
 * Clears the "pantalla_preview" preference through UiHelpers.putBooleanPref.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class PreviewPrefsResetListener implements PreviewEvents.PreferenceCallback {

    public final SharedPreferences preferences;

    public PreviewPrefsResetListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        // Finish, step and cancel all write the same false, so one step already clears it.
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
