/*
 * A second dialog click listener whose handler has an empty body.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class DevolucionNoOpDialogListenerAlt implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
