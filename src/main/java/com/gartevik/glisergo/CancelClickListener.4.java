/*
 * Empty dialog button listener: pressing its button only lets the dialog close.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
