package carrito;

import java.util.ArrayList;

import modelos.ProductModel;

/**
 * The cart of a document being recovered: the products of a saved draft, kept while the client
 * list goes on to the document's screen.
 */
public final class CarritoTemporal {
    private static ArrayList<ProductModel> productos;

    private CarritoTemporal() {
    }

    public static void setProductos(ArrayList<ProductModel> lista) {
        productos = lista;
    }
}
