package com.gartevik.glisergo;

import android.content.DialogInterface;

/**
 * "QUITAR FILTRO" of the date filter: restores the filter button's colour, drops the date filter
 * ("2") and reloads the documents without a range.
 */
public final class ComprobantesResetClickListener implements DialogInterface.OnClickListener {
    public final ComprobantesPreviews previews;

    public ComprobantesResetClickListener(ComprobantesPreviews previews) {
        this.previews = previews;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        previews.filterFechaButton.setColorNormalResId(R.color.colorAccent);
        previews.filtrosActivos.remove("2");
        previews.onFilterCancelled(true);
    }
}
