/*
 * Dialog click handler with an empty onClick; clicks reaching it do nothing.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListenerB3 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
