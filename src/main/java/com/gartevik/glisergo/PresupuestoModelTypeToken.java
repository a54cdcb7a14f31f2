package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PresupuestoModel;

/**
 * TypeToken de Gson para la recomposición de un objeto PresupuestoModel.
 */

class PresupuestoModelTypeToken extends TypeToken<PresupuestoModel> {
}
