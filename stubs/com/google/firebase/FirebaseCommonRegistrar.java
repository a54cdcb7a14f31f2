// Stand-in for Firebase's FirebaseCommonRegistrar (com.google.firebase:firebase-common, served by no
// public registry): only the helper that makes a value safe to report as a library version.
package com.google.firebase;

public class FirebaseCommonRegistrar {
    /** Spaces and slashes, which can't appear in a reported version, become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
