/*
 * Dialog button listener that does nothing beyond the dialog's own dismissal.
 */
package adaptadores;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
