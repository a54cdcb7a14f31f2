/*
 * A dialog click handler with an empty body; a click on it starts no action of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EmptyClickListener2 implements DialogInterface.OnClickListener {

    public EmptyClickListener2() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
