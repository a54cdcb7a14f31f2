/*
 * Dialog click listener with no code in onClick; a click does nothing here.
 */
package dialogs;

import android.content.DialogInterface;

public final class DismissClickListenerD implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
