package com.gartevik.glisergo;

/**
 * Called when a client list reaches its end, to reload it.
 */
public interface OrderCallback {
    void onListEnd();
}
