package ui;

import java.util.ArrayList;

import modelos.ProductModel;

/**
 * Contract the host activity must implement. It is cast in onAttach.
 */
public interface CatalogCallback {
    void onProductSelected(ProductModel product, String action, boolean selected);
    void onListUpdated(int totalQuantity, ArrayList<String> codes);
    void onRefreshRequested();
    void showImages(int startPosition, ArrayList imageList);
}
