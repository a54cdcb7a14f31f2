/*
 * Gson type token for ArrayList<ProductModel> that also keeps the OrderSendClickListener passed at
 * construction.
 */
package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

import com.google.gson.reflect.TypeToken;

public final class ProductListTypeToken extends TypeToken<ArrayList<ProductModel>> {

    final OrderSendClickListener outer;

    public ProductListTypeToken(OrderSendClickListener outer) {
        this.outer = outer;
    }
}
