/*
 * Writes false to the "pantalla_preview" preference whether the preview finishes, is canceled or
 * only advances a step. After the first event of any kind, the stored flag reads false.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;
import showcase.PreviewEvents;

public final class PantallaPreviewResetCallback implements PreviewEvents.PreferenceCallback {
    public final SharedPreferences preferences;

    public PantallaPreviewResetCallback(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_preview", false);
    }

    @Override
    public void onCanceled() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_preview", false);
    }

    @Override
    public void onStep() {
        UiHelpers.putBooleanPref(this.preferences, "pantalla_preview", false);
    }
}
