/*
 * Preview callback that stores false under the "pantalla_wizard" key in the given
 * SharedPreferences. It does so on a finish, on each step and on a cancel, so every outcome leaves
 * the flag cleared.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.content.SharedPreferences;
import showcase.PreviewEvents;

public final class WizardScreenPrefsCallback implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public final void onStep() {
        // Clearing on each step means the flag is already false even if the preview is left before
        // it finishes.
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    public WizardScreenPrefsCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }
}
