// Stand-in for Cloud Firestore's ListenerRegistration (served by no public registry).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
