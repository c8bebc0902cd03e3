// Stand-in for Firebase Firestore's CollectionReference (not served by any registry here): the called
// members only.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path, documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document(db.newId());
        db.write(path, document.getId(), FirebaseFirestore.toMap(data));
        return Tasks.forResult(document);
    }
}
