/*
 * Handles a long press on a client row by building a ClienteDialog whose argument Bundle carries
 * the client at the captured position, a consulta flag and an options array. In selection mode the
 * dialog gets a single delivery-address option with consulta set to true. Otherwise the options
 * depend on the client's enable value, and a value outside "0" to "3" shows no dialog. The
 * adapter's items and selectMode are read when the press happens, while the position is the one
 * passed when the listener was created.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import dialogs.ClienteDialog;
import viewholders.ClientDetailHolder;

/**
 * Opens the client long-click options dialog based on enable flag.
 */
public final class ClienteLongClickListener implements View.OnLongClickListener {

    /**
     * Adapter whose items list and selectMode flag are read when the long press happens, not at
     * construction.
     */
    public final ClienteListAdapter adapter;
    public final ClientDetailHolder holder;
    /**
     * Row index fixed at construction; the client is looked up at this index in adapter.items at
     * press time, so the list must still hold an entry there.
     */
    public final int position;

    public ClienteLongClickListener(ClienteListAdapter adapter, ClientDetailHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        Context ctx = holder.itemView.getContext();
        ClienteListAdapter a = adapter;

        // The row's context is cast to Activity to reach its FragmentManager, so the list must be
        // hosted with an Activity context or the cast throws.
        FragmentManager fm = ((Activity) ctx).getFragmentManager();
        ClienteDialog dlg = new ClienteDialog();
        // consulta defaults to false and is only overwritten to true when the list is in selection
        // mode (selectMode).
        Boolean dataSent = false;
        Bundle args = new Bundle();

        // Both branches share this Bundle, so the client is put once before the options are
        // chosen.
        args.putParcelable("cliente", a.items.get(position));
        args.putBoolean("consulta", dataSent);

        if (a.selectMode) {
            // split on "," turns the single label into a one-element array, the same shape the
            // other branches pass.
            String[] opciones = "Ver Domicilios de Entrega".split(",");

            args.putStringArray("opciones", opciones);
            args.putBoolean("consulta", true);
            dlg.setArguments(args);
            dlg.show(fm, "Sample Fragment");

        } else {

            // Enable "0", "1" and "2" all offer only Editar; "3" splits into three options,
            // Enviar, Editar and Borrar; any other value matches no case, so no dialog is shown.
            switch (adapter.items.get(position).getEnable()) {
                case "0":
                    args.putStringArray("opciones", "Editar".split(","));
                    dlg.setArguments(args);
                    dlg.show(fm, "Sample Fragment");
                    break;
                case "1":
                    args.putStringArray("opciones", "Editar".split(","));
                    dlg.setArguments(args);
                    dlg.show(fm, "Sample Fragment");
                    break;
                case "2":
                    args.putStringArray("opciones", "Editar".split(","));
                    dlg.setArguments(args);
                    dlg.show(fm, "Sample Fragment");
                    break;
                case "3":
                    args.putStringArray("opciones", "Enviar,Editar,Borrar".split(","));
                    dlg.setArguments(args);
                    dlg.show(fm, "Sample Fragment");
                    break;
            }
        }

        // Returns false, so the long click is reported to the view as not consumed.
        return false;
    }
}
