/*
 * Once its dialog is shown, hands the positive button's clicks to a MultiActionClickListener built
 * from the stored presenter, dialog and context. Setting the listener on the button view replaces
 * the dialog's own button handling, so that button no longer closes the dialog by itself.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.gartevik.glisergo.MultiActionClickListener;

public final class ConfirmDialogShowListener implements DialogInterface.OnShowListener {

    public final PickingQuantityDialog presenter;
    public final AlertDialog dialog;
    public final Context context;

    public ConfirmDialogShowListener(PickingQuantityDialog presenter, AlertDialog dialog, Context context) {

        this.presenter = presenter;
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * The button view only exists once the dialog is shown, which is why the listener is attached
     * here and not when the dialog is built.
     */
    @Override
    public void onShow(final DialogInterface dialog) {
        // 2 selects which action the shared click listener runs
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiActionClickListener(presenter, this.dialog, this.context, 2));
    }
}
