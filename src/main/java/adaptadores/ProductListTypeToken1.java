/*
 * Gson TypeToken capturing ArrayList<ProductModel>, so JSON arrays can be deserialized to that
 * list type.
 */
package adaptadores;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import modelos.ProductModel;

class ProductListTypeToken1 extends TypeToken<ArrayList<ProductModel>> {
    public ProductListTypeToken1() {
    }
}
