/*
 * Click handler that closes the notifications screen by finishing its activity.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class NavigationClickListener4 implements View.OnClickListener {
    public final ContenedorNotificacionesActivity activity;

    public NavigationClickListener4(ContenedorNotificacionesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
