package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

/**
 * Every callback sets pantalla_wizard to false, so the outcome makes no difference to the stored
 * flag.
 */
public final class WizardScreenCloseListener implements g4.d_2.b_2 {
    private final SharedPreferences preferences;

    public WizardScreenCloseListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false);
    }

    @Override
    public void b() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false);
    }

    @Override
    public void c() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false);
    }
}
