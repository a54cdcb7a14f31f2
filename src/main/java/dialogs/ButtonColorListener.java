/*
 * Colors an AlertDialog's neutral button red when the dialog is shown, because the dialog's
 * buttons exist only from show() onward and getButton can look them up only then.
 */
package dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public final class ButtonColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public ButtonColorListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button neutralBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralBtn.setTextColor(Color.RED);
    }
}
