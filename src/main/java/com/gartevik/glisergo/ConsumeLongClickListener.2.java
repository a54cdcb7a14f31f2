/*
 * Swallows every long click by returning true, so no default long-press action runs.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
