/*
 * Handles a tap on a product row in the return wizards. It finds the product whose identifier
 * matches the row's code, then hands it to whichever wizard activity hosts the adapter. The first
 * wizard gets a dialog offering return-all and product-sheet options. The second shows its own
 * options through showProductOptions.
 */
package adaptadores;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartevik.glisergo.DevolucionItemClickListener;
import com.gartevik.glisergo.R;
import com.gartevik.glisergo.Wizard_order_2_pro_devolucion;
import com.gartevik.glisergo.Wizard_order_2_pro_p1_devolucion;

import helper.HelperApp;

import modelos.ProductModel;

import viewholders.ProductDetailHolder;

public final class ProductClickListener2 implements View.OnClickListener {
    public final ProductListAdapter2 adapter;
    public final ProductDetailHolder holder;

    public ProductClickListener2(ProductListAdapter2 adapterVar, ProductDetailHolder productDetailHolder) {
        adapter = adapterVar;
        holder = productDetailHolder;
    }

    @Override
    public final void onClick(View v) {
        String codigo = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
        String cantidadTXT = ((EditText) holder.itemView.findViewById(R.id.card_number)).getText().toString();
        ProductModel producto = null;
        for (ProductModel productModel : adapter.products) {
            // Products with a null name or identifier are skipped. When several match, the last
            // one wins. When none match, producto stays null and is passed on as null.
            if (productModel.getName() != null && productModel.getIdentificador() != null && productModel.getIdentificador().equals(codigo)) {
                producto = productModel;
            }
        }
        // The host is identified by the adapter's context type; any other context makes the tap do
        // nothing.
        if (adapter.context instanceof Wizard_order_2_pro_devolucion) {
            Wizard_order_2_pro_devolucion wizard = (Wizard_order_2_pro_devolucion) adapter.context;
            // The option labels are stored on the wizard before the dialog is built from that same
            // array.
            wizard.opcionesProducto = new String[]{wizard.getString(R.string.dialog_opcio_producto_devolver_todo), wizard.getString(R.string.dialog_opcio_producto_ficha)};
            // The dialog is themed with AppTheme through a ContextThemeWrapper, whatever theme the
            // wizard itself uses.
            AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(wizard, R.style.AppTheme));
            build.setCustomTitle(HelperApp.createDialogTitle(wizard, null, false, false));
            build.setItems(wizard.opcionesProducto, new DevolucionItemClickListener(wizard, producto));
            build.create().show();
        } else if (adapter.context instanceof Wizard_order_2_pro_p1_devolucion) {
            Wizard_order_2_pro_p1_devolucion wizard = (Wizard_order_2_pro_p1_devolucion) adapter.context;
            // selectedItemView is set before showProductOptions runs.
            wizard.selectedItemView = holder.itemView;
            wizard.showProductOptions(producto);
        }
    }
}
