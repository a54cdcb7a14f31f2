// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, served by no
// public registry): an in-memory bucket, one per process, holding the bytes of uploaded files.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** object path -> bytes */
    final Map<String, byte[]> objects = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
