/*
 * Action callback whose onAction does nothing, for callers requiring one.
 */
package com.gartevik.glisergo;

import callbacks.ActionCallback;

// Callback sin operación
public final class NoopCallback implements ActionCallback {
    @Override
    public final void onAction() {
        // no-op
    }
}
