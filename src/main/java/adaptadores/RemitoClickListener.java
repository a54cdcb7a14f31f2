/*
 * Forwards a row tap to the adapter's listener, passing the RemisionesModel captured when this
 * listener was built.
 */
package adaptadores;

import android.view.View;

import modelos.RemisionesModel;

public final class RemitoClickListener implements View.OnClickListener {

    public final RemitosAdapter owner;
    public final RemisionesModel model;

    public RemitoClickListener(RemitosAdapter owner, RemisionesModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        owner.listener.onRemitoClick(model);
    }
}
