package com.gartevik.glisergo;

import android.content.SharedPreferences;

/**
 * All three callbacks store pantalla_wizard as false, so the flag is cleared whichever callback
 * fires.
 */
public final class WizardScreenPrefListener implements g4.d_2.b_2 {
  public final SharedPreferences preferences;

  public WizardScreenPrefListener(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void a() {
    adaptadores.AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false);
  }

  @Override
  public void b() {
    adaptadores.AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false);
  }

  @Override
  public void c() {
    adaptadores.AdapterUtils.putBooleanPref(preferences, "pantalla_wizard", false);
  }
}
