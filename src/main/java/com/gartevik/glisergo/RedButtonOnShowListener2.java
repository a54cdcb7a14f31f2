package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class RedButtonOnShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public RedButtonOnShowListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // -3 is the neutral button; -65536 is 0xFFFF0000, opaque red.
        dialog.getButton(-3).setTextColor(-65536);
    }
}
