/*
 * Dialog button listener with an empty body, so a press runs no extra code.
 */
package adaptadores;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
