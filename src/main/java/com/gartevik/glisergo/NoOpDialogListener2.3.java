/*
 * Another empty dialog click handler. The button only dismisses its dialog, with no other effect.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NoOP
    }
}
