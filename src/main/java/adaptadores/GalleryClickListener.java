/*
 * Opens the gallery screen for one product of the list when the device is online. The client, the
 * saved user, the product's code and name, the list mode and an operation code go in as extras.
 * When offline, it shows a short toast with the connection message instead.
 */
package adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.gartevik.glisergo.GalleryActivity;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.List;

import modelos.ProductModel;

public final class GalleryClickListener implements View.OnClickListener {
    public final ProductListAdapter2 adapter;
    public final int position;

    /**
     * position is fixed when the listener is built and must still index the same product in
     * adapter.products when the click happens.
     */
    public GalleryClickListener(@NonNull ProductListAdapter2 productListAdapter, int position) {
        this.adapter = productListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ProductListAdapter2 adapterObj = this.adapter;
        Context ctx = adapterObj.context;
        // The gallery is started only after this connectivity check; otherwise only the toast is
        // shown.
        if (HelperApp.isOnline(ctx, true)) {
            Intent intent = new Intent(adapterObj.context, GalleryActivity.class);
            intent.putExtra("cliente", adapterObj.client);
            intent.putExtra("usuario", (new HelperApp(adapterObj.context)).getSavedUser());
            // Code and name are both read from the same index, so they always describe one
            // product.
            List<ProductModel> productObj = adapterObj.products;
            int posicion = this.position;
            intent.putExtra("codigo", productObj.get(posicion).getCode());
            intent.putExtra("name", adapterObj.products.get(posicion).getName());
            intent.putExtra("modoproductos", adapterObj.listType);
            intent.putExtra("operacion", 6);
            adapterObj.context.startActivity(intent);
        } else {
            Context toastContext = adapterObj.context;
            Toast.makeText(toastContext, toastContext.getString(R.string.conexion), Toast.LENGTH_SHORT).show();
        }
    }
}
