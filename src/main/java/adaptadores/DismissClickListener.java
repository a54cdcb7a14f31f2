/*
 * Closes the dialog on any of its buttons, whichever was pressed.
 */
package adaptadores;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface it, int which) {
        it.dismiss();
    }
}
