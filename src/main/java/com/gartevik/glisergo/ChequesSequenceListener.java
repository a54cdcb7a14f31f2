/*
 * Preview sequence callback that sets the "pantalla_cheques" preference to false on cancel, on
 * finish and on every step. The cheques walkthrough is therefore marked as seen as soon as any of
 * these events fires.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents;

public final class ChequesSequenceListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public ChequesSequenceListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_cheques", false);
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_cheques", false);
    }

    @Override
    public void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_cheques", false);
    }
}
