/*
 * Shows the password as plain text while the view is pressed and masks it again on release, by
 * switching the input type of the holder's password field.
 */
package adaptadores;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import viewholders.EditFormHolder;

public final class PasswordToggleTouchListener implements View.OnTouchListener {
    public final EditFormHolder holder;
    public PasswordToggleTouchListener(EditFormHolder holder) { this.holder = holder; }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
                this.holder.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // Action value 1 is MotionEvent.ACTION_UP. Other actions, such as move or cancel,
            // leave the input type unchanged.
            case 1:
                this.holder.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
        }
        // Returning true consumes every touch event, so the view's own touch handling does not
        // receive them.
        return true;
    }
}
