// Stand-in for Firebase's FirebaseInstallationsApi (com.google.firebase:firebase-installations,
// served by no public registry): the installation this app is known by.
package com.google.firebase.installations;

public interface FirebaseInstallationsApi {
}
