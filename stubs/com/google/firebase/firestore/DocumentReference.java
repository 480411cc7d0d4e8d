// Stand-in for Cloud Firestore's document reference (not served here): reads and writes the
// in-memory store of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.snapshot(path));
    }

    // Maps are stored as given; other objects go through their getters.
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        db.write(path, data instanceof Map ? new LinkedHashMap<>((Map<String, Object>) data)
                : FirebaseFirestore.MAPPER.convertValue(data, LinkedHashMap.class));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = db.docs.get(path);
        if (data == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path));
        }
        // A copy, so that snapshots taken before keep their values.
        data = new LinkedHashMap<>(data);
        // Dots in the field name stay literal here; Firestore reads them as a nested path.
        data.put(field, value);
        db.write(path, data);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.write(path, null);
        return Tasks.forResult(null);
    }

    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        db.listen(path, listener);
    }
}
