/*
 * TypeToken subclass that lets Gson read the PedidoModel type at runtime.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PedidoModel;

class CargaRapidaDevolucionesActivity$11 extends TypeToken<PedidoModel> {
    public CargaRapidaDevolucionesActivity$11() {
    }
}
