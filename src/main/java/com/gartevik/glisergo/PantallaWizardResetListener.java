/*
 * Showcase callback that stores false under the "pantalla_wizard" preference whether the sequence
 * reports a finish, a cancel or a single step.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.content.SharedPreferences;

import showcase.PreviewEvents;

public final class PantallaWizardResetListener implements PreviewEvents.PreferenceCallback {

    public final SharedPreferences preferences;

    public PantallaWizardResetListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
    }

    @Override
    public final void onStep() {
        // Writing the flag on every step clears it even if the sequence is left before it
        // finishes.
        UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
    }
}
