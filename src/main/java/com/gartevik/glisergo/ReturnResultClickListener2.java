/*
 * When clicked, returns the activity's remision to the caller with RESULT_OK under the
 * "remisiones" extra and finishes the activity.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class ReturnResultClickListener2 implements View.OnClickListener {
    public final Wizard_order_4_fin_remision activity;

    public ReturnResultClickListener2(Wizard_order_4_fin_remision activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("remisiones", activity.remision);
        // The caller reads the remision from the "remisiones" extra.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
