package com.gartevik.glisergo;

import dialogs.ActionCallbacks;

// Genera los gastos según la acción elegida.
public final class UsuarioGastosGenerarCallbacks implements ActionCallbacks {

    public final UsuarioGastosGenerar generar;

    public UsuarioGastosGenerarCallbacks(UsuarioGastosGenerar generar) {
        this.generar = generar;
    }

    @Override
    public void onFirstAction() {
        // The first action passes false and the second passes true; guardarGasto decides what the
        // flag does.
        generar.guardarGasto(false);
    }

    @Override
    public void onSecondAction() {
        generar.guardarGasto(true);
    }
}
