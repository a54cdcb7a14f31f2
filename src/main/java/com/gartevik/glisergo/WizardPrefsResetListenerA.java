/*
 * Preview callback that passes "pantalla_wizard" and false to UiHelpers.putBooleanPref in every
 * event: finishing, advancing a step or being canceled. Any of the three ends with that key
 * written as false.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class WizardPrefsResetListenerA implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public WizardPrefsResetListenerA(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(preferences,
                "pantalla_wizard", false);
    }

    @Override
    public void onStep() {
        // The same write happens on every step, not only when the preview ends.
        UiHelpers.putBooleanPref(preferences,
                "pantalla_wizard", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(preferences,
                "pantalla_wizard", false);
    }
}
