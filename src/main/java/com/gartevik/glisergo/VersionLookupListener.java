/*
 * Fills the version field of the client form when a price list is picked. The version is the first
 * VERSIONEVENTUAL entry in the appconfig table for this company, or for any company when config is
 * shared; only when appconfig has no rows does it fall back to the highest DlistaprID2 of the
 * chosen list in dlistapr.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import helper.AppDatabase;
import helper.HelperApp;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionLookupListener implements AdapterView.OnItemClickListener {

    public final AMClientesActivity activity;
    public final HelperApp app;

    public VersionLookupListener(AMClientesActivity activity, HelperApp app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String listaPrecio = (String) parent.getItemAtPosition(position);
        // An empty choice clears the field without touching the database.
        if (listaPrecio.equals("")) {
            activity.versionField.setText("");
        } else {
            String version = "";
            TextView versionView = activity.versionField;
            String empresaActual = activity.usuario.getPermisos().codigoempresa;
            Context context = app.context;
            AppDatabase appDatabase = AppDatabase.getInstance(context);
            boolean compartido = appDatabase.isConfigShared(empresaActual);
            Cursor cargas = appDatabase.getTableRows("appconfig");
            if (cargas == null || !cargas.moveToFirst()) {
                if (cargas != null) {
                    cargas.close();
                }
                // LIKE uses the list code as its pattern, so % or _ in it act as wildcards; with
                // no match MAX still returns one row whose value is null.
                cargas = appDatabase.getReadableDatabase().rawQuery("SELECT MAX(DlistaprID2) as version from dlistapr where DlistaprID like ?", new String[]{listaPrecio});
                if (cargas != null && cargas.moveToNext()) {
                    version = cargas.getString(0);
                }
            } else {
                do {
                    try {
                        // Column 1 holds a JSON object with campo, empresa and valor; the first
                        // matching row wins and break leaves the loop.
                        JSONObject c = new JSONObject(cargas.getString(1));
                        String campo = c.getString("campo");
                        // When config is shared, empresa is never read; otherwise a row without it
                        // throws, is logged and skipped.
                        if (campo.equals("VERSIONEVENTUAL") && (compartido || c.getString("empresa").equals(empresaActual))) {
                            version = c.getString("valor");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cargas.moveToNext());
            }

            // Closes whichever cursor is current; when appconfig has rows but none match, version
            // stays empty and dlistapr is not queried.
            if (cargas != null) {
                cargas.close();
            }
            versionView.setText(version);
        }
    }
}
