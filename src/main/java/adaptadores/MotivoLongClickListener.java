/*
 * Shows ReasonOptionDialog when a no-purchase reason card is long-pressed. The item at the stored
 * position in MotivoNoCompraAdapter supplies its id, its date and itself as a Parcelable, and its
 * estado picks the option labels.
 */
package adaptadores;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import dialogs.ReasonOptionDialog;

import modelos.MotivoNoCompraModel;
import viewholders.AuthorizationCardHolder;

public final class MotivoLongClickListener implements View.OnLongClickListener {

    public final MotivoNoCompraAdapter owner;
    public final int position;
    public final AuthorizationCardHolder holder;

    public MotivoLongClickListener(MotivoNoCompraAdapter comodatoAdapter, AuthorizationCardHolder holder, int position) {
        this.owner = comodatoAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {

        // Needs an Activity context to reach the FragmentManager, or the cast throws
        // ClassCastException.
        Activity c = (Activity) this.holder.itemView.getContext();
        FragmentManager fm = c.getFragmentManager();

        ReasonOptionDialog alertDialog = new ReasonOptionDialog();

        Bundle bundle = new Bundle();
        bundle.putString("id", owner.items.get(this.position).getId());
        bundle.putString("fecha", owner.items.get(this.position).getDate());
        bundle.putParcelable("motivo no compra", (Parcelable) owner.items.get(this.position));


        String estado = owner.items.get(this.position).getEstado();


        // Estados "0" and "2" share the full list with Editar and Borrar, while "1" gets only
        // Detalle and the geolocation option. Any other estado shows no dialog, since setArguments
        // and show are called only inside the cases.
        switch (estado) {
            case "0":
            case "2":

                bundle.putStringArray("opciones",
                        "Detalle,Editar,Borrar,Geolocalizar No Compra".split(","));
                alertDialog.setArguments(bundle);
                alertDialog.show(fm, "Sample Fragment");
                break;
            case "1":

                bundle.putStringArray("opciones", "Detalle,Geolocalizar No Compra".split(","));
                alertDialog.setArguments(bundle);
                alertDialog.show(fm, "Sample Fragment");

                break;
        }


        // Returning false leaves the long press marked as not handled for the framework.
        return false;
    }
}
