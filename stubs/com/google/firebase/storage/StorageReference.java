// Stand-in for Firebase Storage's file reference (not served here): putBytes writes a local file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path + "/" + name);
    }

    /**
     * Writes a local temp file at once, unlike Firebase Storage, which uploads to its server in
     * the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(System.getProperty("java.io.tmpdir"), "farmtrack-storage/" + path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file))));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }
}
