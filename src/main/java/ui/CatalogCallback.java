/*
 * Declares what a catalog page's host must handle: product or variation changes, order updates and
 * requests to view images.
 */
package ui;

import java.util.ArrayList;

import modelos.ProductModel;

public interface CatalogCallback {
    void onProductChanged(ProductModel product, String variation, boolean keep);
    void onOrderUpdated();
    void showImages(int startPosition, ArrayList imageList);
}
