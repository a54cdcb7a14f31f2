/*
 * Click handler whose body is empty, so a click triggers no further work.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class IgnoreDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
