/*
 * Dialog button listener with an empty onClick, for buttons needing no action.
 */
package adaptadores;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    // Intentionally does nothing.
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
