/*
 * Turns a shared list of remitos into marker records by looking up each delivery address in the
 * local database for its coordinates and building snippet text, then starts location and map
 * setup. Clicking an info window opens the delivery screen for the remito at the list position
 * stored in the first tag field.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import helper.AppDatabase;
import modelos.DomicilioEntregaModel;
import modelos.GenericModel;
import modelos.RemisionesModel;
import config.CommonUtils;

public class MultiMapRemitosActivity extends MultiMapActivity {

    /**
     * Kept in the same order as the shared list, so the indices in marker tags point into it.
     */
    public ArrayList<RemisionesModel> remisiones;

    @Override
    public final void onInfoWindowClick(Marker marker) {
        try {
            // The first field of the marker tag is the position of the remito in the list
            markerData = (String) marker.getTag();
            // For example, the tag "3@..." selects remisiones.get(3). A parse or index error is
            // caught and printed, and nothing opens.
            int marker_Data = Integer.parseInt(markerData.split("@")[0]);
            Intent i = new Intent(MultiMapRemitosActivity.this, RemitoEntregaActivity.class);
            i.putExtra("remitos", this.remisiones.get(marker_Data));
            i.putExtra("usuario", getUsuario());
            i.putExtra("mode", "Enviar");
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void populateMarkers() {
        // The shared value must already hold a list of RemisionesModel.
        this.remisiones = (ArrayList<RemisionesModel>) CommonUtils.sharedValue;
        routes = new ArrayList<>();
        AppDatabase.getInstance(this);
        GenericModel cliente;

        // index advances for every remito, including skipped ones, so it stays equal to the
        // position in remisiones.
        int index = 0;
        for (RemisionesModel rm: this.remisiones) {
            String title = "REMITO | " + rm.getNumero();
            String markerData;
            // The address key is the delivery address when it is non-empty, otherwise the
            // comprobante2 domi. "0" means there is no address, and the remito is skipped.
            if (rm.getDomicilioEntrega().equals("")) {
                if (rm.getComprobante2Model() != null) {
                    markerData = rm.getComprobante2Model().domi;
                } else {
                    markerData = "0";
                }
            } else {
                 markerData = rm.getDomicilioEntrega();
            }
            if (markerData != null && !markerData.equals("0")) {
                cliente = rm.getClienteModel();

                AppDatabase data = AppDatabase.getInstance(this);
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                DomicilioEntregaModel domicilioEntregaModel = data.getAddress(markerData);

                String localidad, provincia, coordLat, coordLng;
                if (domicilioEntregaModel != null) {
                    coordLat = domicilioEntregaModel.getRwsLat();
                    coordLng = domicilioEntregaModel.getRwsLng();
                    localidad = domicilioEntregaModel.getLocalidad();
                    // Overwrites the inherited address field for each remito.
                    address = domicilioEntregaModel.getDomicilio();
                    provincia = domicilioEntregaModel.getProvincia();

                } else {
                    provincia = "";
                    coordLat = "";
                    coordLng = "";
                    localidad = "";
                }

                String markerText;
                try {
                    String clienteNombreString;
                    if (cliente != null) {
                        clienteNombreString = cliente.getIdentificador() + " | " + cliente.getName().toUpperCase();
                    } else {
                        clienteNombreString = "";
                    }

                    // A remito gets no marker unless both coordinates exist. Decimal commas are
                    // converted, so "-31,5" parses as -31.5.
                    if (!(coordLat.equals("") || coordLng.equals(""))) {
                        double latitude = Double.parseDouble(coordLat.replace(",","."));
                        double longitude = Double.parseDouble(coordLng.replace(",","."));
                        List<Address> addresses = null;
                        // Uses the first address line from reverse geocoding. For example, "Calle
                        // 1, Ciudad" becomes "Calle 1 |  Ciudad".
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        String finalAddress = "";
                        if (addresses != null && addresses.size() > 0) {
                            Address output = addresses.get(0);
                            /* address gets the complete address line */
                            address = output.getAddressLine(0);
                            finalAddress = address.replaceAll(",", " | ");
                        }
                        // When geocoding gives nothing, the database address and locality are used
                        // instead, and the province is appended to the client line.
                        if (finalAddress.equals("")) {
                            /* Extra info displayed in the info window when the geocoded address is empty */
                            if (!(localidad == null || address == null || localidad.isEmpty() || address.isEmpty())) {
                                finalAddress += address + " | " + localidad;
                            } else {
                                /* No separator when one of both values is missing */
                                finalAddress += address + localidad;
                            }
                            if (provincia != null && !provincia.isEmpty()) {
                                clienteNombreString += " | "+provincia ;
                            }

                        }
                        markerText = clienteNombreString + "\n" + finalAddress;
                        LatLng domi = new LatLng(latitude, longitude);
                        MarkerOptions ms = new MarkerOptions();
                        ms.title(title);
                        ms.position(domi);
                        ms.snippet(markerText);
                        // Record layout is MarkerOptions, index, address key, text; the base class
                        // reads it in this order to build marker tags.
                        List<Object> markerObjects = new ArrayList<>();
                        markerObjects.add(ms);
                        markerObjects.add(index);
                        markerObjects.add(markerData);
                        markerObjects.add(markerText);

                        routes.add(markerObjects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            index++;

        }
        // Runs after the loop, so routes is complete before the location client and map start.
        setupLocationAndMap();
    }
}
