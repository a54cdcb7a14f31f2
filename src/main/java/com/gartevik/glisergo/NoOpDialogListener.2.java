/*
 * Click listener that does nothing, so its button only closes the dialog.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        return;
    }
}
