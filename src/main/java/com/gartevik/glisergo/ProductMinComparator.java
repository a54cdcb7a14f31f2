package com.gartevik.glisergo;

import java.util.Comparator;

import modelos.GenericModel;
import modelos.ProductModel;

/**
 * Stateless {@link Comparator} that sorts {@link ProductModel} rows in
 * descending order by {@code identificador}.
 */
public final class ProductMinComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
        final GenericModel first = (ProductModel) o1;
        final GenericModel second = (ProductModel) o2;
        // Negating compareTo gives descending identificador order. Both arguments must be
        // ProductModel, or the casts throw.
        return -first.getIdentificador().compareTo(second.getIdentificador());
    }
}
