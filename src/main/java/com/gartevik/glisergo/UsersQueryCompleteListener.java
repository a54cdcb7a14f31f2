/*
 * Fills the recipient picker of the push notification screen from a Firestore users query. On
 * success it empties the four lists and converts each document to a user model carrying its
 * document id. It drops the signed-in user by email, then keeps one entry per email in the
 * parallel id, email and token lists. The adapter is built from the id list, and the autocomplete
 * field shows its dropdown immediately and again on focus or click. On failure it only hides the
 * progress dialog and logs the exception.
 */
package com.gartevik.glisergo;

import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import adaptadores.AutoCompleteItemAdapter;
import dialogs.ProgressWaitDialog;

import helper.HelperApp;

import modelos.ItemAutoCompleteTextView;
import modelos.UsuarioFirebaseModel;

public final class UsersQueryCompleteListener implements OnCompleteListener<QuerySnapshot> {
    public final CrearNotificacionPush pushActivity;
    public final ProgressWaitDialog progressDialog;

    public UsersQueryCompleteListener(
            CrearNotificacionPush activity,
            ProgressWaitDialog progressDialog) {
        this.pushActivity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onComplete(Task<QuerySnapshot> task) {
        this.progressDialog.hide();

        if (task.isSuccessful()) {
            // Calling removeAll with a list itself empties it, so a repeated query rebuilds the
            // lists instead of appending to them.
            this.pushActivity.items.removeAll(this.pushActivity.items);
            this.pushActivity.idsList.removeAll(this.pushActivity.idsList);
            this.pushActivity.emailsList.removeAll(this.pushActivity.emailsList);
            this.pushActivity.tokensList.removeAll(this.pushActivity.tokensList);
            UsuarioFirebaseModel usr_current = HelperApp.getUsuarioFirebaseModel(this.pushActivity);

            for (QueryDocumentSnapshot document : task.getResult()) {
                UsuarioFirebaseModel user = document.toObject(UsuarioFirebaseModel.class);
                user.id = document.getId();

                // Each document needs an email, because equals is called on it; matching the
                // current user's email leaves that user out.
                if (!user.email.equals(usr_current.email)) {
                    this.pushActivity.items.add(user);
                }
            }

            // emailsList acts as the seen-set. When two documents share an email, only the first
            // one's token is kept, which keeps index i aligned across idsList, emailsList and
            // tokensList.
            for (int i = 0; i < this.pushActivity.items.size(); i++) {
                if (!this.pushActivity.emailsList.contains(this.pushActivity.items.get(i).email))
                {
                    this.pushActivity.idsList.add(new ItemAutoCompleteTextView(this.pushActivity.items.get(i).email));
                    this.pushActivity.emailsList.add(this.pushActivity.items.get(i).email);
                    this.pushActivity.tokensList.add(this.pushActivity.items.get(i).token);
                }
            }

            AutoCompleteItemAdapter adapter = new AutoCompleteItemAdapter(this.pushActivity, this.pushActivity.idsList);
            this.pushActivity.autoCompleteTextViewId.setThreshold(0);
            this.pushActivity.autoCompleteTextViewId.setAdapter(adapter);
            // The dropdown opens at once so the recipients are listed without typing.
            this.pushActivity.autoCompleteTextViewId.showDropDown();

            // These listeners are set again on every successful query; a view holds one listener
            // of each kind, so the newest one replaces the last.
            this.pushActivity.autoCompleteTextViewId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        pushActivity.autoCompleteTextViewId.showDropDown();
                    }
                }
            });

            this.pushActivity.autoCompleteTextViewId.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    pushActivity.autoCompleteTextViewId.showDropDown();
                }
            });

            this.progressDialog.hide();
        }
        else {
            this.progressDialog.hide();

            Log.e("clubes", "Error getting documents: ", task.getException());
        }
    }
}
