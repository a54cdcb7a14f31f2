/*
 * When the dialog is shown, paints its neutral button (getButton(-3)) red; the buttons only exist
 * from show onward.
 */
package dialogs;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class ColoredButtonShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public ColoredButtonShowListener(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(-3).setTextColor(Color.RED);
    }
}
