/*
 * When the dialog is confirmed, puts paymentId into the activity's intent as "payment_id" and
 * returns it as an OK result, then closes the QR screen.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.DialogInterface;

public final class ConfirmPaymentListener implements DialogInterface.OnClickListener {
    public final VerQrMercadoPago activity;
    public final String paymentId;

    public ConfirmPaymentListener(VerQrMercadoPago activity, String paymentId) {
        this.activity = activity;
        this.paymentId = paymentId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VerQrMercadoPago t = activity;
        t.intent.putExtra("payment_id", paymentId);
        // setResult must run before finish so the caller receives the payment id.
        t.setResult(Activity.RESULT_OK, t.intent);
        t.finish();
    }
}
