/*
 * Opens an options dialog for one no-purchase reason entry, passing its id, its date and the entry
 * itself as arguments. Which options appear depends on the entry's state string.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import dialogs.ReasonOptionDialog;


import viewholders.AuthorizationCardHolder;

public final class MotivoNoCompraClickListener implements View.OnClickListener {
    public final MotivoNoCompraAdapter adapter;
    public final AuthorizationCardHolder holder;
    public final int position;

    public MotivoNoCompraClickListener(MotivoNoCompraAdapter adapterVar, AuthorizationCardHolder authorizationCardHolder, int i) {
        adapter = adapterVar;
        holder = authorizationCardHolder;
        position = i;
    }

    @Override
    public final void onClick(View view) {
        // The card view's context must be an Activity, or this cast throws.
        FragmentManager manager = ((Activity) holder.itemView.getContext()).getFragmentManager();
        ReasonOptionDialog dialog = new ReasonOptionDialog();
        Bundle bld = new Bundle();
        bld.putString("id", adapter.items.get(position).getId());
        bld.putString("fecha", adapter.items.get(position).getDate());
        bld.putParcelable("motivo no compra", adapter.items.get(position));
        // States "0" and "2" allow editing and deleting. State "1" allows only detail and
        // geolocation. Any other state returns without showing a dialog.
        switch (adapter.items.get(position).getEstado()) {
            case "0":
            case "2":
                // The labels come from splitting a comma list, so a label must not itself contain
                // a comma.
                bld.putStringArray("opciones", "Detalle,Editar,Borrar,Geolocalizar No Compra".split(","));
                dialog.setArguments(bld);
                dialog.show(manager, "Sample Fragment");
                return;
            case "1":
                bld.putStringArray("opciones", "Detalle,Geolocalizar No Compra".split(","));
                dialog.setArguments(bld);
                dialog.show(manager, "Sample Fragment");
                return;
            default:
                return;
        }
    }
}
