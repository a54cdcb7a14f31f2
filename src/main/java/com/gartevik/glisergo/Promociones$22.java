/*
 * Gson type token capturing PedidoModel for generic-aware deserialization.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import modelos.PedidoModel;

class Promociones$22 extends TypeToken<PedidoModel> {
    public Promociones$22() {
    }
}
