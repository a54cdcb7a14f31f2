/*
 * A dialog click handler that calls finish on the AMClientesActivity given at construction,
 * whichever button or item was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class FinishActivityListener2 implements DialogInterface.OnClickListener {
    public final AMClientesActivity activity;

    public FinishActivityListener2(AMClientesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
