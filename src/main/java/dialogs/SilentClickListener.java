/*
 * Click handler with an empty body, so the button runs no code.
 */
package dialogs;

import android.content.DialogInterface;

public final class SilentClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
