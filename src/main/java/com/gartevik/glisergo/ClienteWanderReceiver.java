package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import helper.HelperApp;

/**
 * The answer of ServiceSendClienteWander ("cliente wander"): "1" opens the client's preview with
 * the server's message and code; any other answer shows the message, when there is one, and lets
 * the form be sent again.
 */
public final class ClienteWanderReceiver extends BroadcastReceiver {
    public final AMClienteWanderActivity activity;

    public ClienteWanderReceiver(AMClienteWanderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.progressDialog2 != null) activity.progressDialog2.dismiss();
        String msj = intent.getStringExtra("msj") == null ? "" : intent.getStringExtra("msj");
        if ("1".equals(intent.getStringExtra("res"))) {
            activity.openPreview(msj, intent.getStringExtra("codigo"), true);
            return;
        }
        activity.btnNext.setEnabled(true);
        activity.btnNext.setClickable(true);
        if (!msj.isEmpty()) {
            AlertDialog dialog = HelperApp.createMessageDialog(activity, msj, "Entendido", "");
            if (dialog != null) dialog.show();
        }
    }
}
