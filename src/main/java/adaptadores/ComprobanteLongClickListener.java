/*
 * Opens an options dialog when a comprobante card is long-pressed. It reads the item at the stored
 * position from the ComodatoAdapter and puts it in a Bundle as a Parcelable, together with option
 * labels chosen by the item's estado. It then shows ComodatoConsultaOptionsDialog through the
 * activity's FragmentManager.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import dialogs.ComodatoConsultaOptionsDialog;

import viewholders.AuthorizationCardHolder;

public final class ComprobanteLongClickListener implements View.OnLongClickListener {

    public final ComodatoAdapter owner;
    public final int position;
    public final AuthorizationCardHolder holder;

    public ComprobanteLongClickListener(int position, ComodatoAdapter comodatoAdapter, AuthorizationCardHolder holder) {
        this.owner = comodatoAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {

        // The holder's item view context must be an Activity, or this cast throws
        // ClassCastException.
        Activity c = (Activity) this.holder.itemView.getContext();
        FragmentManager fm = c.getFragmentManager();

        ComodatoConsultaOptionsDialog alertDialog = new ComodatoConsultaOptionsDialog();

        Bundle bundle = new Bundle();

        bundle.putParcelable("comprobante padre", (Parcelable) owner.items.get(this.position));


        String estado = owner.items.get(this.position).getEstado();


        // Estado "1" gets only the three viewing options, while "0", "2" and "3" also get Editar
        // and Borrar. Any other value puts no "opciones" entry in the bundle, and the dialog is
        // still shown.
        switch (estado) {
            case "0":

                bundle.putStringArray("opciones", "Actividades,Ver detalle,Ver Historial,Editar,Borrar".split(","));

                break;
            case "1":

                bundle.putStringArray("opciones", "Actividades,Ver detalle,Ver Historial".split(","));
                break;
            case "2":

                bundle.putStringArray("opciones", "Actividades,Ver detalle,Ver Historial,Editar,Borrar".split(","));
                break;
            case "3":

                bundle.putStringArray("opciones", "Actividades,Ver detalle,Ver Historial,Editar,Borrar".split(","));
                break;
        }

        alertDialog.setArguments(bundle);
        alertDialog.show(fm, "Sample Fragment");
        // Returning false leaves the long press marked as not handled for the framework.
        return false;
    }
}
