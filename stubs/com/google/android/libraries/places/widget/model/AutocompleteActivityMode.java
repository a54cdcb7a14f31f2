// Stand-in for the Places SDK for Android (com.google.android.libraries.places, served by no public registry).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
