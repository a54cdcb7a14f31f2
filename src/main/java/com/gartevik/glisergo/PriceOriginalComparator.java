/*
 * Orders ProductModel objects by priceoriginal, parsed as a double, in ascending order.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

/** Compares products by their original price. */
public final class PriceOriginalComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        ProductModel p1 = (ProductModel) o1;
        ProductModel p2 = (ProductModel) o2;
        // Non-numeric text throws NumberFormatException. A non-ProductModel argument fails the
        // cast.
        return Double.compare(Double.parseDouble(p1.priceoriginal), Double.parseDouble(p2.priceoriginal));
    }
}
