/*
 * Shows a confirmation dialog when a view is clicked, then deletes one notification document from
 * the Firestore "notificaciones" collection. The dialog is built on the adapter's activity.
 * Cancelar does nothing through CancelarDialogListener, while Aceptar starts the delete using the
 * notification's id. When the asynchronous delete finishes, success sends a "recargar" broadcast
 * from the same activity and failure shows a long Toast. The list therefore changes only after
 * that completion callback runs.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;


import modelos.NotificacionModel;

public final class BorrarNotificacionListener implements View.OnClickListener {
    /**
     * Both fields are fixed at construction: the adapter supplies the activity used for the
     * dialog, the toast and the broadcast, and the model supplies the document id.
     */
    public final NotificacionAdapter adapter;
    public final NotificacionModel notificacion;

    public BorrarNotificacionListener(NotificacionAdapter notificacionAdapter, NotificacionModel notificacionModel) {
        this.adapter = notificacionAdapter;
        this.notificacion = notificacionModel;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
        builder.setTitle("Se borrará la notificación");
        builder.setNegativeButton("Cancelar", new CancelarDialogListener());
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // The document reference is built only when the user accepts, reading the id from
                // the model captured at construction.
                DocumentReference reference = FirebaseFirestore.getInstance().collection("notificaciones").document(BorrarNotificacionListener.this.notificacion.id);
                // Borra el documento y pide a la lista que se recargue al terminar
                reference.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    // onComplete runs whether the delete succeeded or failed; the "recargar"
                    // broadcast is sent only on success, otherwise an error is shown.
                    @Override
                    public final void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(BorrarNotificacionListener.this.adapter.activity, "No se pudo borrar la notificación", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent("recargar");
                        NotificacionAdapter notificacionAdapter = BorrarNotificacionListener.this.adapter;
                        notificacionAdapter.activity.sendBroadcast(intent);
                    }
                });
            }
        });
        // show() returns at once; the delete runs later, and only from the positive button
        // callback.
        builder.show();
    }
}
