/*
 * Dialog click listener that does nothing when any button is pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class BonificacionOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
