package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;

/**
 * All three callbacks store false under "pantalla_preview", so the preview flag ends off whichever
 * one fires.
 */
public final class PreviewPrefsResetListener implements g4.d_2.b_2 {

    public final SharedPreferences preferences;

    public PreviewPrefsResetListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void a() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void b() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }

    @Override
    public final void c() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_preview", false);
    }
}
