// Stand-in for Firebase's inject Provider (com.google.firebase:firebase-components, served by no
// public registry): hands out an instance when asked.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
