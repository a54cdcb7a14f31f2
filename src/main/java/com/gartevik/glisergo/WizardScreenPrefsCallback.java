package com.gartevik.glisergo;

import adaptadores.AdapterUtils;

import android.content.SharedPreferences;

/**
 * All three callbacks do the same thing, storing pantalla_wizard as false, so the outcome is
 * identical whichever is invoked.
 */
public final class WizardScreenPrefsCallback implements g4.d_2.b_2 {
    public final SharedPreferences preferences;

    @Override
    public final void a() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public final void b() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override
    public final void c() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    public WizardScreenPrefsCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }
}
