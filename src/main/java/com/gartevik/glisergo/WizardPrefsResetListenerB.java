package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;
import g4.d_2;

/**
 * Every callback writes the same value, so "pantalla_wizard" ends false whichever one fires.
 */
public final class WizardPrefsResetListenerB implements d_2.b_2 {
    public final SharedPreferences preferences;

    public WizardPrefsResetListenerB(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a() {
        AdapterUtils.putBooleanPref(preferences,
                "pantalla_wizard", false);
    }

    @Override
    public void b() {
        AdapterUtils.putBooleanPref(preferences,
                "pantalla_wizard", false);
    }

    @Override
    public void c() {
        AdapterUtils.putBooleanPref(preferences,
                "pantalla_wizard", false);
    }
}
