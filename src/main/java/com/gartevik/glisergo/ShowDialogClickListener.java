/*
 * View click handler that shows the activity's importeTotalDialog; that field must already be set
 * when the view is clicked.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final ClienteGeneracionReciboActivity activity;
    public ShowDialogClickListener(ClienteGeneracionReciboActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.importeTotalDialog.show();
    }
}
