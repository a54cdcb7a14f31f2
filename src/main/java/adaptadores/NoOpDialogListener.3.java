/*
 * Dialog click listener with no action, for buttons that need a listener but no behaviour.
 */
package adaptadores;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // intencionalmente vacío
    }
}
