/*
 * Second Gson type token capturing the same ArrayList<ProductModel> type as ProductListTypeToken,
 * also holding a ClienteLista.
 */
package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductListTypeTokenAlt extends com.google.gson.reflect.TypeToken<ArrayList<ProductModel>> {
    final ClienteLista lista;

    public ProductListTypeTokenAlt(ClienteLista lista) {
        this.lista = lista;
    }
}
