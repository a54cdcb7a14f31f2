/*
 * Opens a ClienteDialog for the client in the clicked row. It passes that client as a Parcelable,
 * a single option "Ver Domicilios de Entrega" and a consulta flag of true. The FragmentManager
 * comes from the item view's context, which must be an Activity.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import dialogs.ClienteDialog;

import viewholders.ClientDetailHolder;

/**
 * Abre el dialogo de domicilios del cliente seleccionado.
 */
public final class DeliveryAddressClickListener implements View.OnClickListener {
    public final ClienteListAdapter adapter;
    public final ClientDetailHolder holder;
    /**
     * Captured when the listener is created, but only used to index adapter.items at click time.
     * If the list has changed since then, a different client may be shown or get may throw.
     */
    public final int position;

    public DeliveryAddressClickListener(ClienteListAdapter adapter, ClientDetailHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = ((Activity) holder.itemView.getContext()).getFragmentManager();
        Bundle bundle = new Bundle();
        // The item must implement Parcelable, or this cast throws ClassCastException.
        bundle.putParcelable("cliente", (Parcelable) adapter.items.get(position));
        // The string has no commas, so the split gives a one-element options array.
        bundle.putStringArray("opciones", "Ver Domicilios de Entrega".split(","));
        bundle.putBoolean("consulta", true);
        ClienteDialog fragm = new ClienteDialog();
        fragm.setArguments(bundle);
        fragm.show(fragmentManager, "Sample Fragment");
    }
}
