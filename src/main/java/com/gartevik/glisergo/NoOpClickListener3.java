/*
 * Dialog click handler whose body is empty, so a click through it runs no code of its own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpClickListener3 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
