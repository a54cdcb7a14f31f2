/*
 * Dialog click listener with an empty onClick; a click triggers no code here.
 */
package dialogs;

import android.content.DialogInterface;

public final class DismissClickListenerB implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
