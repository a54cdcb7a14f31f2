/*
 * On click, opens a RemisionesDialog that lists actions for one remision. The dialog's arguments
 * carry the remision id, its comprobante's fecha, the remision itself as a Parcelable, and the
 * option labels. Five options are always present, and "Cobrar" is added only when the
 * comprobante's cobro value is not empty.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import dialogs.RemisionesDialog;
import modelos.RemisionesModel;
import viewholders.AuthorizationCardHolder;

public final class RemisionOptionsClickListener implements View.OnClickListener {
    public final RemitosAdapter adapter;
    public final AuthorizationCardHolder holder;
    public final RemisionesModel remision;

    public RemisionOptionsClickListener(RemitosAdapter adapter, AuthorizationCardHolder holder, RemisionesModel remision) {
        this.adapter = adapter;
        this.holder = holder;
        this.remision = remision;
    }

    @Override
    public final void onClick(View view) {
        // Uses the platform FragmentManager of the hosting activity, so the row's context must be
        // an Activity.
        FragmentManager fm = ((Activity) this.holder.itemView.getContext()).getFragmentManager();
        RemisionesDialog remisionesDialog = new RemisionesDialog();
        Bundle arguments = new Bundle();
        arguments.putString("id", this.remision.getId());
        arguments.putString("fecha", this.remision.getComprobante2Model().fecha);
        arguments.putParcelable("remisiones", this.remision);
        ArrayList<String> opciones = new ArrayList<>();
        opciones.add("Ver Comprobante online");
        opciones.add("Detalle");
        opciones.add("Consultar entregas");
        opciones.add("Entregar Remito");
        opciones.add("Geolocalizar");
        // The options keep this order, so "Cobrar", when present, is the sixth entry at index 5.
        if (!this.remision.getComprobante2Model().getCobro().equals("")) {
            opciones.add("Cobrar");
        }
        String[] opcionesArray = opciones.toArray(new String[opciones.size()]);
        arguments.putStringArray("opciones", opcionesArray);
        remisionesDialog.setArguments(arguments);
        remisionesDialog.show(fm, "Sample Fragment");
    }
}
