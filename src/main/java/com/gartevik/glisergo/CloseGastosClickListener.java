/*
 * Click handler that closes the expense query screen with a plain finish and sets no result.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class CloseGastosClickListener implements View.OnClickListener {
    public final UsuarioGastosConsultar screen;

    public CloseGastosClickListener(UsuarioGastosConsultar screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.finish();
    }
}
