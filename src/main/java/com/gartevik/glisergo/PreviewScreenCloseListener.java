/*
 * Preference callback that stores false under "pantalla_preview" on finish, on each step and on
 * cancel alike.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class PreviewScreenCloseListener implements PreviewEvents.PreferenceCallback {
    private final SharedPreferences preferences;

    public PreviewScreenCloseListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public void onStep() {
        // A single step clears the flag too, so leaving the preview partway still records false.
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
