package ui;

import android.util.Log;

import modelos.ItemAutoCompleteTextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import dialogs.ProgressWaitDialog;

public final class EndpointsLoadListener implements OnCompleteListener<QuerySnapshot> {
    public final ProgressWaitDialog dialog;
    public final NotificacionesFragment owner;

    public EndpointsLoadListener(NotificacionesFragment owner, ProgressWaitDialog wait) {
        this.dialog = wait;
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            // Calling removeAll with the list itself empties it.
            owner.endPoints.removeAll(owner.endPoints);
            owner.endPoints.add(new ItemAutoCompleteTextView("Todos los usuarios"));
            for (QueryDocumentSnapshot document : task.getResult()) {
                owner.endPoints.add(new ItemAutoCompleteTextView(document.getString("endPoint")));
            }
            dialog.dismiss();
        } else {
            dialog.dismiss();
            Log.e("clubes", "Error getting documents: ", task.getException());
        }
    }
}
