package com.gartevik.glisergo;

import android.view.View;

public final class GastosGenerarClickListener implements View.OnClickListener {

    public final UsuarioGastosGenerar generar;

    public GastosGenerarClickListener(UsuarioGastosGenerar generar) {
        this.generar = generar;
    }

    @Override
    public final void onClick(View view) {
        UsuarioGastosGenerar context = generar;
        // The click is passed on to confirmarSalida on the activity given at construction.
        context.confirmarSalida();
    }
}
