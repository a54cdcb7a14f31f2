/*
 * Gson type token for ArrayList<ProductModel>, which OrderSendClickListener uses to parse a
 * budget's promotions JSON into typed product objects.
 */
package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

import com.google.gson.reflect.TypeToken;

public final class BudgetProductListTypeToken extends TypeToken<ArrayList<ProductModel>> {

    final OrderSendClickListener outer;

    public BudgetProductListTypeToken(OrderSendClickListener outer) {
        this.outer = outer;
    }
}
