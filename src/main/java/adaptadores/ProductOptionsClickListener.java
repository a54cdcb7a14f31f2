/*
 * Builds and shows the options menu for one catalog product. The product is read from
 * CatalogoProductoAdapter.productos at the stored position. The hosting ProductosCatalogo supplies
 * the order kind, catalog mode, cart state and user permissions that decide which labels are
 * offered. The labels are listed in an AlertDialog whose item taps go to
 * ProductActionClickListener.
 */
package adaptadores;

import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.ProductActionClickListener;
import com.gartevik.glisergo.ProductosCatalogo;
import com.gartevik.glisergo.R;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ProductModel;

public final class ProductOptionsClickListener implements View.OnClickListener {

    public final int position;
    public final CatalogoProductoAdapter adapter;

    public ProductOptionsClickListener(CatalogoProductoAdapter catalogoProductoAdapter, int position) {
        this.adapter = catalogoProductoAdapter;

        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final ProductModel productModel = this.adapter.productos.get(this.position);
        // adapter.contexto must be a ProductosCatalogo, or this cast throws ClassCastException.
        ProductosCatalogo productosCatalogo = (ProductosCatalogo) this.adapter.contexto;
        ArrayList<String> arrayList = new ArrayList<String>();

        int orderKind = productosCatalogo.orderKind;
        // Because && binds tighter than ||, order kinds 0 and 3 qualify in any mode, and kinds 1
        // and 2 qualify only with catalogMode 2. The product must also be absent from both
        // isInCart and cartCodes. With orderKind 1 and catalogMode 0, Seleccionar is left out.
        if ((orderKind == 0 || orderKind == 3 || orderKind == 1 && productosCatalogo.catalogMode == 2
                || orderKind == 2 && productosCatalogo.catalogMode == 2)
                && !productosCatalogo.isInCart(productModel.getCode())
                && !productosCatalogo.cartCodes.contains(productModel.getCode())) {
            arrayList.add("Seleccionar");
        }

        if (productosCatalogo.isInCart(productModel.getCode()) || productosCatalogo.cartCodes.contains(
                productModel.getCode())) {
            arrayList.add("Quitar");
        }

        // For example, orderKind 0 with both permissions and the product out of the cart gives
        // Seleccionar, Agregar a un pedido, Agregar a un presupuesto.
        if (productosCatalogo.user.getPermisos().isPermisoEmitirPedido() && (productosCatalogo.orderKind == 1 || productosCatalogo.orderKind == 0) && !productosCatalogo.isInCart(productModel.getCode())) {
            arrayList.add("Agregar a un pedido");
        }

        if (productosCatalogo.user.getPermisos().isPermisoEmitirPresupuesto() && (productosCatalogo.orderKind == 2 || productosCatalogo.orderKind == 0) && !productosCatalogo.isInCart(productModel.getCode())) {
            arrayList.add("Agregar a un presupuesto");
        }

        String[] opciones = arrayList.toArray(new String[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(productosCatalogo, R.style.AppTheme));

        View titleView = HelperApp.createDialogTitle(productosCatalogo, null, false, false);
        builder.setCustomTitle(titleView);


        // The listener gets the same array the dialog lists, in the same order, so a tapped index
        // refers to these labels.
        ProductActionClickListener productActionClickListener =
                new ProductActionClickListener(productosCatalogo, opciones, productModel);
        builder.setItems(opciones, productActionClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
