// Stand-in for Firebase Firestore's Query (not served by any registry here): the called members only.
// Without orderBy, documents come in the order of their ids.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private Object[] cursor;
    private boolean cursorIncluded;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        query.cursor = cursor;
        query.cursorIncluded = cursorIncluded;
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * Any limit is taken here, 0 giving no documents and a negative one no limit at all, unlike
     * Firestore, which throws IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAt(Object... fieldValues) {
        Query query = copy();
        query.cursor = fieldValues;
        query.cursorIncluded = true;
        return query;
    }

    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        query.cursor = fieldValues;
        query.cursorIncluded = false;
        return query;
    }

    /**
     * The task is already complete when it is returned, unlike Firestore's, which completes only
     * after the read is done.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        db.listen(this, listener);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : db.readAll(path).entrySet()) {
            if (document.getValue().keySet().containsAll(orderFields)) {
                documents.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        Collections.sort(documents, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                return compareTo(a.getData(), b.getData(), orderFields.size());
            }
        });
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            if (cursor != null) {
                Map<String, Object> cursorData = new HashMap<>();
                // Cursor values beyond the orderBy fields are dropped here, whereas Firestore's
                // startAt and startAfter throw for them.
                for (int i = 0; i < cursor.length && i < orderFields.size(); i++) cursorData.put(orderFields.get(i), cursor[i]);
                int c = compareTo(document.getData(), cursorData, Math.min(cursor.length, orderFields.size()));
                if (c < 0 || (c == 0 && !cursorIncluded)) continue;
            }
            if (limit >= 0 && result.size() >= limit) break;
            result.add(document);
        }
        return new QuerySnapshot(result);
    }

    /** Compares two documents by the first fields of the order, each in its direction. */
    private int compareTo(Map<String, Object> a, Map<String, Object> b, int fields) {
        for (int i = 0; i < fields; i++) {
            String field = orderFields.get(i);
            int c = FirebaseFirestore.compare(a.get(field), b.get(field));
            if (orderDirections.get(i) == Direction.DESCENDING) c = -c;
            if (c != 0) return c;
        }
        return 0;
    }
}
