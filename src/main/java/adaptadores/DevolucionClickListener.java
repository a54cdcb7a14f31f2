/*
 * Opens an options dialog for one devolución row when its card is clicked. The row is fixed by the
 * position given at construction. The item's id, its date and the item itself go into the dialog's
 * arguments, and the item's estado chooses the option list.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import dialogs.DevolucionesDialogFragment;


import viewholders.AuthorizationCardHolder;

public final class DevolucionClickListener implements View.OnClickListener {
    public final DevolucionesAdapter adapter;
    public final AuthorizationCardHolder viewHolder;
    public final int position;

    @Override
    public final void onClick(final View view) {
        // The holder's view context is cast to Activity to reach the platform FragmentManager that
        // shows the dialog.
        Activity activity = ((Activity)this.viewHolder.itemView.getContext());
        FragmentManager fragmentManager = activity.getFragmentManager();
        DevolucionesDialogFragment alertDialogFragment = new DevolucionesDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", this.adapter.items.get(this.position).getId());
        bundle.putString("fecha", this.adapter.items.get(this.position).getDate());
        bundle.putParcelable("devoluciones", (Parcelable)this.adapter.items.get(this.position));
        String estado = this.adapter.items.get(this.position).getEstado();
        // Estado "1" offers two options, and "0" and "2" offer five. Any other value shows no
        // dialog, and a null estado makes the String switch throw NullPointerException.
        switch(estado) {
            case "1":
                bundle.putStringArray("opciones", "Detalle,Ver Comprobante Asociado".split(","));
                alertDialogFragment.setArguments(bundle);
                alertDialogFragment.show(fragmentManager, "Sample Fragment");
                break;
            case "2":
            case "0":
                bundle.putStringArray("opciones", "Detalle,Editar,Borrar,Ver Comprobante Asociado,Geolocalizar Devolución".split(","));
                alertDialogFragment.setArguments(bundle);
                alertDialogFragment.show(fragmentManager, "Sample Fragment");
        }

    }

    public DevolucionClickListener(DevolucionesAdapter adapter, AuthorizationCardHolder viewHolder, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
    }
}
