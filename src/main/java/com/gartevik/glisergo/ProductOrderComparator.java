/*
 * Sorts products in ascending order by getOrden, using the difference of the two values. Objects
 * that are not ProductModel make the casts throw ClassCastException.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

public final class ProductOrderComparator implements Comparator{
    @Override
    public final int compare(final Object o1, final Object o2) {

        final ProductModel m1 = (ProductModel) o1;
        final ProductModel m2 = (ProductModel) o2;

        return m1.getOrden() - m2.getOrden();
    }
}
