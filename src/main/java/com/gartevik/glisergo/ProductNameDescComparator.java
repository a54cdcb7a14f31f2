package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.ProductModel;

/**
 * Comparator that orders ProductModel instances by name in reverse (descending)
 * alphabetical order.
 */
public final class ProductNameDescComparator implements Comparator {
    public ProductNameDescComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        ProductModel productModel1 = (ProductModel) o1;
        ProductModel productModel2 = (ProductModel) o2;
        // Negating String.compareTo reverses the order, so "b" sorts before "a". The comparison is
        // case-sensitive, and a null name throws.
        return -productModel1.getName().compareTo(productModel2.getName());
    }
}
