/*
 * Dialog button handler that makes EncuestaActivity's next button usable again, whatever button
 * index was pressed: it enables it, makes it clickable and calls its reset method.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

public final class EncuestaEnableListener implements DialogInterface.OnClickListener {

    public final EncuestaActivity activity;
    public EncuestaEnableListener(EncuestaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.btnNext.setEnabled(true);
        activity.btnNext.setClickable(true);
        activity.btnNext.reset();
        activity.btnNext.reset();
    }
}
