package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;
import tutorial.TutorialSequence;

/**
 * Finishing, advancing or cancelling the tutorial all store false under "pantalla_wizard", so any
 * way out of the tutorial leaves the flag cleared.
 */
public final class WizardPrefsCallback implements TutorialSequence.PreferenceCallback {
    public final SharedPreferences preferences;

    @Override
    public void onFinish() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public void onStep() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public void onCancel() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    public WizardPrefsCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }
}
