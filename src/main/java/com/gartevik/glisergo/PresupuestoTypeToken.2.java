/*
 * Gson type token that captures PresupuestoModel for deserialization.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PresupuestoModel;

class PresupuestoTypeToken extends TypeToken<PresupuestoModel> {
    public PresupuestoTypeToken() {
    }
}
