/*
 * Closes the DetalleNotificacion screen by calling finish() on it when the view this listener is
 * attached to is clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

/** Single-line {@code finish()} listener for DetalleNotificacion. */
public final class FinishOnClickListener5 implements View.OnClickListener {

    public final DetalleNotificacion screen;

    public FinishOnClickListener5(DetalleNotificacion screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.finish();
    }
}
