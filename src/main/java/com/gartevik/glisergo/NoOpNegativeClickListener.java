/*
 * Click handler whose onClick is empty; neither argument is read.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class NoOpNegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
