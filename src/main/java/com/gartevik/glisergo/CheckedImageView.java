/*
 * Image view with a checked flag that adds the platform's state_checked to its drawable state, so
 * a state-list drawable can show a checked look. setChecked and toggle both change the flag and
 * refresh the drawable state, which calls back into onCreateDrawableState.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckedImageView extends androidx.appcompat.widget.AppCompatImageView implements Checkable {
    public static final int[] stateCheckedAttrs = new int[] {
            android.R.attr.state_checked
    };

    public boolean checked = false;

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes the checked state into
        // free room at the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, stateCheckedAttrs);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        // Like setChecked, this calls refreshDrawableState so the drawable reflects the new state
        // immediately.
        checked = !checked;
        refreshDrawableState();
    }

}
