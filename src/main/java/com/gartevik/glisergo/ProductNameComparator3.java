/*
 * Orders ProductModel objects by identificador, using case-sensitive String order. Other argument
 * types throw ClassCastException, and a null identificador throws NullPointerException.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

public final class ProductNameComparator3 implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((ProductModel) first).getIdentificador().compareTo(((ProductModel) second).getIdentificador());
    }
}
