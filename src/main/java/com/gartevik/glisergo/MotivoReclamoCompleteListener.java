/*
 * Runs once the reasons query finishes. Each returned document is mapped to MotivoReclamoModel and
 * only its reason text goes into the list, so spinner positions follow the query's order. The
 * adapter is installed and the progress dialog dismissed whether or not the query succeeded.
 */
package com.gartevik.glisergo;

import android.widget.ArrayAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import dialogs.ProgressWaitDialog;
import modelos.MotivoReclamoModel;

/**
 * Fills CrearReclamo's reason spinner with the "motivos" collection, in the order of the query,
 * and closes the progress dialog shown while they load.
 */
public final class MotivoReclamoCompleteListener implements OnCompleteListener<QuerySnapshot> {
    private final CrearReclamo activity;
    private final ProgressWaitDialog dialog;

    public MotivoReclamoCompleteListener(CrearReclamo activity, ProgressWaitDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        ArrayList<String> motivos = new ArrayList<>();
        // A failed task or a null result leaves the list empty, so the spinner still gets an
        // adapter, just with no items.
        if (task.isSuccessful() && task.getResult() != null) {
            for (QueryDocumentSnapshot document : task.getResult()) {
                MotivoReclamoModel motivo = document.toObject(MotivoReclamoModel.class);
                motivo.setId(document.getId());
                motivos.add(motivo.getMotivo());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, motivos);
        // The closed spinner uses simple_spinner_item, while the open list uses the dropdown
        // layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.reasonSpinner.setAdapter(adapter);
        dialog.dismiss();
    }
}
