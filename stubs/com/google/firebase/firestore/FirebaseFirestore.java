// Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore, served
// by no public registry): a small in-memory document store, one per process, that does the real
// work of collections, documents, writes, queries and snapshot listeners for the app's calls. It
// starts with the documents that the backend holds (the claim reasons, "motivos"), from seed.json
// beside it.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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

    private FirebaseFirestore() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("seed.json")) {
            Map<String, List<Map<String, Object>>> seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
            for (Map.Entry<String, List<Map<String, Object>>> collection : seed.entrySet())
                for (Map<String, Object> document : collection.getValue())
                    documents(collection.getKey()).put(newId(), new LinkedHashMap<>(document));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("the Firestore stand-in's seed.json: " + e, e);
        }
    }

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
