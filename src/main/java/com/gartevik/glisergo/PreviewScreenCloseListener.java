package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

/**
 * All three callbacks clear the same flag, so pantalla_preview becomes false whichever one fires.
 */
public final class PreviewScreenCloseListener implements g4.d_2.b_2 {
    private final SharedPreferences preferences;

    public PreviewScreenCloseListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void a() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public void b() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public void c() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
