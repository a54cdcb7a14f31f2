package adaptadores;

import android.view.View;

import modelos.ProductModel;

// Entrega al listener del catalogo el producto guardado en el tag de la vista pulsada
public final class ProductClickListener5 implements View.OnClickListener {
    public final CatalogoProductoAdapter adapter;

    public ProductClickListener5(CatalogoProductoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a ProductModel. A null tag is passed on as null, and any other type
        // throws ClassCastException.
        this.adapter.listener.onProductSelected((ProductModel) view.getTag());
    }
}
