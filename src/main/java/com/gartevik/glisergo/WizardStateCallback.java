/*
 * Preference callback that writes false to the "pantalla_wizard" key through
 * UiHelpers.putBooleanPref. It does the same thing on a step, a cancel and the finish.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

public final class WizardStateCallback implements showcase.PreviewEvents.PreferenceCallback {

    public final SharedPreferences prefs;

    public WizardStateCallback(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onStep() {
        UiHelpers.putBooleanPref(prefs, "pantalla_wizard", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(prefs, "pantalla_wizard", false);
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(prefs, "pantalla_wizard", false);
    }
}
