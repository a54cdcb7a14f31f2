package com.gartevik.glisergo;

import adaptadores.AdapterUtils;

import showcase.PreviewEvents;

// Ante cualquiera de los eventos guarda "pantalla_wizard" en false en las shared preferences.
public final class WizardPreferenceResetListener implements PreviewEvents.PreferenceCallback {
    public final android.content.SharedPreferences preferences;

    public WizardPreferenceResetListener(android.content.SharedPreferences p) { this.preferences = p; }

    /**
     * All three callbacks write the same false, so whichever event fires, "pantalla_wizard" ends
     * false.
     */
    @Override public final void onShow() { AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false); }
    @Override public final void onDismiss() { AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false); }
    @Override public final void onSkip() { AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false); }
}
