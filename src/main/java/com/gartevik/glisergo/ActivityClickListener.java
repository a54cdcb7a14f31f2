/*
 * Click listener that, for any view clicked, opens the usage help dialog for the activity given at
 * construction.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {

    public final Activity activity;

    public ActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new dialogs.AppDialogs(activity).showUsageHelp();
    }
}
