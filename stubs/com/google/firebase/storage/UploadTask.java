// Stand-in for Cloud Storage for Firebase's UploadTask (served by no public registry): an upload
// into the in-memory bucket, finished when it is handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        @Override
        public String toString() {
            return "TaskSnapshot{" + reference + ", " + bytes + " bytes}";
        }
    }
}
