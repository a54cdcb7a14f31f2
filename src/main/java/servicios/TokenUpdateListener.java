package servicios;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import modelos.UsuarioFirebaseModel;

import z6.f_2;
import z6.l_2;

/**
 * Writes the refreshed token to the first document returned by the query. Nothing is written when
 * the result is empty, and any further documents are left unchanged.
 */
public class TokenUpdateListener implements f_2<QuerySnapshot> {
    @Override
    public void onComplete(l_2<QuerySnapshot> task) {
        if (task.n().a().size() > 0) {
            UsuarioFirebaseModel usuarioFirebaseModel = ((DocumentSnapshot) task.n().a().get(0)).toObject(UsuarioFirebaseModel.class);
            usuarioFirebaseModel.token = token;
            firestore.a("usuarios").p(((DocumentSnapshot) task.n().a().get(0)).b())
                    .c("token", usuarioFirebaseModel.token)
                    .d(new NoOpCompleteListener());
        }
    }

    private final String token;
    private final FirebaseFirestore firestore;

    public TokenUpdateListener(String token, FirebaseFirestore firestore) {
        this.token = token;
        this.firestore = firestore;
    }
}
