package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Closes the activity and hands the comodato back to the caller.
 */
public final class ReturnResultClickListener implements View.OnClickListener {
    public final Wizard_order_4_fin_comodato activity;

    @Override
    public final void onClick(View view) {
        Wizard_order_4_fin_comodato comodato = this.activity;
        Intent intent = new Intent();
        intent.putExtra("comprobante padre", comodato.comodato);
        // The receipt travels under the extra key "comprobante padre".
        comodato.setResult(Activity.RESULT_OK, intent);
        comodato.finish();
    }

    public ReturnResultClickListener(Wizard_order_4_fin_comodato activity) {
        this.activity = activity;
    }
}
