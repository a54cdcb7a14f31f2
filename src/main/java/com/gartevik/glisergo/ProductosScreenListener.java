/*
 * Showcase callback for Productos that writes false under "pantalla_productos" on every event. On
 * finish or cancel it also hides the activity's itemCountMenuItem.
 */
package com.gartevik.glisergo;

import android.content.SharedPreferences;

import adaptadores.UiHelpers;

import showcase.PreviewEvents.PreferenceCallback;

/**
 * PreferenceCallback for the Productos showcase.
 * Every callback prevents the screen from being shown again; the first two also hide itemCountMenuItem.
 */
public final class ProductosScreenListener implements PreferenceCallback {

    public final Productos productos;
    public final SharedPreferences preferences;

    public ProductosScreenListener(Productos productos, SharedPreferences preferences) {
        this.productos = productos;
        this.preferences = preferences;
    }

    @Override
    public final void onFinished() {
        productos.itemCountMenuItem.setVisible(false);
        UiHelpers.putBooleanPref(preferences, "pantalla_productos", false);
    }

    @Override
    public final void onCanceled() {
        productos.itemCountMenuItem.setVisible(false);
        UiHelpers.putBooleanPref(preferences, "pantalla_productos", false);
    }

    @Override
    public final void onStep() {
        // Only the flag is cleared here; the menu item keeps its current visibility until the tour
        // finishes or is canceled.
        UiHelpers.putBooleanPref(preferences, "pantalla_productos", false);
    }
}
