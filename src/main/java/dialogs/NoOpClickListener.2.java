package dialogs;

import android.content.DialogInterface;

/**
 * Does nothing on click. AlertDialog already closes itself after the button press.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sin acción: solo cierra el diálogo
    }

}
