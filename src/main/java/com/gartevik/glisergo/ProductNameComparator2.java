/*
 * Orders ProductModel objects by name with String.compareTo, so the order is case-sensitive and
 * follows character codes; a null name or a non-ProductModel argument throws.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

public final class ProductNameComparator2 implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {

        final ProductModel p1 = (ProductModel) o1;
        final ProductModel p2 = (ProductModel) o2;

        return p1.getName().compareTo(p2.getName());
    }

}
