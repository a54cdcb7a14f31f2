// Stand-in for Cloud Firestore's Query (served by no public registry): equality filters, ordering,
// cursors and a limit, run over one collection of the in-memory store, read once with get() or
// followed with addSnapshotListener().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;   // {field, value}
    private final List<Object[]> orders;    // {field, Direction}
    private long limit = -1;
    private Object[] startAt;
    private boolean startInclusive;
    private Object[] endAt;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = new ArrayList<>();
        this.orders = new ArrayList<>();
    }

    private Query copy() {
        Query q = new Query(firestore, collectionPath);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.startAt = startAt;
        q.startInclusive = startInclusive;
        q.endAt = endAt;
        return q;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, ObjectMapper.toValue(value)});
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    /**
     * Here limit(0) gives an empty result and a negative limit means no limit; Firestore throws
     * IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query startAt(Object... fieldValues) {
        Query q = copy();
        q.startAt = fieldValues;
        q.startInclusive = true;
        return q;
    }

    public Query endAt(Object... fieldValues) {
        Query q = copy();
        q.endAt = fieldValues;
        return q;
    }

    /**
     * The cursor holds only the ordered fields' values, with no document-id tiebreak as in
     * Firestore, so every document tied with the snapshot on those fields is skipped too.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        Object[] values = new Object[orders.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = snapshot.get((String) orders.get(i)[0]);
        }
        q.startAt = values;
        q.startInclusive = false;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Registration registration = new Registration(this, listener);
        synchronized (firestore) {
            firestore.registrations.add(registration);
        }
        registration.fire();
        return registration;
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> e : firestore.documents(collectionPath).entrySet()) {
                if (matches(e.getValue())) {
                    found.add(new QueryDocumentSnapshot(
                            new DocumentReference(firestore, collectionPath, e.getKey()), e.getValue()));
                }
            }
        }
        // Collections.sort is stable, so ties and unordered queries keep insertion order;
        // Firestore breaks them by document id.
        Collections.sort(found, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (Object[] order : orders) {
                    String field = (String) order[0];
                    int c = compareValues(a.get(field), b.get(field));
                    if (c != 0) {
                        return order[1] == Direction.DESCENDING ? -c : c;
                    }
                }
                return 0;
            }
        });
        if (startAt != null || endAt != null) {
            List<QueryDocumentSnapshot> within = new ArrayList<>();
            for (QueryDocumentSnapshot doc : found) {
                boolean in = true;
                if (startAt != null) {
                    int c = compareToCursor(doc, startAt);
                    in = c > 0 || (c == 0 && startInclusive);
                }
                if (in && endAt != null) {
                    in = compareToCursor(doc, endAt) <= 0;
                }
                if (in) {
                    within.add(doc);
                }
            }
            found = within;
        }
        if (limit >= 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        return new QuerySnapshot(this, found);
    }

    /** Where a document stands against a cursor, in the query's order. */
    private int compareToCursor(DocumentSnapshot doc, Object[] cursor) {
        int c = 0;
        for (int i = 0; i < cursor.length && i < orders.size() && c == 0; i++) {
            c = compareValues(doc.get((String) orders.get(i)[0]), cursor[i]);
            if (orders.get(i)[1] == Direction.DESCENDING) {
                c = -c;
            }
        }
        return c;
    }

    private boolean matches(Map<String, Object> doc) {
        for (Object[] filter : filters) {
            Object value = doc.get((String) filter[0]);
            if (value instanceof Number && filter[1] instanceof Number) {
                if (((Number) value).doubleValue() != ((Number) filter[1]).doubleValue()) {
                    return false;
                }
            } else if (value == null ? filter[1] != null : !value.equals(filter[1])) {
                return false;
            }
        }
        for (Object[] order : orders) {
            // Firestore leaves out the documents that lack an ordered field.
            if (!doc.containsKey((String) order[0])) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        // Values of different types are compared by their String.valueOf text, not by Firestore's
        // fixed order of types.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** A snapshot listener: runs its query again after each change to the collection. */
    static final class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        private volatile boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * The listener runs again after every write to the collection, even when the query's
         * result is unchanged; Firestore raises an event only on a change.
         */
        void fire() {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onEvent(query.run(), null);
                    }
                }
            };
            Looper main = Looper.getMainLooper();
            if (main != null) {
                new Handler(main).post(r);
            } else {
                r.run();
            }
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (query.firestore) {
                query.firestore.registrations.remove(this);
            }
        }
    }
}
