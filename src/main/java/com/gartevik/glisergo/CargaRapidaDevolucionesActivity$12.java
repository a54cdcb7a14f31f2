/*
 * TypeToken subclass that lets Gson read the PresupuestoModel type at runtime.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PresupuestoModel;

class CargaRapidaDevolucionesActivity$12 extends TypeToken<PresupuestoModel> {
    public CargaRapidaDevolucionesActivity$12() {
    }
}
