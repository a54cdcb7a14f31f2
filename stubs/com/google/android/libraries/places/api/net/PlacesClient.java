// Stand-in for the Places SDK for Android (com.google.android.libraries.places, served by no public registry): the client (the app calls
// none of its lookups).
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
