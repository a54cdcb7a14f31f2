// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore, served
// by no public registry): a small in-memory document store, one per process, that does the real
// work of collections, documents, writes, queries and snapshot listeners for the app's calls.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection path -> document id -> document data, in insertion order. */
    final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    private long nextId = 1;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized LinkedHashMap<String, Map<String, Object>> documents(String collectionPath) {
        LinkedHashMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collectionPath, docs);
        }
        return docs;
    }

    synchronized String newId() {
        // Firestore's automatic ids are 20 characters long.
        return String.format("%020d", nextId++);
    }

    /** Tells the listeners on a collection that it changed. */
    void changed(String collectionPath) {
        List<Query.Registration> toNotify = new ArrayList<>();
        synchronized (this) {
            for (Query.Registration r : registrations) {
                if (r.query.collectionPath.equals(collectionPath)) {
                    toNotify.add(r);
                }
            }
        }
        for (Query.Registration r : toNotify) {
            r.fire();
        }
    }
}
