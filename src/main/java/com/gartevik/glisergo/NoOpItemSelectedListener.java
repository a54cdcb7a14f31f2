package com.gartevik.glisergo;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item selection listener for the QR spinner; ignores all selection events.
 */
public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * A QR choice starts no further loading; the selected item is read only at save time.
     */
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
