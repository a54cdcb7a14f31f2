/*
 * Gson type token that captures PresupuestoModel for deserialization.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PresupuestoModel;

class FinPresupuestoTypeToken extends TypeToken<PresupuestoModel> {
    public FinPresupuestoTypeToken() {
    }
}
