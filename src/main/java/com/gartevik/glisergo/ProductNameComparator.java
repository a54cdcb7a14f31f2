/*
 * Orders ProductModel objects by getIdentificador() with String.compareTo, so "10" sorts before
 * "9"; any other type throws ClassCastException.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.GenericModel;
import modelos.ProductModel;

public final class ProductNameComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        GenericModel p1 = (ProductModel) object1;
        GenericModel p2 = (ProductModel) object2;
        return p1.getIdentificador().compareTo(p2.getIdentificador());
    }
}
