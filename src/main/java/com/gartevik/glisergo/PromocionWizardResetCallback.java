/*
 * Writes false to the "promocion_wizard4" preference on every preview callback: finished, canceled
 * or a single step. One event of any kind is enough to clear it.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class PromocionWizardResetCallback implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public PromocionWizardResetCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(this.preferences, "promocion_wizard4", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(this.preferences, "promocion_wizard4", false);
    }

    @Override
    public void onStep() {
        UiHelpers.putBooleanPref(this.preferences, "promocion_wizard4", false);
    }
}
