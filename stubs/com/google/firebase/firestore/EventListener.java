// Stand-in for Cloud Firestore's EventListener (served by no public registry).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
