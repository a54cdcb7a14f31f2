/*
 * Gson type token for ArrayList<ProductModel>, letting a JSON array deserialize into product
 * models; it holds a ClienteLista.
 */
package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<ProductModel>> {
    final ClienteLista lista;

    public ProductListTypeToken(ClienteLista lista) {
        this.lista = lista;
    }
}
