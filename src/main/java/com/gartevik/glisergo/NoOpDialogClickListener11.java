/*
 * Empty dialog click handler: pressing its button runs no code here.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogClickListener11 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
