/*
 * Gson type token capturing PresupuestoModel for Gson deserialization.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PresupuestoModel;

class Promociones$24 extends TypeToken<PresupuestoModel> {
    public Promociones$24() {
    }
}
