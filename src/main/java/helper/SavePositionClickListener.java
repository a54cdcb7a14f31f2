/*
 * EDITAR handler for the favorite-position dialog that sends the typed position to the server. It
 * takes database, user and accion from the FavoriteMenuListener and reads the server base from the
 * SERVER row of the app master table. It then builds a GET URL carrying authorization, MAC, user
 * id, company code, accion and position, and queues it through the AppController Volley queue.
 */
package helper;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import modelos.UsuarioModel;

public final class SavePositionClickListener implements DialogInterface.OnClickListener {
    public final FavoriteMenuListener menuListener;
    public final EditText input;

    public SavePositionClickListener(FavoriteMenuListener menuListener, EditText editText) {
        this.menuListener = menuListener;
        input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppDatabase database = menuListener.database;
        String posicion = input.getText().toString();
        String authorization = HelperApp.getAuthorization(database.context);
        String serverImagenlocal = "";
        Cursor cursor = null;
        try {
            cursor = AppDatabase.getInstance(database.context).getAppMaster("SERVER");
            // Column 3 of the first SERVER row is the base. With no row the base stays "", so the
            // URL holds only the path.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                serverImagenlocal = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup leaves the literal "ocupado" as the base.
            serverImagenlocal = "ocupado";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String mac = HelperApp.getMacAddress();
        UsuarioModel usuario2 = menuListener.usuario;
        String idUsuario = usuario2.getIdUsuario();
        String codigoeEmpresa = usuario2.getPermisos().codigoempresa;
        String accion = menuListener.accion;
        // posicion is inserted as typed, empty included; idUsuario fills both the id and the
        // usuario parameters.
        String urlFav = String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s&accion=%s&usuario=%s&posicion=%s", serverImagenlocal, "/apph/orden/favoritos", authorization, mac, idUsuario, codigoeEmpresa, accion, idUsuario, posicion);
        FavoritePositionResponseListener editedListener = new FavoritePositionResponseListener(database);
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(urlFav, editedListener, new FavoritePositionErrorListener(database));
        // Needs AppController.onCreate to have run, since getInstance returns the static instance
        // set there.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
