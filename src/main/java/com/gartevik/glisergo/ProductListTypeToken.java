package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

/**
 * Subclassing with ArrayList<ProductModel> keeps that type argument readable at runtime.
 */
public final class ProductListTypeToken extends o8.b_2<ArrayList<ProductModel>> {
    final ClienteLista lista;

    public ProductListTypeToken(ClienteLista lista) {
        this.lista = lista;
    }
}
