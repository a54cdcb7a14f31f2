/*
 * Dialog click handler with an empty body, for buttons whose click needs no extra work.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class ClosePopupClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Sin acción.
    }
}
