/*
 * Runnable that, when run, shows the message given at construction as a long Toast on the
 * UserProfileActivity.
 */
package com.gartevik.glisergo;

import android.widget.Toast;

public final class MessageRunnable implements Runnable {

    public final UserProfileActivity activity;
    public final String message;

    public MessageRunnable(UserProfileActivity activity, final String message) {
    	this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
    }
}
