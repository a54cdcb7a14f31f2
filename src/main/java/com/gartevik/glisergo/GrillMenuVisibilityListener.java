package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.AdapterUtils;
import events.PreviewEvents;

/**
 * Every preview outcome (finished, step, cancelled) sets "pantalla_menugrilla" to false, so the
 * flag ends false however the preview ends.
 */
public final class GrillMenuVisibilityListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public GrillMenuVisibilityListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_menugrilla", false);
    }

    @Override
    public final void onStep() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_menugrilla", false);
    }

    @Override
    public final void onCanceled() {
        AdapterUtils.putBooleanPref(preferences, "pantalla_menugrilla", false);
    }
}
