// Stand-in for Cloud Firestore's DocumentReference (served by no public registry): one document of
// the in-memory store, written with set/update/delete and read with get.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String collectionPath;
    final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collectionPath + "/" + id;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, getPath() + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        Map<String, Object> map = ObjectMapper.toMap(data);
        synchronized (firestore) {
            firestore.documents(collectionPath).put(id, map);
        }
        firestore.changed(collectionPath);
        return Tasks.forResult(null);
    }

    /**
     * Keys are stored as literal top-level names, whereas Firestore reads dots in them as paths
     * into nested maps.
     */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> doc = firestore.documents(collectionPath).get(id);
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "No document to update: " + getPath(), FirebaseFirestoreException.Code.NOT_FOUND));
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                doc.put(e.getKey(), ObjectMapper.toValue(e.getValue()));
            }
        }
        firestore.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // An unpaired trailing argument is dropped here, while Firestore throws
        // IllegalArgumentException when the varargs count is odd.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents(collectionPath).remove(id);
        }
        firestore.changed(collectionPath);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> doc;
        synchronized (firestore) {
            doc = firestore.documents(collectionPath).get(id);
        }
        return Tasks.forResult(new DocumentSnapshot(this, doc));
    }
}
