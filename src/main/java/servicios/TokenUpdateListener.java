package servicios;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import modelos.UsuarioFirebaseModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Writes the refreshed token to the first document returned by the query. Nothing is written when
 * the query fails or its result is empty, and any further documents are left unchanged.
 */
public class TokenUpdateListener implements OnCompleteListener<QuerySnapshot> {
    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult().getDocuments().size() > 0) {
            UsuarioFirebaseModel usuarioFirebaseModel = task.getResult().getDocuments().get(0).toObject(UsuarioFirebaseModel.class);
            usuarioFirebaseModel.token = token;
            firestore.collection("usuarios").document(task.getResult().getDocuments().get(0).getId())
                    .update("token", usuarioFirebaseModel.token)
                    .addOnCompleteListener(new NoOpCompleteListener());
        }
    }

    private final String token;
    private final FirebaseFirestore firestore;

    public TokenUpdateListener(String token, FirebaseFirestore firestore) {
        this.token = token;
        this.firestore = firestore;
    }
}
