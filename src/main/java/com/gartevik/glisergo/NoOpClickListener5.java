/*
 * Dialog click listener that ignores every click, so a button given it performs no action of its
 * own.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/** Empty-body listener. */
public final class NoOpClickListener5 implements DialogInterface.OnClickListener {
    @Override public void onClick(DialogInterface dialogInterface, int i) {
    }
}
