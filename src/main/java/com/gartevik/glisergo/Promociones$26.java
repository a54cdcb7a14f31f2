/*
 * Gson type token for ArrayList<ProductMinModel>, keeping the element type for deserialization.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import modelos.ProductMinModel;

class Promociones$26 extends TypeToken<ArrayList<ProductMinModel>> {
    public Promociones$26() {
    }
}
