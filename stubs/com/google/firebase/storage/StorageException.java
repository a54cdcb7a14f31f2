// Stand-in for Cloud Storage for Firebase's StorageException (served by no public registry).
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(Throwable cause) {
        super(cause);
    }
}
