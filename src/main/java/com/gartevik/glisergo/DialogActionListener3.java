/*
 * Handles dialog clicks for two screens, chosen by scenario, with data and p_res cast to what each
 * screen passes. Scenario 0 sends the selected client's geolocation from ClienteLista. Any other
 * scenario maps the tapped picking option to an action on PickingProductos.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

import java.io.Serializable;

import modelos.ProductPickingModel;

public final class DialogActionListener3 implements DialogInterface.OnClickListener {

    public final androidx.appcompat.app.AppCompatActivity context;
    public final Serializable data;
    public final Object p_res;
    public final int scenario;

    public DialogActionListener3(final androidx.appcompat.app.AppCompatActivity context, final Serializable data, final Object p_res, int scenario) {
        this.scenario = scenario;
        this.context = context;
        this.data = data;
        this.p_res = p_res;
    }

    @Override
    public final void onClick(DialogInterface dialog, int result_code) {
        switch (scenario) {
            case 0:
                final ClienteLista activity = (ClienteLista) context;
                String res = (String) data;
                String semaforo = (String) p_res;
                final boolean[] semaforo_defined = new boolean[1];
                // The flag is true when semaforo is the empty string; a one-element array only
                // holds it.
                semaforo_defined[0] = semaforo.equals("");
                // Latitude and longitude go to enviarGeolocalizacion as strings, with the selected
                // client's CUIT.
                activity.enviarGeolocalizacion(res, activity.clienteSeleccionado.getCuit(), String.valueOf(activity.latitud), String.valueOf(activity.longitud), semaforo_defined[0]);
                return;
            default:
                final PickingProductos activity1 = (PickingProductos) context;
                // data is the array of option labels shown in the dialog, and result_code is the
                // index of the tapped label.
                String res1 = ((String[]) data)[result_code];
                ProductPickingModel pickingProductModel = (ProductPickingModel) p_res;

                switch (res1) {
                    case "Modificar Cantidad":
                        boolean bool = false;
                        // Both false flags share one variable; the final true is the only argument
                        // that differs.
                        activity1.onProductAction(pickingProductModel, bool, bool, true);
                        return;

                    case "Sin stock":
                        // "-1" is recorded as the picked quantity with manual origin; labels other
                        // than these two do nothing.
                        activity1.setPickedQuantity(pickingProductModel, "-1", ProductPickingModel.ORIGEN_MANUAL);
                }
        }
    }
}
