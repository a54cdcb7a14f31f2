/*
 * Whether the preview sequence finishes, moves a step or is cancelled, the same
 * "promocion_principal2" preference is set to false through UiHelpers.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class PromoPrefsCallback implements PreviewEvents.PreferenceCallback {

    public final SharedPreferences preferences;

    public PromoPrefsCallback(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(preferences, "promocion_principal2", false);
    }

    @Override
    public void onStep() {
        // Advancing a single step already clears the flag, just as finishing or cancelling does.
        UiHelpers.putBooleanPref(preferences, "promocion_principal2", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "promocion_principal2", false);
    }
}
