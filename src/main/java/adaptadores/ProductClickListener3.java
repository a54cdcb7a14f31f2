/*
 * Resolves a tapped product card to its model. The holder's identificador text is matched against
 * each entry of owner.items whose name and identificador are non-null. The chosen entry goes to
 * the listener's onItemAction together with the row view and the position captured at
 * construction.
 */
package adaptadores;

import android.view.View;
import android.widget.TextView;

import com.gartevik.glisergo.R;

import modelos.ProductMinModel;

import viewholders.ProductCardHolder;

public final class ProductClickListener3 implements View.OnClickListener {

    public final int position;
    public final ProductAdapter3 owner;
    public final ProductCardHolder holder;

    public ProductClickListener3(ProductAdapter3 owner, ProductCardHolder holder, int position) {
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        String identificacion = ((TextView) holder.itemView.findViewById(R.id.identificador)).getText().toString();
        ProductMinModel current = null;
        // Se queda con la ultima coincidencia de la lista
        for (ProductMinModel clienteVisto : owner.items ) {

            if (clienteVisto.getName() != null && clienteVisto.getIdentificador() != null)
                if (clienteVisto.getIdentificador().equals(identificacion)) {

                    current = clienteVisto;
                }

        }
        // current stays null when no entry matches, and onItemAction is still called with it.
        owner.listener.onItemAction(holder.itemView, current, position);
    }
}
