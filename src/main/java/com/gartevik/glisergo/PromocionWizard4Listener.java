/*
 * Showcase callback that writes false to the "promocion_wizard4" preference. Cancelling, advancing
 * a step and finishing all store the same value, so the preference is false after whichever of the
 * three events fires first.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;

import android.content.SharedPreferences;

import showcase.PreviewEvents;

public final class PromocionWizard4Listener implements PreviewEvents.PreferenceCallback {

    public final SharedPreferences preferences;

    public PromocionWizard4Listener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(this.preferences, "promocion_wizard4", false);
    }

    @Override
    public final void onStep() {
        UiHelpers.putBooleanPref(this.preferences, "promocion_wizard4", false);
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(this.preferences, "promocion_wizard4", false);
    }
}
