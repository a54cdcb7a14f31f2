/*
 * A Gson type token for ArrayList of ProductModel: subclassing keeps the generic list type
 * available at runtime. The PedidoPreview reference is only stored.
 */
package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<ProductModel>> {
    final PedidoPreview pedidoPreview;

    public ProductListTypeToken(PedidoPreview pedidoPreview) {
        this.pedidoPreview = pedidoPreview;
    }
}
