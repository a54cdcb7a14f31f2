/*
 * Ignores the click; a builder button using it still closes its dialog.
 */
package dialogs;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
