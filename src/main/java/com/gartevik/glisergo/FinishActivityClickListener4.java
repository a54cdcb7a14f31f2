/*
 * View click handler that calls finish() on the FirmaActivity passed at construction.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishActivityClickListener4 implements View.OnClickListener {
    public final FirmaActivity activity;

    public FinishActivityClickListener4(FirmaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
