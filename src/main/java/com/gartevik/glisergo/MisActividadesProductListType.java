/*
 * Gson TypeToken subclass that captures ArrayList<ProductModel>, so JSON can be parsed into that
 * generic list type.
 */
package com.gartevik.glisergo;

import java.util.ArrayList;

import modelos.ProductModel;

// Token de tipo para ArrayList<ProductModel>.
public final class MisActividadesProductListType extends com.google.gson.reflect.TypeToken<ArrayList<ProductModel>> {
    final MisActividades misActividades;

    public MisActividadesProductListType(MisActividades misActividades) {
        this.misActividades = misActividades;
    }
}
