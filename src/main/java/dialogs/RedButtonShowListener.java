/*
 * Sets the neutral button's text color to red in onShow, once the AlertDialog has created its
 * buttons; -3 is the neutral button index.
 */
package dialogs;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

public final class RedButtonShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public RedButtonShowListener(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(-3).setTextColor(Color.RED);
    }
}
