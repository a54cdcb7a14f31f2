/*
 * Click listener that closes the given AMClientesFromJsonActivity by calling its finish() whenever
 * the attached view is tapped.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class AMClientesFinishListener implements View.OnClickListener {
    public final AMClientesFromJsonActivity activity;

    public AMClientesFinishListener(AMClientesFromJsonActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
