/*
 * Orders products by ascending numeric value of priceoriginal.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

public final class PriceComparator implements Comparator<ProductModel> {
    @Override
    public int compare(ProductModel producto1, ProductModel producto2) {
        // Prices are parsed on every comparison; text that is not a number throws
        // NumberFormatException, which aborts the sort.
        double prioritaria1 = Double.parseDouble(producto1.priceoriginal);
        double prioritaria2 = Double.parseDouble(producto2.priceoriginal);
        return Double.compare(prioritaria1, prioritaria2);
    }
}
