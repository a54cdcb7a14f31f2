package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

/**
 * All three callbacks clear the same flag, so whichever one fires, "promocion_principal2" ends up
 * false.
 */
public final class PromoPrefsCallback implements g4.d_2.b_2 {

    public final SharedPreferences preferences;

    public PromoPrefsCallback(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a() {
        UiHelpers.putBooleanPref(preferences, "promocion_principal2", false);
    }

    @Override
    public void b() {
        UiHelpers.putBooleanPref(preferences, "promocion_principal2", false);
    }

    @Override
    public void c() {
        UiHelpers.putBooleanPref(preferences, "promocion_principal2", false);
    }
}
