/*
 * Swallows long clicks by returning true, so the view's default long-press behaviour never runs.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    public boolean onLongClick(View view) {
        return true;
    }
}
