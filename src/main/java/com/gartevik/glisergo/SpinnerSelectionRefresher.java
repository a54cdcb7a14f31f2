/*
 * Reloads the local spinner and then the QR spinner on the owning screen whenever its watched
 * spinner reports a selection, or reports that nothing is selected.
 */
package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;

/** Spinner selection-listener that re-binds the local + QR spinners. */
public final class SpinnerSelectionRefresher implements AdapterView.OnItemSelectedListener {

    public final ClienteEreciboMediopagoMPQr owner;

    public SpinnerSelectionRefresher(ClienteEreciboMediopagoMPQr owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
        owner.loadLocalSpinner();
        owner.loadQrSpinner();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Losing the selection triggers the same reload, so both spinners are refreshed in either
        // case.
        owner.loadLocalSpinner();
        owner.loadQrSpinner();
    }
}
