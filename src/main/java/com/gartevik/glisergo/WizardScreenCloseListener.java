/*
 * Preference callback that stores false under "pantalla_wizard" on finish, on each step and on
 * cancel alike.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class WizardScreenCloseListener implements PreviewEvents.PreferenceCallback {
    private final SharedPreferences preferences;

    public WizardScreenCloseListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
    }

    @Override
    public void onStep() {
        // A single step clears the flag too, so leaving the wizard tour partway still records
        // false.
        UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
    }
}
