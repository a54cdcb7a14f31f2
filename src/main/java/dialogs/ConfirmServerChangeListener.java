package dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import base.BaseActivity;

import com.gartevik.glisergo.ActivitySettings;

import helper.AppDatabase;
import helper.HelperApp;

/**
 * Clase que sirve como {@link DialogInterface.OnClickListener} del botón que confirma
 * el cambio de servidor:<br><br>
 * <ul style="list-style-type:none">
 * <li>1.- Reiniciar las sharedpreferences del login.</li>
 * <li>2.- Marcar la sesión como cerrada.</li>
 * <li>3.- Cerrar la pantalla de ajustes o volver al login.</li>
 * <li>4.- Actualizar el valor SERVER de la BBDD SQLite con
 * el nuevo SERVER al que se desea cambiar.</li>
 * </ul>
 */
public final class ConfirmServerChangeListener implements DialogInterface.OnClickListener  {
    public final ServerConfigDialog dialog;
    public final AppDatabase database;
    public final String serverUrl;

    public ConfirmServerChangeListener(ServerConfigDialog dialog,
                                       AppDatabase database,
                                       String serverUrl){
        this.dialog = dialog;
        this.database = database;
        this.serverUrl = serverUrl;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Reiniciar las sharedpreferences útiles del login
        SharedPreferences.Editor editoro = dialog.context.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE).edit();
        editoro.putInt("day", 0);
        editoro.putBoolean("enpoint", true);
        editoro.putBoolean("changeendpoint", true);
        editoro.putLong("seconds_total", 0L);
        editoro.putLong("seconds_novedades", 0L);
        editoro.putString("empresa", "-1");
        editoro.putString("aliasempresa", "");
        editoro.apply();
        database.clearAllTables(true);
        // Setear "open" a false en la sharedpreference "sesion"
        dialog.context.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit()
                .putBoolean("open",false).apply();
        // Controlar si proviene de la actividad de ajustes o de alguna otra
        if(dialog.getActivity() instanceof ActivitySettings){
            boolean closeDialog = true;
            ActivitySettings activitysettings = ((ActivitySettings) dialog.getActivity());
            Intent intent = new Intent();
            intent.putExtra("closedialog",closeDialog);
            activitysettings.setResult(Activity.RESULT_OK, intent);
            activitysettings.finish();
        }
        else {
            ((BaseActivity)dialog.getActivity()).cerrarSesionYVolverALogin();
        }
        // Guardar el nuevo SERVER en la BBDD SQLite
        AppDatabase.updateAppData(serverUrl, "SERVER");

        HelperApp.refreshConfiguration(dialog.context);
        dialog.alertDialog.dismiss();
    }
}
