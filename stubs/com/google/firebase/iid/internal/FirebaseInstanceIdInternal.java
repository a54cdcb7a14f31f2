// Stand-in for Firebase Instance ID's FirebaseInstanceIdInternal (com.google.firebase:firebase-iid,
// served by no public registry): only its listener for new tokens.
package com.google.firebase.iid.internal;

public interface FirebaseInstanceIdInternal {
    interface NewTokenListener {
        void onNewToken(String token);
    }
}
