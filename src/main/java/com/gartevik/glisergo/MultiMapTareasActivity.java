/*
 * Builds map markers for a list of tasks and serves the tasks behind a chosen marker to a tasks
 * bottom sheet. populateMarkers takes the task list from CommonUtils.sharedValue, or keeps the
 * current one, and reads type labels and states from the launching intent. For each task it finds
 * coordinates in the delivery address record or, failing that, in the client record, and
 * reverse-geocodes them for the marker snippet. It appends one four-item entry per task to routes
 * and then calls setupLocationAndMap. getTareas later filters tasks by the company and address
 * held in markerData, and onTareaSelected hands a copy of the chosen task to TareasActivity
 * through CommonUtils.sharedValue.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import config.CommonUtils;
import dialogs.TareasBottomSheetDialog;
import helper.AppDatabase;
import com.google.android.gms.maps.model.MarkerOptions;
import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.TareasEstadosModel;
import modelos.TareasModel;

public class MultiMapTareasActivity extends MultiMapActivity implements TareasBottomSheetDialog.TareasSheetHost {

    /**
     * Tasks to plot and to filter in getTareas; replaced whenever sharedValue holds an ArrayList.
     */
    public ArrayList<TareasModel> tareas;
    /**
     * Task states from the "estados" extra, returned by getStates and forwarded unchanged to
     * TareasActivity.
     */
    public ArrayList<TareasEstadosModel> estados;

    @Override
    public final void populateMarkers() {
        // The cast is unchecked, so any ArrayList in the shared slot becomes tareas. Otherwise a
        // list from an earlier call is kept, and a null list becomes empty so the loop runs zero
        // times.
        if (CommonUtils.sharedValue instanceof ArrayList) {
            tareas = (ArrayList<TareasModel>) CommonUtils.sharedValue;
        } else if (tareas == null) {
            tareas = new ArrayList<>();
        }
        // extras is inherited; this "tipos" map is returned by getTypeLabels and passed on to
        // TareasActivity.
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("tipos");
        estados = getIntent().getParcelableArrayListExtra("estados");
        // routes is rebuilt on every call, so calling populateMarkers again does not duplicate
        // markers.
        this.routes = new ArrayList<>();

        AppDatabase.getInstance(this);

        for (TareasModel tarea : tareas) {
            String empresa = tarea.getEmpresa();
            String address_code = tarea.getDomicilio();
            String client_name = "";
            String codigoCliente = tarea.getIdCliente();
            // The description is the title unless empresa is non-empty, in which case "empresa |
            // client name" replaces it.
            String markertitle = tarea.getDescription();
            String lat = "", lng = "", localidad = "";

            String domicilioCompleto = "";


            AppDatabase helper = AppDatabase.getInstance(this);
            ClienteModel cliente;

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            // When a delivery address exists for the task's domicilio code, its coordinates and
            // text win over the client's.
            DomicilioEntregaModel domicilioEntregaModel = helper.getAddress(address_code);
            cliente = ClienteModel.fromCursor(helper.queryClient(codigoCliente, empresa));

            String provincia = "";

            if (domicilioEntregaModel != null) {
                lat = domicilioEntregaModel.getRwsLat();
                lng = domicilioEntregaModel.getRwsLng();
                localidad = domicilioEntregaModel.getLocalidad();
                // address is an inherited field overwritten per task, so after the loop it holds
                // the last task's value.
                address =  domicilioEntregaModel.getDomicilio();
                provincia =  domicilioEntregaModel.getProvincia();
            }

            client_name = cliente.getName();

            try {
                if (domicilioEntregaModel == null) {
                    // Commas become dots so decimal-comma strings parse, e.g. "-34,6" gives
                    // "-34.6".
                    lat = cliente.getRws_lat().replace(",", ".");
                    lng = cliente.getRws_lng().replace(",", ".");
                    localidad = cliente.getLocation();
                    address = cliente.getAddress();
                    provincia = cliente.getProvince();
                }

                if(!empresa.equals("")){
                    markertitle = empresa + " | " + client_name;
                }

                // A blank or non-numeric coordinate throws NumberFormatException, caught below.
                // That task gets no marker, but the loop goes on with the rest.
                double lati = Double.parseDouble(lat.replace(",", "."));
                double lon = Double.parseDouble(lng.replace(",", "."));

                // The geocoder call is synchronous. An IOException is caught below and also drops
                // this task's marker.
                List<Address> addresses = geocoder.getFromLocation(lati, lon, 1);
                String addressLine = "";

                // The first geocoded line replaces address, and its commas become " | ", e.g.
                // "Mitre 100, Rosario" gives "Mitre 100 |  Rosario".
                if (addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                    addressLine = address.replaceAll(",", " | ");
                }

                // Without a geocoded line, the snippet is address, then " | " only if both address
                // and localidad are non-empty, then localidad, then " | provincia" if present.
                // "Mitre 100", "Rosario", "Santa Fe" gives "Mitre 100 | Rosario | Santa Fe".
                if (addressLine.equals("")) {
                    domicilioCompleto = (address == null ? "" : address) + ((!(localidad == null) && !(address == null) && !localidad.isEmpty() && !address.isEmpty()) ? " | " : "") + (localidad == null ? "" : localidad);
                    domicilioCompleto += ((!(provincia == null) && !provincia.isEmpty()) ? " | " + provincia : "");
                } else {
                    domicilioCompleto = addressLine;
                }

                LatLng position = new LatLng(lati, lon);
                MarkerOptions aliasMarker = new MarkerOptions();
                aliasMarker.title(markertitle);
                aliasMarker.position(position);
                aliasMarker.snippet(domicilioCompleto);

                // Each routes entry is positional: marker options, company, address code, then the
                // full address text, in that order.
                ArrayList<Object> markerObject = new ArrayList<>();
                markerObject.add(aliasMarker);
                markerObject.add(empresa);
                markerObject.add(address_code);
                markerObject.add(domicilioCompleto);

                routes.add(markerObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when no marker was built, so the map is always set up.
        setupLocationAndMap();
    }

    @Override
    public final void onRemitoSelected() {

        final TareasBottomSheetDialog dialog = new TareasBottomSheetDialog();
        dialog.show(getSupportFragmentManager(), dialog.getTag());

    }

    @Override
    public final void onSheetDismissed() {
    }

    @Override
    public final void onTareaSelected(TareasModel key, boolean allow_modify, String domicilio, String cliente) {

        Intent intent = new Intent(this, TareasActivity.class);
        // The task travels as a new TareasModel copy in the static shared slot, not as an extra.
        // That slot, read by populateMarkers, no longer holds the task list after this line.
        CommonUtils.sharedValue = new TareasModel(key);

        intent.putExtra("usuario", this.usuario);
        intent.putExtra("cliente", AppDatabase.getInstance((this)).getCliente(key.getEmpresa(), key.getIdCliente()));
        intent.putExtra("tipos", extras);
        intent.putParcelableArrayListExtra("estados", estados);
        startActivityForResult(intent, 1);

    }
    @Override
    public final ArrayList<TareasModel> getTareas() {

        ArrayList<TareasModel> list = new ArrayList<>();

        try {
            // markerData is split on "@", e.g. "E1@D7@x" gives empresa "E1" and domicilio "D7". A
            // null value or one without "@" throws, is caught, and an empty list is returned.
            String empresa = markerData.split("@")[0];
            String domicilio = markerData.split("@")[1];
            if(domicilio.contains("@")){
                domicilio = domicilio.split("@")[0];
            }

            for (TareasModel model : tareas) {
                // Both company and address code must match, so same-code addresses of different
                // companies stay apart.
                if(model.getEmpresa().equals(empresa) && model.getDomicilio().equals(domicilio)){
                    list.add(model);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
    @Override
    public final HashMap<String, String> getTypeLabels() {
        return extras;
    }

    @Override
    public final String getHeading() {
        return title;
    }

    @Override
    public final String getSubHeading() {
        return remitoNumber;
    }

    /**
     * All tasks are loaded up front here, so page requests do nothing.
     */
    @Override
    public final void loadMore(int page) {

    }
    @Override
    public final ArrayList<TareasEstadosModel> getStates() {
        return estados;
    }
}
