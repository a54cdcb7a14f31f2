/*
 * Shows a popup menu for a reclamo that is not yet finalized. After the user confirms the finalize
 * action, it sets the reclamo's estado to "Finalizado" in its Firestore document. Clicks on a
 * reclamo whose estado already equals "Finalizado" do nothing.
 */
package adaptadores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.gartevik.glisergo.R;

import modelos.ReclamoModel;

public final class ReclamoMenuClickListener implements View.OnClickListener {
    public final ReclamoAdapter adapter;
    public final ReclamoModel reclamo;

    @Override
    public final void onClick(final View v) {
        // getEstado must not be null, since equals is called on it.
        if(!this.reclamo.getEstado().equals("Finalizado")) {
            // The popup is anchored to the clicked view and uses the adapter's activity as
            // context.
            PopupMenu popup = new PopupMenu(this.adapter.activity, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_opciones_reclamos, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public final boolean onMenuItemClick(MenuItem item) {
                    // Only action_finalizar opens the confirmation dialog; onMenuItemClick returns
                    // true for every item, so each selection counts as handled.
                    if(item.getItemId() == R.id.action_finalizar) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                        builder.setTitle("Se finalizará el reclamo");

                        // Set up the buttons
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Updates only the estado field of document reclamos/<id>. The
                                // completion callback is empty, so neither success nor failure
                                // changes the list or the local ReclamoModel here.
                                FirebaseFirestore.getInstance().collection("reclamos").document(reclamo.getId()).update("estado", "Finalizado").addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                    }
                                });

                            }
                        });
                        // Cancelar has an empty handler and makes no change.
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.show();
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    public ReclamoMenuClickListener(ReclamoAdapter adapter, ReclamoModel reclamo) {
        this.adapter = adapter;
        this.reclamo = reclamo;
    }
}
