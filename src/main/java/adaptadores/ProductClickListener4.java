/*
 * Handles a tap on a product row by reading the code shown in the row's identificador TextView,
 * finding the product with that code in the adapter's list, and passing it to toggleSelection on
 * the Productos activity when that is the adapter's context.
 */
package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.Productos;
import com.gartevik.glisergo.R;

import modelos.ProductModel;

import viewholders.ProductDetailHolder;

public final class ProductClickListener4 implements View.OnClickListener {

    public final ProductListAdapter2 adapter;
    public final ProductDetailHolder holder;

    public ProductClickListener4(ProductListAdapter2 adapter, ProductDetailHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String productCode = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();

        ProductModel targetProduct = null;

        // Products with a null name or code are skipped. The loop never breaks, so with duplicate
        // codes the last match wins. With no match, null is still passed to toggleSelection.
        for (ProductModel candidate : adapter.products) {
            if (candidate.getName() != null && candidate.getIdentificador() != null && candidate.getIdentificador().equals(productCode)) {
                targetProduct = candidate;
            }
        }

        if (adapter.context instanceof Productos) {
            ((Productos) adapter.context).toggleSelection(targetProduct);
        }
    }
}
