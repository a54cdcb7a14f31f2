/*
 * When its dialog is canceled, cancels the MisActividades activity's pendingRequest through the
 * dialogs.DialogCancelListener callback.
 */
package com.gartevik.glisergo;

public final class CancelActividadesListener implements dialogs.DialogCancelListener {
    private final MisActividades activity;

    public CancelActividadesListener(MisActividades activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.pendingRequest.cancel();
    }
}
