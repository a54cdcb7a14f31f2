/*
 * Toggles the product at the stored adapter position in the host's cart. The adapter's context is
 * cast to ProductosCatalogo on every click, so the host must be one.
 */
package adaptadores;

import android.view.View;

import com.gartevik.glisergo.ProductosCatalogo;

import modelos.ProductModel;

public final class ProductClickListener implements View.OnClickListener {

    public final CatalogoProductoAdapter adapter;
    public final int position;

    public ProductClickListener(CatalogoProductoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ProductModel product = adapter.productos.get(position);
        ((ProductosCatalogo) adapter.contexto).toggleProductInCart(product);
    }
}
