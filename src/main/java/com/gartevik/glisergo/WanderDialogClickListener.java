/*
 * Dialog button handler that opens the geolocation flow with arguments -1 and null, whichever
 * button was pressed.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class WanderDialogClickListener implements DialogInterface.OnClickListener {
    public final AMClienteWanderActivity activity;

    public WanderDialogClickListener(AMClienteWanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openGeolocation(-1, null);
    }
}
