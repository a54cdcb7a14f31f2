/*
 * Showcase callback that writes false under the "pantalla_menugrilla" preference through
 * UiHelpers.putBooleanPref, whichever way the walkthrough advances or ends.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class GrillMenuVisibilityListener implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public GrillMenuVisibilityListener(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        UiHelpers.putBooleanPref(preferences, "pantalla_menugrilla", false);
    }

    /**
     * A single step already clears the flag, so a finish or cancel after it only repeats the same
     * write.
     */
    @Override
    public final void onStep() {
        UiHelpers.putBooleanPref(preferences, "pantalla_menugrilla", false);
    }

    @Override
    public final void onCanceled() {
        UiHelpers.putBooleanPref(preferences, "pantalla_menugrilla", false);
    }
}
