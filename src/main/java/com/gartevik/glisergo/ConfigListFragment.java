/*
 * Builds the rows a DetailListAdapter shows and binds them to the RecyclerView. onCreateView
 * inflates the layout, and onViewCreated then sets the layout manager, the decoration and the
 * adapter. The final list holds a 15-entry blank row, a second blank row when the cursor gives
 * nothing, and then one itemValues array filled from the cursor. The fragment needs an int "type"
 * argument, and for type 0 the host must be a DatosActivity.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import helper.AppDatabase;

import adaptadores.DetailListAdapter;
import decorations.ListItemDecoration;

/**
 * Lists configuration rows by the "type" argument. 0 reads the user's company from "empresas", 1
 * reads "appconfig", and any other type shows a blank 16-slot list.
 */
public class ConfigListFragment extends Fragment {
    public DetailListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * onViewCreated replaces this with a fresh list on each call.
     */
    public ArrayList rows = new ArrayList<>();

    public ConfigListFragment() {
        super();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        int listType;
        Cursor cursor;
        int rowCount;
        AppDatabase config;
        int index;
        JSONObject configJson;
        int itemIndex;
        int configCount;
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        listType = args.getInt("type");
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.recyclerView.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new ListItemDecoration());
        config = AppDatabase.getInstance(getActivity());
        // appconfig needs two slots per row, a label and then a description, so 3 rows give 6
        // slots. With no cursor, the size falls back to 16.
        if (listType != 0) {
            if (listType != 1) {
                cursor = null;
                rowCount = 16;
            } else {
                cursor = config.getTableRows("appconfig");
                if (cursor != null) {
                    rowCount = cursor.getCount() * 2;
                } else {
                    rowCount = 16;
                }
            }
        } else {
            // The company code from the user's permissions selects the "empresas" row.
            cursor = config.getTableRowById(((DatosActivity) getActivity()).user.getPermisos().codigoempresa, "empresas");
            rowCount = 16;
        }
        this.rows = new ArrayList();
        String[] itemValues = new String[rowCount];
        // The leading row is always a 15-entry blank array, added before any data.
        String[] emptyValues = new String[15];
        java.util.Arrays.fill(emptyValues, "");
        this.rows.add(emptyValues);
        // Starting at -2 makes the first +2 step land on slot 0. After the loop, index is still -2
        // only when no row was read.
        index = -2;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                index = index + 2;
                try {
                    // Column 1 of each row holds the JSON object text.
                    String configString = cursor.getString(1);
                    configJson = new JSONObject(configString);
                    if (listType == 0) {
                        // The user's company row fills a fresh 14-entry array.
                        itemValues = new String[14];
                        // Each company row replaces the array, so only the last row read reaches
                        // the list.
                        itemValues[0] = "Domicilio: ";
                        itemValues[1] = configJson.getString("domicilio");
                        itemValues[2] = "Localidad: ";
                        itemValues[3] = configJson.getString("localidad");
                        itemValues[4] = "C\u00f3digo Postal: ";
                        itemValues[5] = configJson.getString("codigo_postal");
                        itemValues[6] = "CUIT: ";
                        itemValues[7] = configJson.getString("cuit");
                        itemValues[8] = "Fecha de inicio de actividades: ";
                        itemValues[9] = configJson.getString("inicio_actividad");
                        itemValues[10] = "Ingreso Brutos: ";
                        itemValues[11] = configJson.getString("ingresos_brutos");
                        itemValues[12] = "Tipo Responsable: ";
                        itemValues[13] = configJson.getString("tipo_responsable");
                    } else {
                        // Row n writes its label to slot 2n and its description to 2n+1, so the
                        // third row, at index 4, fills slots 4 and 5.
                        configCount = index + 1;
                        StringBuilder labelBuilder = new StringBuilder();
                        String fieldName = configJson.getString("campo");
                        labelBuilder.append(fieldName);
                        labelBuilder.append(": ");
                        itemValues[index] = labelBuilder.toString();
                        itemValues[configCount] = configJson.getString("descripcion");
                    }
                } catch (JSONException jsonException) {
                    // A row with unparsable JSON leaves its unfilled slots blank, and the loop goes on to the next row.
                    jsonException.printStackTrace();
                    for (int i = 0; i < itemValues.length; i++) {
                        if (itemValues[i] == null) {
                            itemValues[i] = "";
                        }
                    }
                }
            } while (cursor.moveToNext());
        } else {
            // The same blank array is added a second time, ahead of itemValues.
            this.rows.add(emptyValues);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Every slot after the last written pair gets an empty string. A filled type 0 row is
        // skipped because its 14 entries are all set. Type 0 with no row read blanks all 16 slots.
        if (listType != 0 || index == -2) {
            itemIndex = index + 2;
            while (itemIndex < rowCount) {
                itemValues[itemIndex] = "";
                itemIndex++;
            }
        }
        // itemValues is always the last row in the list.
        this.rows.add(itemValues);
        String empresaNombre = args.getString("nameemp");
        ArrayList rows = this.rows;
        this.adapter = new DetailListAdapter(empresaNombre, rows);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }
}
