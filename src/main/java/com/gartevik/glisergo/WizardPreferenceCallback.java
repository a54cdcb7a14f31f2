/*
 * Writes false to the "pantalla_wizard" boolean preference through UiHelpers.putBooleanPref. It
 * does this for each of the three preview events: step, finish and cancel. Any of them leaves the
 * same stored value.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class WizardPreferenceCallback implements PreviewEvents.PreferenceCallback {
    /**
     * All three callbacks write to this one instance, given at construction.
     */
    public final SharedPreferences preferences;

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override // showcase.PreviewEvents.PreferenceCallback
    public final void onStep() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    @Override // showcase.PreviewEvents.PreferenceCallback
    public final void onCanceled() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_wizard", false);
    }

    public WizardPreferenceCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }
}
