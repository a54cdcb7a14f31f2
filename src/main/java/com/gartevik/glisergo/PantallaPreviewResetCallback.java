package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

/**
 * Whichever of the three callbacks fires, "pantalla_preview" ends up false, so every outcome
 * clears the flag.
 */
public final class PantallaPreviewResetCallback implements g4.d_2.b_2 {
    public final SharedPreferences preferences;

    public PantallaPreviewResetCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void a() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_preview", false);
    }

    @Override
    public void c() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_preview", false);
    }

    @Override
    public void b() {
        AdapterUtils.putBooleanPref(this.preferences, "pantalla_preview", false);
    }
}
