/*
 * Dialog button listener whose onClick does nothing, for places that need a listener with no
 * action.
 */
package adaptadores;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
