// Stand-in for Firebase's UserAgentPublisher (com.google.firebase:firebase-common, served by no
// public registry): the user agent reported with Firebase requests.
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    String getUserAgent();
}
