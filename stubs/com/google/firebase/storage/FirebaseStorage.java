// Stand-in for Firebase Storage (a file server, not served here): files are kept under
// <java.io.tmpdir>/farmtrack-storage/<path>.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
