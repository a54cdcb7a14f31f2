// Stand-in for Cloud Storage for Firebase's StorageReference (served by no public registry): a path
// in the in-memory bucket; putFile copies the file's bytes there.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file is read and stored before this returns, so the task comes back already finished;
     * Firebase uploads in the background, and reads content URIs, which this path-only read
     * cannot.
     */
    public UploadTask putFile(Uri uri) {
        try {
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            synchronized (storage) {
                storage.objects.put(path, bytes);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(this, bytes.length), null);
        } catch (IOException e) {
            return new UploadTask(null, new StorageException(e));
        }
    }

    @Override
    public String toString() {
        return "gs://bucket/" + path;
    }
}
