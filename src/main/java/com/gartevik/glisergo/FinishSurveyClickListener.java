/*
 * Click handler that closes the survey query screen by calling finish on the activity it holds.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishSurveyClickListener implements View.OnClickListener {
    public final EncuestaConsultarActivity activity;

    public FinishSurveyClickListener(EncuestaConsultarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
