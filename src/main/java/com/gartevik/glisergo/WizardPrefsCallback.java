/*
 * Sets the "pantalla_wizard" preference to false on each preview event, whether the preview
 * finishes, advances one step or is canceled, so the flag is false after the first of them.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class WizardPrefsCallback implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public void onStep() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    public WizardPrefsCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }
}
