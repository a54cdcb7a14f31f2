// Stand-in for Firebase's FirebaseOptions (com.google.firebase:firebase-common, served by no public
// registry): the ids a Firebase app is set up with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String gcmSenderId;

    public FirebaseOptions(String applicationId, String gcmSenderId) {
        this.applicationId = applicationId;
        this.gcmSenderId = gcmSenderId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
