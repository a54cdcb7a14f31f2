/*
 * Dialog button listener whose click does nothing, so the dialog simply closes.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener
{
    public void onClick ( DialogInterface dialog, int which ) { }
}
