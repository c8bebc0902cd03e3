// Stand-in for Firebase Firestore's DocumentReference (not served by any registry here): the called
// members only.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        db.write(collectionPath, id, FirebaseFirestore.toMap(data));
        return Tasks.forResult(null);
    }

    /**
     * The options are not read, so every call merges as SetOptions.merge() would, while the real
     * mergeFields forms write only the named fields.
     */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = FirebaseFirestore.toMap(data);
        Map<String, Object> stored = db.read(collectionPath, id);
        if (stored != null) {
            stored.putAll(fields);
            fields = stored;
        }
        db.write(collectionPath, id, fields);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, db.read(collectionPath, id)));
    }

    public Task<Void> delete() {
        db.write(collectionPath, id, null);
        return Tasks.forResult(null);
    }
}
