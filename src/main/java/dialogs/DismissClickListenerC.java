/*
 * Dialog click listener whose body is empty, so clicking it runs nothing.
 */
package dialogs;

import android.content.DialogInterface;

public final class DismissClickListenerC implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
