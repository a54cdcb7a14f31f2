package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PresupuestoModel;

/**
 * Gson type token for {@link PresupuestoModel}.
 */
class PresupuestoTypeToken extends TypeToken<PresupuestoModel> {
    public PresupuestoTypeToken() {
    }
}
