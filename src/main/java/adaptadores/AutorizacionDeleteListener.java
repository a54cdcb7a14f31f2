/*
 * Asks the user to confirm before deleting a stored authorization notification. On "Aceptar" it
 * deletes the matching row from the autorizaciones table by its ID and broadcasts "recargar"; on
 * "Cancelar" it only closes the dialog.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import helper.AppDatabase;

import modelos.AutorizacionModel;

/**
 * Resuelve el clic para eliminar autorizacion.
 */
public final class AutorizacionDeleteListener implements View.OnClickListener {
    public final PushNotificationAdapter activity;
    public final AutorizacionModel model;

    public AutorizacionDeleteListener(PushNotificationAdapter activity, AutorizacionModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // The dialog and the database helper both use activity.activity, the context held by the
        // adapter, because the adapter itself is not a Context.
        new AlertDialog.Builder(activity.activity).setTitle("Desea borrar la notificación?").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = AppDatabase.getInstance(activity.activity).getWritableDatabase();
                // Deletes every row whose autorizacionID equals the model's ID. If no row matches,
                // nothing is removed and the broadcast below is still sent.
                db.delete("autorizaciones", "autorizacionID=? ", new String[]{model.getAutorizacionID()});
                // The broadcast goes out only after the delete returns, so anything that reacts to
                // "recargar" already finds the row gone.
                Intent intent = new Intent("recargar");
                activity.activity.sendBroadcast(intent);
            }
        }).setNegativeButton("Cancelar", new CancelDialogListener()).show();
    }
}
