package com.gartevik.glisergo;

import android.widget.Toast;

// Runnable que muestra un Toast largo con el mensaje indicado.
public final class DatosToastRunnable implements Runnable {

    public final DatosActivity activity;
    public final String message;

    public DatosToastRunnable(DatosActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * Toast.makeText needs a thread with a Looper, so this must run on the UI thread.
     */
    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
