/*
 * Writes false to the "pantalla_wizard" preference in every guide callback. Finishing, stepping
 * and cancelling all leave the same stored value.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;
import showcase.PreviewEvents;

public final class WizardScreenPrefListener implements PreviewEvents.PreferenceCallback {
  public final SharedPreferences preferences;

  public WizardScreenPrefListener(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onFinished() {
    adaptadores.UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
  }

  @Override
  public void onStep() {
    adaptadores.UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
  }

  @Override
  public void onCanceled() {
    adaptadores.UiHelpers.putBooleanPref(preferences, "pantalla_wizard", false);
  }
}
