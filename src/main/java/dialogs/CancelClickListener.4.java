/*
 * Dialog button listener with an empty body; any closing is left to the dialog itself.
 */
package dialogs;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
