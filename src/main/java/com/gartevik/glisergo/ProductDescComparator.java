/*
 * Orders ProductModel objects by identificador in descending string order, so "9" sorts before
 * "10" and "B" before "A".
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

public final class ProductDescComparator implements Comparator<ProductModel> {
    public ProductDescComparator(){}

    @Override
    public final int compare(ProductModel p1, ProductModel p2) {

        return -p1.getIdentificador().compareTo(p2.getIdentificador());
    }
}
