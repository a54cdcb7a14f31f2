package com.gartevik.glisergo;

import dialogs.DialogCancelListener;

/**
 * When the dialog is cancelled, cancels the activity's request held in pendingRequest.
 */
public final class MisActividadesCancelListener implements DialogCancelListener {
    public final MisActividades activity;

    public MisActividadesCancelListener(MisActividades activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.pendingRequest.cancel();
    }
}
