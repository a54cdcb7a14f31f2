package com.gartevik.glisergo;

import modelos.ProductModel;

// Comparator de productos por su orden.
public final class ProductComparator implements java.util.Comparator {
    @Override public final int compare(Object x, Object y) {
        ProductModel m = (ProductModel) x; ProductModel n = (ProductModel) y;
        // Ascending by orden: negative when m sorts before n.
        return m.getOrden() - n.getOrden();
    }
}
