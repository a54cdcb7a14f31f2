/*
 * Gson type token for ArrayList<ProductMinModel>, letting Gson keep the list's element type.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import modelos.ProductMinModel;

class ProductMinListTypeToken extends TypeToken<ArrayList<ProductMinModel>> {
    public ProductMinListTypeToken() {
    }
}
