/*
 * Undoes the survey date filter. The date button goes back to the accent colour, the full
 * encuestas list is redrawn, and both date filter strings are blanked.
 */
package com.gartevik.glisergo;

import android.content.DialogInterface;

/** Resets the date filter UI and shows all surveys again. */
public final class ResetFiltersClickListener implements DialogInterface.OnClickListener {

    public final EncuestaListActivity activity;

    public ResetFiltersClickListener(EncuestaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.fab_fecha.setColorNormalResId(R.color.colorAccent);
        // The list is redrawn from the full collection before the from and to strings are cleared.
        activity.showSurveys(activity.encuestas);
        activity.filtro_desde = "";
        activity.filtro_hasta = "";
    }
}
