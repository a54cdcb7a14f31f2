/*
 * Dialog button listener with an empty onClick, so a button using it only closes its alert dialog.
 */
package dialogs;

import android.content.DialogInterface;

public final class NoOpClickListener3 implements DialogInterface.OnClickListener {
    public NoOpClickListener3() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
