/*
 * Swallows long clicks: returning true marks each one as already handled.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
