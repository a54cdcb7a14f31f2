/*
 * Gson type token for ArrayList<ProductModel>, the same type as Promociones$23.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import modelos.ProductModel;

class Promociones$25 extends TypeToken<ArrayList<ProductModel>> {
    public Promociones$25() {
    }
}
