/*
 * Writes false under "pantalla_wizard" into the given SharedPreferences through
 * UiHelpers.putBooleanPref on each of the three PreviewEvents callbacks. A step, a finish or a
 * cancel therefore all clear the same flag, and repeated events simply write false again.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import showcase.PreviewEvents;

// Ante cualquiera de los eventos guarda "pantalla_wizard" en false en las shared preferences.
public final class WizardPreferenceResetListener implements PreviewEvents.PreferenceCallback {
    public final android.content.SharedPreferences preferences;

    public WizardPreferenceResetListener(android.content.SharedPreferences p) { this.preferences = p; }

    @Override public final void onStep() { UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false); }
    @Override public final void onFinished() { UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false); }
    @Override public final void onCanceled() { UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false); }
}
