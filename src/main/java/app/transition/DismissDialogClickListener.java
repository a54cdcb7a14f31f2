/*
 * Click listener that dismisses the captured dialog on any click of the view it is attached to.
 */
package app.transition;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;

public final class DismissDialogClickListener implements View.OnClickListener {
    @NonNull
    public final Dialog dialog;

    public DismissDialogClickListener(@NonNull final Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
