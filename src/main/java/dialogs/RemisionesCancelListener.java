/*
 * Empty cancel handler, so pressing the button runs no code of its own.
 */
package dialogs;

import android.content.DialogInterface;

public final class RemisionesCancelListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
