/*
 * Opens a DevolucionesDialogFragment with a menu that depends on the return's estado when its card
 * is long-pressed. It reads the id, the date and the item itself (cast to Parcelable) from the
 * adapter's items at the position captured at construction. These go into the fragment's argument
 * bundle. Estados "0" and "2" get five options, including edit and delete; estado "1" gets only
 * detail and the linked voucher; any other estado shows no dialog.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;


import dialogs.DevolucionesDialogFragment;

import viewholders.AuthorizationCardHolder;

public final class DevolucionLongClickListener implements View.OnLongClickListener {
    public final DevolucionesAdapter adapter;
    public final AuthorizationCardHolder holder;
    public final int position;

    public DevolucionLongClickListener(DevolucionesAdapter devolucionesAdapter, AuthorizationCardHolder holder, int i) {
        this.adapter = devolucionesAdapter;
        this.holder = holder;
        this.position = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The holder's context is cast to Activity to reach the platform FragmentManager; a
        // context that is not an Activity throws ClassCastException.
        FragmentManager fragmentManager = ((Activity) this.holder.itemView.getContext()).getFragmentManager();
        DevolucionesDialogFragment devolucionesDialogFragment = new DevolucionesDialogFragment();
        Bundle bundle = new Bundle();
        DevolucionesAdapter devolucionesAdapter = this.adapter;
        bundle.putString("id", devolucionesAdapter.items.get(this.position).getId());
        bundle.putString("fecha", devolucionesAdapter.items.get(this.position).getDate());
        bundle.putParcelable("devoluciones", (Parcelable) devolucionesAdapter.items.get(this.position));
        String estado = devolucionesAdapter.items.get(this.position).getEstado();
        // A switch on a String throws NullPointerException if estado is null.
        switch (estado) {
            case "0":
            case "2":
                // The comma list is split into a String array, keeping the options in display
                // order.
                bundle.putStringArray("opciones", "Detalle,Editar,Borrar,Ver Comprobante Asociado,Geolocalizar Devolución".split(","));
                devolucionesDialogFragment.setArguments(bundle);
                devolucionesDialogFragment.show(fragmentManager, "Sample Fragment");
                break;
            case "1":
                bundle.putStringArray("opciones", "Detalle,Ver Comprobante Asociado".split(","));
                devolucionesDialogFragment.setArguments(bundle);
                devolucionesDialogFragment.show(fragmentManager, "Sample Fragment");
                break;
            default:
                break;
        }
        // false leaves the long press unconsumed even when the dialog was shown.
        return false;
    }
}
