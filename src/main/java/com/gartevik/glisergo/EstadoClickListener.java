/*
 * Handles taps on a claim's state area. Unless the claim is already Finalizado, it shows the state
 * options popup anchored to the state icon and hands itself to EstadoMenuItemListener, so the
 * finalize chain can reach the activity and its claim.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.PopupMenu;

public final class EstadoClickListener implements View.OnClickListener {
    public final DetalleReclamo activity;

    @Override
    public void onClick(View view) {
        if(!activity.reclamo.getEstado().equals("Finalizado")){
            PopupMenu popup = new PopupMenu(activity, activity.estadoImage);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.menu_opciones_reclamos, popup.getMenu());
            popup.setOnMenuItemClickListener(new EstadoMenuItemListener(this));
            popup.show();
        }
    }

    public EstadoClickListener(DetalleReclamo activity){
        this.activity = activity;
    }
}
