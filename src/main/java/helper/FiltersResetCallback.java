/*
 * Preference callback for a preview sequence. It acts only when the sequence finishes, storing
 * false under "pantalla_filtros" in the given preferences. Step and cancel events do nothing.
 */
package helper;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents;

public final class FiltersResetCallback implements PreviewEvents.PreferenceCallback {

    public final SharedPreferences pref;

    public FiltersResetCallback(final SharedPreferences pref) {
        this.pref = pref;
    }

    @Override
    public void onStep() {
        // Nothing here...
    }

    @Override
    public void onFinished() {
        UiHelpers.putBooleanPref(pref, "pantalla_filtros", false);
    }

    @Override
    public void onCanceled() {
        // Nothing here...
    }

}
