/*
 * Opens an options dialog for one comodato card. The adapter item at the stored position goes into
 * the bundle as the "comprobante padre" parcelable, together with a list of option labels chosen
 * from the item's estado. The dialog is shown through the hosting activity's framework
 * FragmentManager.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import dialogs.ComodatoConsultaOptionsDialog;


import viewholders.AuthorizationCardHolder;

public final class ComodatoOptionsClickListener implements View.OnClickListener {

    public final AuthorizationCardHolder holder;
    public final int position;
    public final ComodatoAdapter adapter;

    /**
     * The position is fixed when the listener is built, so a new listener is needed on each bind
     * for it to follow the row.
     */
    public ComodatoOptionsClickListener(int position, ComodatoAdapter adapter, AuthorizationCardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Activity act = ((Activity) holder.itemView.getContext());
        FragmentManager fm = act.getFragmentManager();
        ComodatoConsultaOptionsDialog dialog = new ComodatoConsultaOptionsDialog();
        Bundle b = new Bundle();

        b.putParcelable("comprobante padre", (Parcelable) adapter.items.get(position));

        String estado = adapter.items.get(position).getEstado();

        // States "0", "2" and "3" offer all five actions, and "1" drops Editar and Borrar. Any
        // other state puts no "opciones" array in the bundle.
        switch (estado) {
            case "0":
                b.putStringArray("opciones", "Actividades,Ver detalle,Ver Historial,Editar,Borrar".split(","));
                break;
            case "1":
                b.putStringArray("opciones", "Actividades,Ver detalle,Ver Historial".split(","));
                break;
            case "2":
                b.putStringArray(
                    "opciones",
                    "Actividades,Ver detalle,Ver Historial,Editar,Borrar".split(",")
                );
                break;
            case "3":
                b.putStringArray(
                    "opciones",
                    "Actividades,Ver detalle,Ver Historial,Editar,Borrar".split(",")
                );
                break;
        }

        dialog.setArguments(b);
        dialog.show(fm, "Sample Fragment");
    }
}
