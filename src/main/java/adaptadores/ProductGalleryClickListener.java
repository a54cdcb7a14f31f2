/*
 * Opens GalleryActivity for one product of a CatalogoProductoAdapter when tapped. It passes the
 * adapter's client, the saved user and the product's code and name, with modoproductos set to 0.
 * When HelperApp.isOnline is false, it shows the conexion string as a short toast instead.
 */
package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;

public final class ProductGalleryClickListener implements View.OnClickListener {
    public final CatalogoProductoAdapter parent;
    public final int position;

    /**
     * position indexes the adapter's productos list at click time, so it must still point to the
     * same product then.
     */
    public ProductGalleryClickListener(CatalogoProductoAdapter catalogoProductoAdapter, int position) {
        this.parent = catalogoProductoAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CatalogoProductoAdapter catalogoProductoAdapter = this.parent;
        if (HelperApp.isOnline(catalogoProductoAdapter.contexto, true)) {
            Intent intent = new Intent(catalogoProductoAdapter.contexto, GalleryActivity.class);
            intent.putExtra("cliente", catalogoProductoAdapter.cliente);
            intent.putExtra("usuario", new HelperApp(catalogoProductoAdapter.contexto).getSavedUser());
            intent.putExtra("codigo", catalogoProductoAdapter.productos.get(this.position).getCode());
            intent.putExtra("name", catalogoProductoAdapter.productos.get(this.position).getName());
            intent.putExtra("modoproductos", 0);
            catalogoProductoAdapter.contexto.startActivity(intent);
            return;
        }
        Context context = catalogoProductoAdapter.contexto;
        Toast.makeText(context, context.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
    }
}
