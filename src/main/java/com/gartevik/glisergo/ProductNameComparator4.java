/*
 * Casts both arguments to ProductModel and orders them by compareTo on getName(). Any other
 * element type throws ClassCastException.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

/**
 * Sorts products by name.
 */
public final class ProductNameComparator4 implements Comparator<Object> {
    @Override
    public final int compare(Object o1, Object o2) {
        ProductModel p1 = (ProductModel) o1;
        ProductModel p2 = (ProductModel) o2;
        return p1.getName().compareTo(p2.getName());
    }
}
