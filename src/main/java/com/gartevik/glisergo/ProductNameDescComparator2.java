/*
 * Comparator that orders ProductModel items by name in reverse lexicographic order by negating
 * String.compareTo.
 */
package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.GenericModel;
import modelos.ProductModel;

// Comparador por nombre de producto, descendente.
public final class ProductNameDescComparator2 implements Comparator {
    public ProductNameDescComparator2() {}

    @Override
    public int compare(Object o1, Object o2) {
        // Both elements must be ProductModel, or the cast throws ClassCastException.
        GenericModel first = (ProductModel) o1;
        GenericModel second = (ProductModel) o2;
        return -first.getName().compareTo(second.getName());
    }
}
