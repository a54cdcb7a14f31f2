/*
 * Preference callback that stores false under "promocion_principal" in the given SharedPreferences
 * once the sequence finishes; step and cancel events are ignored, so a canceled run leaves the
 * flag as it was.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

// Callback que desactiva la preferencia "promocion_principal" en onDismissed
public final class PromocionPrincipalCallback implements showcase.PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public PromocionPrincipalCallback(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onStep() {
        // no-op
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "promocion_principal", false);
    }

    @Override
    public final void onCanceled() {
        // no-op
    }
}
