/*
 * Dialog click listener whose onClick is empty, so a click runs nothing here.
 */
package dialogs;

import android.content.DialogInterface;

public final class DismissClickListenerA implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
