/*
 * Closes the notification-creation screen by finishing the CrearNotificacionPush activity it was
 * built with, whichever view was clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class CrearNotificacionCloseListener implements View.OnClickListener {
    public final CrearNotificacionPush push;

    public CrearNotificacionCloseListener(CrearNotificacionPush crearNotificacionPush) {
        this.push = crearNotificacionPush;
    }

    @Override
    public void onClick(View view) {
        this.push.finish();
    }
}
