package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import modelos.ProductMinModel;

/**
 * Gson type token for a list of {@link ProductMinModel}.
 */
class ProductMinListTypeToken extends TypeToken<ArrayList<ProductMinModel>> {
    public ProductMinListTypeToken() {
    }
}
